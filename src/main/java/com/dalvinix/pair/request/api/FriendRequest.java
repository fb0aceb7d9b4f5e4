/*
 * Lazily created singleton for friend, phone book, self-event and block endpoints. Each method
 * builds a fresh RequestMap and sends it through get2 or postWithoutBody with addUidParam set to
 * true, and returns nothing, so results arrive only through the listener.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.tool.ToolUtils;

public class FriendRequest extends BaseRequest {

	private static FriendRequest instance = null;

	public static FriendRequest getInstance() {
		if (instance == null) {
			instance = new FriendRequest();
		}
		return instance;
	}

	/**
	 * The page number becomes a string in the GET query, and the reply parses as UserList.
	 */
	public void getPairFriends(int p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("p", String.valueOf(p));
		get2(ToolUtils.getApiUrl(Api.pairFriends), true, rMap, listener,
				UserList.class);
	}
	
	/**
	 * The whole phone book travels as one string under numbers, in whatever format the caller
	 * built.
	 */
	public void uploadPhonebook(String phonebook, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("numbers", phonebook);
		postWithoutBody(ToolUtils.getApiUrl(Api.phonebook), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * Both add and del are put as given, with no empty check before sending.
	 */
	public void updatePhonebook(String add, String del, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("add", add);
		rMap.put("del", del);
		postWithoutBody(ToolUtils.getApiUrl(Api.updatePhonebook), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * isLiks true adds showLikes=1; false leaves the key out rather than sending 0.
	 */
	public void getSelfEventsByUid(String uid, String type, String p, boolean isLiks, RequestManager.RequestListener<EventList> listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("type", type);
		rMap.put("uid", uid);
		rMap.put("p", p);
		if (isLiks) {
			rMap.put("showLikes", "1");
		}
		get2(ToolUtils.getApiUrl(Api.selfevents), true, rMap, listener, EventList.class);
	}
	
	/**
	 * Same as getSelfEventsByUid minus the uid key, which leaves mid, added by get2 when a uid is
	 * cached, as the only user id in the query.
	 */
	public void getSelfEventsByType(String type, String p, boolean isLiks, RequestManager.RequestListener<EventList> listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("type", type);
		rMap.put("p", p);
		if (isLiks) {
			rMap.put("showLikes", "1");
		}
		get2(ToolUtils.getApiUrl(Api.selfevents), true, rMap, listener, EventList.class);
	}
	
	/**
	 * The target user goes under uid, a separate key from the caller's own mid.
	 */
	public void cancelFriends(String userId, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("uid", userId);
		postWithoutBody(ToolUtils.getApiUrl(Api.cancelFriends), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * Sends the target uid and the reason text by POST, and the reply parses as bare JSONData.
	 */
	public void blockUser(String userId, String reason, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("uid", userId);
		rMap.put("reason", reason);
		postWithoutBody(ToolUtils.getApiUrl(Api.blockUser), true, rMap, listener, JSONData.class);
	}

}
