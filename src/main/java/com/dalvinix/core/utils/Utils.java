/*
 * Static helpers for the client core: a column-transposition decoder, JSON conversion through one
 * shared Gson, building request URLs from Api paths, error results, time and number-format checks,
 * and console logging gated by Constant.LOG_API. The Gson is built in value mode when the class
 * loads and is replaced by each call to setSerializeEnumType, so json and parse always use the
 * most recently built one. parse logs any Gson exception and returns null instead of throwing.
 */
package com.dalvinix.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.Date;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Reassigned by setSerializeEnumType, and read by json, jsonNew and both parse overloads.
	 */
	private static Gson gson;

	static {
		// Makes sure gson is set before any method runs. Enums are written by getValue() until
		// setSerializeEnumType(true) is called.
		setSerializeEnumType(false);
	}

	/**
	 * 解密字符串：首位为列数，其余为按列排列的密文
	 */
	public static String decrypt(String info) {
		StringBuilder xml = new StringBuilder();
		// Empty input skips decoding and returns an empty string, while a null info throws on
		// length().
		if (info.length() > 0) {// 解密处理
			// Only one character is read, so the column count is 1 to 9, and a first character
			// that is not a digit makes parseInt throw NumberFormatException.
			int offset = Integer.parseInt(info.substring(0, 1));
			info = info.substring(1);
			int string_len = info.length();
			// arr_len is the length of the short columns, and the first mod columns each hold one
			// extra character.
			int arr_len = string_len / offset;
			int mod = string_len % offset;

			// Example: offset 3 with body abcdefg gives arr_len 2 and mod 1. The loop inserts one
			// space at index 5, giving abcde fg. The append then adds a trailing space and arr_len
			// becomes 3, so the columns are abc, de plus a space, and fg plus a space.
			if (mod > 0) {// 需要补空格的处理
				int mod1 = offset - mod;
				StringBuilder tempStr = new StringBuilder(info);
				// 在每个较短列的末尾补空格，从第 mod 列之后开始
				int j = mod;
				for (int i = 0; i < mod1 - 1; i++) {
					j++;
					tempStr.insert((arr_len + 1) * j - 1, ' ');
				}

				// The last column's padding belongs at the very end, which is why the loop above
				// inserts only mod1 - 1 spaces.
				tempStr.append(' ');
				info = tempStr.toString();
				arr_len++;
			}

			// Reads row i across every column; for the example above this yields adfbegc. Every
			// space is skipped, whether it is padding or part of the text.
			for (int i = 0; i < arr_len; i++) {
				for (int j = 0; j < offset; j++) {
					char tempChar = info.charAt((j * arr_len) + i);
					if (tempChar != ' ') {
						xml.append(tempChar);
					}
				}
			}

			// The joined text is trimmed and URL-decoded as UTF-8; if the charset were reported
			// unsupported, the undecoded text would be kept.
			try {
				xml = new StringBuilder(URLDecoder.decode(xml
						.toString().trim(), Constant.UTF_8));
			} catch (UnsupportedEncodingException e) {
			}
		}

		// Each caret becomes the digit 0, and this happens after URL decoding.
		return xml.toString().replace('^', '0');
	}

	/**
	 * Builds a failure result whose code is Constant.ERROR_CODE, that is Integer.MAX_VALUE,
	 * carrying the given message.
	 */
	public static JSONData error(String message) {

		JSONData data = new JSONData();
		data.setCode(Constant.ERROR_CODE);
		data.setMessage(message);

		return data;
	}

	/**
	 * The chat scenario maps to gchat and the pair scenario maps to pair. Any other value,
	 * including null, APP_ZNW and APP_YO, returns null.
	 */
	public static String getAppResource(String scenario) {
		String resource = null;
		if (Constant.APP_CHAT.equals(scenario)) {
			resource = Constant.XMPP_RESOURCE_APP_CHAT;
		} else if (Constant.APP_PAIR.equals(scenario)) {
			resource = Constant.XMPP_RESOURCE_APP_PAIR;
		} 
		return resource;
	}

	/**
	 * 获取当前系统时间，以秒为单位
	 */
	public static String getTime() {
		// Integer division drops the milliseconds, so the result is whole seconds since the epoch,
		// as decimal text.
		return String.valueOf(new Date().getTime() / 1000);
	}

	/**
	 * Helper function for determining whether or not a string is empty.
	 */
	public static boolean isEmpty(CharSequence s) {
		if (s == null) {
			return true;
		} else if (s.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNumeric(String str) {
		// Accepts an optional leading minus followed by one or more digits: -12 matches, while
		// +12, 1.5 and an empty string do not. There is no length limit, so a matching string can
		// still overflow Integer.parseInt.
		Pattern pattern = Pattern.compile("^-?\\d+$");
		return pattern.matcher(str).matches();
	}

	/**
	 * json
	 */
	public static String json(Object object) {
		return gson.toJson(object);
	}

	/**
	 * json
	 */
	public static String jsonNew(Object object) {
		// Gives the same output as json, using the same shared gson.
		return gson.toJson(object);
	}

	/**
	 * parse
	 */
	public static <T> T parse(String json, Class<T> type) {
		// Any exception from Gson is printed with the input and becomes a null result, so null can
		// mean either a failed parse or JSON that held null.
		T t = null;
		
			try {
				t = gson.fromJson(json, type);
			} catch (Exception e) {
				print(e.getMessage() + "\n"+json);
			}
		return t;
	}

	/**
	 * parse
	 */
	public static <T> T parse(String json, Type type) {
		// Same as the Class overload but takes a reflect Type, so parameterized targets can be
		// read.
		T t = null;
			try {
				t = gson.fromJson(json, type);
			} catch (Exception e) {
				print(e.getMessage() + "\n"+json);
			}
		return t;
	}

	/**
	 * print
	 */
	public static void print(Object object) {
		// Output goes to standard output, and only while the mutable static flag Constant.LOG_API
		// is true.
		if (Constant.LOG_API) {
			System.out.println(object);
		}
	}

	/**
	 * Registers one EnumSerializer in the given mode for the five message enums and replaces the
	 * shared gson. Every later json and parse call uses the new mode.
	 */
	public static void setSerializeEnumType(boolean serializeByName) {
		GsonBuilder builder = new GsonBuilder();
		EnumSerializer serializer = new EnumSerializer(serializeByName);
		builder.registerTypeAdapter(MessageContentType.class, serializer);
		builder.registerTypeAdapter(MessageType.class, serializer);
		builder.registerTypeAdapter(MessagePromptType.class, serializer);
		builder.registerTypeAdapter(MessageSendStatus.class, serializer);
		builder.registerTypeAdapter(MessageStatus.class, serializer);
		gson = builder.create();
	}

	/**
	 * url
	 */
	public static String url(String action) {
		// Appends the path to Constant.INDEX_HOST as given, with no encoding; for example,
		// url(Api.login) gives INDEX_HOST followed by System/login/.
		return Constant.INDEX_HOST + action;
	}
}
