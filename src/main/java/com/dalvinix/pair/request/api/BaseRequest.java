/*
 * Base for the API request classes. Its GET and POST helpers add the current user's id, the app id
 * and a signature to the caller's parameter map, build a User-Agent from app version, Android
 * release, manufacturer, build id and screen size, and pass everything to RequestManager,
 * returning its LoadControler. GET encodes the parameters into the URL, while POST hands the map
 * over together with an optional body.
 */
package com.dalvinix.pair.request.api;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.utils.Constant;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.UrlFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求基类
 */
public abstract class BaseRequest {
	
	/**
	 * Formats the uid into a fixed salt template, takes the MD5 hex of that string, then takes the
	 * MD5 hex of the result a second time.
	 */
	private String buildSignature(String uid) {
		String curTime = uid;
		curTime = ToolUtils.md5Hex(String.format("YOUR_SIGN_SALT_%s", curTime));
		curTime = ToolUtils.md5Hex(curTime);
		return curTime;
	}
	
	/**
	 * Get
	 */
	protected final LoadControler get2(String url, boolean addUidParam, RequestMap params, RequestManager.RequestListener listener, Class responseClass) {
		// Parameters are added only when a map is given. getCurUser must return a user here,
		// because its uid is read before any check.
		if (null != params) {
			String uid = AppCache.instance().getCurUser().getUid();
			if (!ToolUtils.isEmpty(uid) && addUidParam) {
				params.put("mid", uid);
			}
			
			params.put("appid", Constant.APP_PAIR);
			// Unlike post2, mk is added even when the uid is empty or addUidParam is false.
			params.put("mk", buildSignature(uid));
		}
		
		// The GET request carries its parameters only in this appended query string, so the map
		// must be complete before this line.
		url = url + UrlFormatter.buildQueryString(params, false);
		
		Map<String, String> headers = new HashMap<String, String>();
		// The last segment encodes screen size; for a 1080 by 1920 screen it reads w_1080_h_1920.
		String userAgent = String.format(
				"%s/%s;Linux; Android %s; %s Build/%s;%s",
				SysApplication.getInstance().getVersionName(), SysApplication
						.getInstance().getVersionCode(),
				android.os.Build.VERSION.RELEASE,
				android.os.Build.MANUFACTURER, android.os.Build.ID,
				String.format("w_%d_h_%d", SysApplication.SCREENWIDTH,
						SysApplication.SCREENHEIGHT));
		headers.put("User-Agent", userAgent);
		
		return RequestManager.getInstance().get(url, listener, headers, 0, responseClass);
	}
	
	/**
	 * Post
	 */
	protected final LoadControler post2(String url, boolean addUidParam, RequestMap params, RequestManager.RequestListener listener, Object postBody, int postType , Class responseClass) {
		// The caller's map is changed in place, so reusing a map after this call carries mid, mk
		// and appid along.
		if (null != params) {
			String uid = AppCache.instance().getCurUser().getUid();
			if (!ToolUtils.isEmpty(uid) && addUidParam) {
				params.put("mid", uid);
				// Here mid and mk are both added only when a uid is present and addUidParam is
				// true, so a request without a user carries no signature.
				params.put("mk", buildSignature(uid));
			}
			
			params.put("appid", Constant.APP_PAIR);
		}
		
		Map<String, String> headers = new HashMap<String, String>();
		String userAgent = String.format(
				"%s/%s;Linux; Android %s; %s Build/%s;%s",
				SysApplication.getInstance().getVersionName(), SysApplication
						.getInstance().getVersionCode(),
				android.os.Build.VERSION.RELEASE,
				android.os.Build.MANUFACTURER, android.os.Build.ID,
				String.format("w_%d_h_%d", SysApplication.SCREENWIDTH,
						SysApplication.SCREENHEIGHT));
		headers.put("User-Agent", userAgent);
		
		// Params go to RequestManager as a map, separately from postBody and postType.
		return RequestManager.getInstance().post(url, params, headers, listener, postBody, postType, responseClass);
	}

	/**
	 * Delegates to post2 with a null body and post type 0.
	 */
	protected final LoadControler postWithoutBody(String url, boolean addUidParam, RequestMap params,
			RequestManager.RequestListener listener, Class responseClass) {
		return post2(url, addUidParam, params, listener, null, 0, responseClass);
	}
	
}
