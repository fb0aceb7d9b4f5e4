/*
 * Normalises and tests strings that may hold placeholder text instead of real values.
 * trimOrDefault turns null, "null" in any case, blank text and one select prompt into a fallback.
 * hasValue and isBlank test an object's trimmed toString() against a similar set and always give
 * opposite answers.
 */
package com.dalvinix.pair.util;

public class StringUtils {
	/**
	 * 去掉首尾空格，如果为null或"null"，返回空字符串
	 */
	public static String trimOrEmpty(String str) {
		return trimOrDefault(str, "");
	}

	public static String trimOrDefault(String str, String def) {
		if (str == null || str.equalsIgnoreCase("null") || str.trim().equals("")
		        || str.trim().equals("－请选择－")) {
			str = def;
		} else if (str.startsWith("null")) {
			// A leading "null" is cut off, so "null12 " becomes "12"; def is also trimmed at the
			// end, so it must not be null.
			str = str.substring(4, str.length());
		}
		return str.trim();
	}
	
	/**
	 * 判断字符串是否有值，如果不为空、不为null字符串、不为"undefined"，并且不全是空格，返回true；否则返回false
	 */
	public static boolean hasValue(Object object) {

		if (object != null && !"".equals(object.toString().trim()) && !"null".equalsIgnoreCase(object.toString().trim())
		        && !"undefined".equalsIgnoreCase(object.toString().trim())
		        && !"请选择...".equals(object.toString().trim())) {
			return true;
		}

		return false;
	}

	/**
	 * 判断字符串是否无值，如果为空、为null字符串、为"undefined"或全是空格，返回true；否则返回false
	 */
	public static boolean isBlank(Object object) {

		if (object == null || "".equals(object.toString().trim()) || "null".equalsIgnoreCase(object.toString().trim())
		        || "undefined".equalsIgnoreCase(object.toString().trim())
		        || "请选择...".equals(object.toString().trim())) {
			return true;
		}
		return false;

	}
}
