/*
 * Builds a parameter string from a RequestMap, either as key=value pairs joined by & or as a
 * key/value/... path. Values are URL-encoded as UTF-8; keys are appended as they are.
 */
package com.dalvinix.pair.util;

import com.android.http.RequestMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public final class UrlFormatter {
	/**
	 * 根据map参数构造字符串参数
	 * 
	 * @param params
	 *            请求参数
	 * @param isAndroid
	 *            是否使用&和=连接参数，否则使用/
	 * @return 字符串参数
	 */
	public static String buildQueryString(RequestMap params, boolean isAndroid) {
		int njoin = isAndroid ? '&' : '/';
		int inner = isAndroid ? '=' : '/';
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			Set<String> keys = params.getUrlConcurrentHashMap().keySet();
			for (String key : keys) {
				sb.append(key).append((char) inner)
						.append(urlEncode(String.valueOf(params.get(key))))
						.append((char) njoin);
			}
		}
		Logger.logErrorTagged("http", "formatQuery " + sb);
		// Drops the trailing separator: {a:1, b:2} gives a=1&b=2 or a/1/b/2, and null or empty
		// params give an empty string.
		return sb.substring(0, sb.length() > 0 ? sb.length() - 1 : 0);
	}

	/**
	 * 使用UTF-8编码将src转为URL编码
	 * 
	 * @param src
	 * @return 编码结果，失败时为空字符串
	 */
	public static String urlEncode(String src) {
		try {
			// Any encoding failure returns an empty string instead of throwing.
			return URLEncoder.encode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (Exception e) {
		}
		return "";
	}
}
