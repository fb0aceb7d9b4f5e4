/*
 * Reads and writes wish data on the server. getHotWishes lists wishes for a type and city code.
 * getWishStatus and saveWishStatus share the Api.wishStatus endpoint and differ in the isSave
 * value, in whether a status is sent and in the reply class. Each method builds a RequestMap,
 * resolves the endpoint through ToolUtils.getApiUrl and sends it with postWithoutBody, and results
 * arrive only through the listener.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.WishList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.tool.ToolUtils;

public class WishRequest extends BaseRequest {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static WishRequest instance = null;

	public static WishRequest getInstance() {
		if (instance == null) {
			instance = new WishRequest();
		}
		return instance;
	}

	/**
	 * description :获取心愿状态
	 */
	public void getWishStatus(String wishId, RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("wishId", wishId);
		// isSave is "0" here and "1" in saveWishStatus; that value and the status field are the
		// only differences in what the two calls send.
		requestMap.put("isSave", "0");
		postWithoutBody(ToolUtils.getApiUrl(Api.wishStatus), true , requestMap,
				requestListener, RequestResult.StatusList.class);
	}

	/**
	 * description :热门心愿
	 */
	public void getHotWishes(final String type, String cityCode,
			RequestListener requestListener) {
		RequestMap config = new RequestMap();
		config.put("type", type);
		config.put("cityCode", cityCode);
		// type and cityCode are both sent as given, and the reply is parsed as a WishList.
		postWithoutBody(ToolUtils.getApiUrl(Api.gethotwishs), true , config,
				requestListener, WishList.class);
	}

	/**
	 * description：保存心愿的状态
	 */
	public void saveWishStatus(String wishId, String status,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("wishId", wishId);
		requestMap.put("status", status);
		// With isSave "1" the reply is parsed as JSONData instead of RequestResult.StatusList.
		requestMap.put("isSave", "1");
		postWithoutBody(ToolUtils.getApiUrl(Api.wishStatus), true , requestMap,
				requestListener, JSONData.class);
	}

}
