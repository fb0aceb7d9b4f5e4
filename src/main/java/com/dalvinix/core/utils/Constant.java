package com.dalvinix.core.utils;

public class Constant {

	public static final Integer ERROR_CODE = Integer.MAX_VALUE;

	/** UTF-8编码方式 */
	public static final String UTF_8 = "UTF-8";

	/** 文件上传字段名 */
	public static final String INPUT_NAME = "Filedata";

	/** 接口参数 */
	public static final String API = "api";

	/** 服务器错误 */
	public static final String TEXT_SERVER_ERROR = "服务器端错误,请稍后重试";

	/** JSON */
	public static final String TEXT_JSON = "{\"";

	/** HTML */
	public static final String TEXT_HTML = "<!DOCTYPE";

	/** 数字0 */
	public static final String ZERO = "0";

	/** 是否记录日志 */
	public static boolean LOG_API = true;

	/** 移动应用服务器地址 */
	public static String HOST = "http://api.service.example/";

	/** 接口地址 */
	public static String INDEX_HOST = HOST + "index.php/";

	/** 渠道ID */
	public static String mid = "0";

	/** 应用场景, 知你为 */
	public static String APP_ZNW = "0";

	/** 应用场景, Yo */
	public static String APP_YO = "1";

	/** 应用场景, 秘聊 */
	public static String APP_CHAT = "2";

	/** 应用场景, 找找 */
	public static String APP_PAIR = "3";

	/** XMPP resource, 秘聊 */
	public static String XMPP_RESOURCE_APP_CHAT = "gchat";
	/** XMPP resource, 找找 */
	public static String XMPP_RESOURCE_APP_PAIR = "pair";

}
