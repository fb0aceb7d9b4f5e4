/*
 * Converts Chinese text to pinyin with pinyin4j, character by character: characters from U+4E00 to
 * U+9FA5 become their first listed reading, everything else is copied as is.
 */
package com.dalvinix.pair.tool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
	/**
	 * Readings are lowercase, toneless, with ü written as v; with isSplit every unit, the last
	 * included, is followed by "-", so "北京a" gives "bei-jing-a-". If pinyin4j rejects the format,
	 * the text built so far is returned.
	 */
	public static String convertToPinyin(String content, boolean isSplit) {
		char[] chars = content.toCharArray();
		String[] hanyupinyin = new String[chars.length];
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String output = "";

		try {
			for (char aChar : chars) {
				if (Character.toString(aChar).matches("[\\u4E00-\\u9FA5]+")) {// 如果字符是中文,则将中文转为汉语拼音
					hanyupinyin = PinyinHelper
							.toHanyuPinyinStringArray(aChar, format);
					output += hanyupinyin[0] + (isSplit ? "-" : "");
				} else {// 如果字符不是中文,则不转换
					output += Character.toString(aChar) + (isSplit ? "-" : "");
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		return output;
	}

	/**
	 * True only if every character lies in U+4E00 to U+9FA5; an empty string gives false.
	 */
	public static boolean isChinese(String str) {
		return str.matches("[\\u4E00-\\u9FA5]+");
	}

	/**
	 * Takes the first letter of the first reading in pinyin4j's default format and keeps
	 * characters with no reading as they are, so "A北京" gives "Abj".
	 */
	public static String toPinyinInitials(String hanzi) {
		String string = "";
		for (int i = 0; i < hanzi.length(); i++) {
			char ch = hanzi.charAt(i);
			String[] codes = PinyinHelper.toHanyuPinyinStringArray(ch);
			if (codes != null) {
				string += (codes[0].charAt(0));
			} else {
				string += (ch);
			}
		}
		return string;
	}
}
