package com.dalvinix.pair.util;

/**
 * 手机号码校验.
 */
public class PhoneUtils {

	/**
	 * 有效的手机号: 以 1 开头的 11 位数字 (与通讯录上传的规则一致).
	 */
	public static boolean isPhoneValid(String number) {
		return number != null && number.matches("1\\d{10}");
	}
}
