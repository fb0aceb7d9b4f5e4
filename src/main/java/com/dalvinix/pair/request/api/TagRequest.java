/*
 * Builds tag queries for the server. Each method fills a RequestMap, resolves an Api endpoint
 * through ToolUtils.getApiUrl and calls the inherited postWithoutBody. Every reply is parsed as a
 * TagList and handed to the listener.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.pair.TagList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.tool.ToolUtils;

public class TagRequest extends BaseRequest {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static TagRequest instance = null;

	public static TagRequest getInstance() {
		if (instance == null) {
			instance = new TagRequest();
		}
		return instance;
	}

	/**
	 * description:热门标签
	 */
	public void getHotTags(RequestListener requestListener) {
		// An empty map is still passed, because the hot-tag list takes no parameters.
		RequestMap requestMap = new RequestMap();
		postWithoutBody(ToolUtils.getApiUrl(Api.hotTags),true , requestMap, requestListener,
				TagList.class);
	}

	/**
	 * description :获取用户标签
	 */
	public void getUserTags(String uid, RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("uid", uid);
		postWithoutBody(ToolUtils.getApiUrl(Api.usertags), true , requestMap, requestListener,
				TagList.class);
	}

	/**
	 * description:查询标签
	 */
	public void searchTags(String tag, String type, String kind,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		// tag, type and kind are sent exactly as given, under keys with the same names as the
		// parameters.
		requestMap.put("tag", tag);
		requestMap.put("type", type);
		requestMap.put("kind", kind);
		postWithoutBody(ToolUtils.getApiUrl(Api.tagSearch), true ,requestMap, requestListener,
				TagList.class);
	}

}
