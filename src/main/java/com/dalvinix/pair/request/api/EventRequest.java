/*
 * Wraps the event endpoints as one-call methods that each pack their arguments into a RequestMap
 * and hand it to postWithoutBody, with the endpoint URL from ToolUtils.getApiUrl and the model
 * class the reply is parsed into. Nothing is returned; results reach the given listener. Methods
 * that take a RequestMap pass the caller's map through unchanged, so the caller decides its keys.
 * The lazily created shared instance holds no state of its own, though the class has no private
 * constructor, so other instances can also be made.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.model.common.IdentityList;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UniversityList;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.model.QRCodeList;
import com.dalvinix.pair.model.QRDecodeList;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.tool.ToolUtils;

public class EventRequest extends BaseRequest {
	
	private static EventRequest instance = null;
	
	public static EventRequest getInstance() {
		if (instance == null) {
			instance = new EventRequest();
		}
		return instance;
	}
	
	public void cancelEvent(int id, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		// The int id travels as its decimal string, e.g. 42 becomes "42".
		params.put("id", String.valueOf(id));
		// Every call in this class passes the same true flag to postWithoutBody.
		postWithoutBody(ToolUtils.getApiUrl(Api.cancelEventPair), true, params, listener, JSONData.class);
	}
	
	public void getEventUsers(RequestMap params, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.eventUsers), true, params, listener, UserList.class);
	}
	
	public void decodeQRCode(String qrCode, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("qrCode", qrCode);
		postWithoutBody(ToolUtils.getApiUrl(Api.eventQRDecode), true, params, listener, QRDecodeList.class);
	}
	
	/**
	 * Plain sign-up with only source and sourceId; the overload below posts to the same endpoint
	 * with identity fields added.
	 */
	public void joinEvent(String source, String sourceId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		postWithoutBody(ToolUtils.getApiUrl(Api.joinEvent), true, params, listener, JSONData.class);
	}

	/**
	 * 以某个身份 (如学校) 报名, 身份由 checkJoinPermission 验证地点后给出.
	 */
	public void joinEvent(String source, String sourceId, String identity, String identityId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		params.put("identity", identity);
		params.put("identityId", identityId);
		postWithoutBody(ToolUtils.getApiUrl(Api.joinEvent), true, params, listener, JSONData.class);
	}

	/**
	 * 按所在地点问服务器能以哪些身份参加活动 (地理信息验证).
	 */
	public void checkJoinPermission(String source, String sourceId, String name, String province, String city, String address, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		params.put("name", name);
		params.put("province", province);
		params.put("city", city);
		// Each field is put unconditionally; no argument is checked here.
		params.put("address", address);
		postWithoutBody(ToolUtils.getApiUrl(Api.eventCheckJoin), true, params, listener, IdentityList.class);
	}
	
	public void getEventMembers(String source, String sourceId, String subsource, int page, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		// subsource is sent under the key "type" and the page number as its decimal string under
		// "p".
		params.put("type", subsource);
		params.put("p", String.valueOf(page));
		postWithoutBody(ToolUtils.getApiUrl(Api.eventMembers), true, params, listener, UserList.class);
	}
	
	public void getEventInfo(String source, String sourceId, String mtime, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		params.put("mtime", mtime);
		// The reply parses as an EventList, the same class NearbyRequest.getEvents uses.
		postWithoutBody(ToolUtils.getApiUrl(Api.eventinfo), true, params, listener, EventList.class);
	}
	public void getEventConditions(RequestMap params, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.eventConds), true, params, listener, JSONData.class);
	}
	
	public void quitEvent(String source, String sourceId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		// Takes the same source and sourceId pair as the first form of joinEvent.
		postWithoutBody(ToolUtils.getApiUrl(Api.quitEvent), true, params, listener, JSONData.class);
	}
	
	public void likeEventUser(String source, String sourceId, String uid, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		params.put("uid", uid);
		postWithoutBody(ToolUtils.getApiUrl(Api.likeEventUser), true, params, listener, JSONData.class);
	}
	
	public void openEventSwitch(RequestMap params, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.openEventSwitch), true, params, listener, JSONData.class);
	}
	
	public void getEventStatus(String source, String sourceId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		// Shares the eventStatus endpoint with setEventStatus, which sends isSave "1" plus a
		// status; here isSave is "0", no status is sent and the reply parses as a StatusList
		// rather than JSONData.
		params.put("isSave", "0");
		postWithoutBody(ToolUtils.getApiUrl(Api.eventStatus), true, params, listener, RequestResult.StatusList.class);
	}
	
	/**
	 * Same parameters as likeEventUser; only the endpoint differs.
	 */
	public void dislikeEventUser(String source, String sourceId, String uid, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		params.put("uid", uid);
		postWithoutBody(ToolUtils.getApiUrl(Api.dislikeEventUser), true, params, listener, JSONData.class);
	}
	
	public void getEventUniversities(RequestMap params, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.eventUniversities), true, params, listener, UniversityList.class);
	}
	
	public void getEventQRCode(String source, String sourceId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		// The reply parses as a QRCodeList, while decodeQRCode turns a scanned code into a
		// QRDecodeList.
		postWithoutBody(ToolUtils.getApiUrl(Api.getEventQRCode), true, params, listener, QRCodeList.class);
	}
	
	public void setEventStatus(String source, String sourceId, String status, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		params.put("status", status);
		// isSave "1" with a status is what separates this call from getEventStatus on the same
		// endpoint.
		params.put("isSave", "1");
		postWithoutBody(ToolUtils.getApiUrl(Api.eventStatus), true, params, listener, JSONData.class);
	}

	public void explodeEvent(RequestMap params, RequestManager.RequestListener listener) {
		// The caller's map goes through unchanged; the reply parses as an ExplodeEventList, not
		// the plain JSONData most actions here use.
		postWithoutBody(ToolUtils.getApiUrl(Api.explodeEvent), true, params, listener, RequestResult.ExplodeEventList.class);
	}
	
	public void shareEvent(String source, String sourceId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("source", source);
		params.put("sourceId", sourceId);
		postWithoutBody(ToolUtils.getApiUrl(Api.eventShare), true, params, listener, JSONData.class);
	}
	
}
