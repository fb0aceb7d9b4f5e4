/*
 * Wraps the pairing endpoints, sending each method's parameters with the URL from
 * ToolUtils.getApiUrl and the class the reply is parsed into, and reporting only through the
 * listener. Every method except likePairUser uses get2; likePairUser posts with postWithoutBody
 * instead. The private constructor leaves getInstance, which builds the instance on first use, as
 * the only access.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.PairList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.tool.ToolUtils;

public class PairRequest extends BaseRequest {
	
	private static PairRequest instance;
	
	private PairRequest() {
		
	}
	
	public static PairRequest getInstance() {
		if (instance == null) {
			instance = new PairRequest();
		}
		return instance;
	}
	
	public void cancelPair(int id, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		// The int id is sent as a decimal string, e.g. 7 as "7".
		params.put("id", String.valueOf(id));
		get2(ToolUtils.getApiUrl(Api.cancelPair), true, params, listener, JSONData.class);
	}
	
	public void getMyPair(RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		// No parameters, but an empty map is still passed to get2.
		get2(ToolUtils.getApiUrl(Api.myPair), true, params, listener, PairList.class);
	}
	
	public void getEventModule(String cityCode, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("cityCode", cityCode);
		get2(ToolUtils.getApiUrl(Api.eventModule), true, params, listener, RequestResult.WeekendAndModuleList.class);
	}
	
	public void dislikePairUser(String uid, String action, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("uid", uid);
		// action is sent under the key "type"; likePairUser uses the same key.
		params.put("type", action);
		get2(ToolUtils.getApiUrl(Api.dislikePairUser), true, params, listener, JSONData.class);
	}
	
	public void likePairUser(String uid, String action, String cityCode, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("uid", uid);
		params.put("type", action);
		// Unlike dislikePairUser, this adds cityCode and posts rather than using get2.
		params.put("cityCode", cityCode);
		postWithoutBody(ToolUtils.getApiUrl(Api.likePairUser), true, params, listener, JSONData.class);
	}
	
	public void quitPair(RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		// The reply parses as a PairList, the same class getMyPair uses.
		get2(ToolUtils.getApiUrl(Api.quitPair), true, params, listener, PairList.class);
	}
	
	public void explodePair(String uid, String check, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("uid", uid);
		params.put("check", check);
		get2(ToolUtils.getApiUrl(Api.explodeTo), true, params, listener, RequestResult.ExplodeList.class);
	}
	
}
