/*
 * Wraps each potluck server call as a method that builds a RequestMap of parameters and resolves
 * the endpoint through ToolUtils.getApiUrl with an Api constant. It then passes both to the
 * inherited postWithoutBody, together with the caller's listener and the model class the reply is
 * parsed into. No method returns data; results reach the caller only through the RequestListener.
 * Listing calls parse into PotluckList or UserList, while calls that act on a potluck parse into
 * JSONData. Callers reach the methods through the shared instance from getInstance.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.model.pair.PotluckList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.tool.ToolUtils;

public class PotluckRequest extends BaseRequest {

	/**
	 * Shared instance, created on the first getInstance call and returned unchanged by every later
	 * call.
	 */
	private static PotluckRequest instance = null;

	public static PotluckRequest getInstance() {
		if (instance == null) {
			instance = new PotluckRequest();
		}
		return instance;
	}

	/**
	 * description：邀约
	 */
	public void publishPotluck(RequestMap map,
			RequestListener requestListener) {
		// The caller's map is sent as it stands, so the caller decides which fields a published
		// potluck carries; the reply is parsed as a PotluckList.
		postWithoutBody(ToolUtils.getApiUrl(Api.publishPotluck), true ,map, requestListener,
				PotluckList.class);
	}

	/**
	 * description:邀约成员
	 */
	public void getPotluckMembers(String potluckId, int page,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("potluckId", potluckId);
		// The int page is sent as its decimal string under "p", so page 3 becomes "3";
		// getPotluckApplys pages the same way.
		requestMap.put("p", String.valueOf(page));
		postWithoutBody(ToolUtils.getApiUrl(Api.potluckMembers), true ,requestMap,
				requestListener, UserList.class);
	}

	/**
	 * description:获取邀约
	 */
	public void getPotluck(String potluckId, RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("potluckId", potluckId);
		postWithoutBody(ToolUtils.getApiUrl(Api.potluck), true ,requestMap, requestListener,
				PotluckList.class);
	}

	/**
	 * description：接受申请邀约
	 * 
	 * @param potluckId
	 * @param uid
	 * @param requestListener
	 */
	public void acceptJoinPotluck(String potluckId, String uid,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("potluckId", potluckId);
		requestMap.put("uid", uid);// 被接收申请的对象
		postWithoutBody(ToolUtils.getApiUrl(Api.acceptJoinPotluck), true ,requestMap,
				requestListener, JSONData.class);
	}

	/**
	 * description：发现邀约
	 * 
	 * @param map
	 * @param requestListener
	 */
	public void getCityPotlucks(RequestMap map, RequestListener requestListener) {
		// Every filter for the city listing comes from the caller's map; this method adds no keys
		// of its own.
		postWithoutBody(ToolUtils.getApiUrl(Api.cityPotlucks), true ,map, requestListener,
				PotluckList.class);
	}

	/**
	 * description：约申请列表
	 * 
	 * @param potluckId
	 * @param page
	 * @param requestListener
	 */
	public void getPotluckApplys(String potluckId, int page,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("potluckId", potluckId);
		requestMap.put("p", String.valueOf(page));
		postWithoutBody(ToolUtils.getApiUrl(Api.potluckApplys), true ,requestMap,
				requestListener, UserList.class);
	}

	/**
	 * description:退出邀约
	 */
	public void quitJoinPotluck(String potluckId,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("potluckId", potluckId);
		postWithoutBody(ToolUtils.getApiUrl(Api.quitJoinPotluck),true , requestMap, requestListener,
				JSONData.class);
	}

	/**
	 * description：请离邀约
	 * 
	 * @param potluckId
	 * @param uid
	 * @param requestListener
	 */
	public void kickJoinPotluck(String potluckId, String uid,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("potluckId", potluckId);
		requestMap.put("uid", uid);// 被请离的对象
		postWithoutBody(ToolUtils.getApiUrl(Api.kickJoinPotluck), true , requestMap,
				requestListener, JSONData.class);
	}

	/**
	 * description:保存邀约
	 */
	public void savePotluck(RequestMap map, RequestListener requestListener) {
		// Like publishPotluck this forwards a caller-built map, but the reply is parsed as
		// JSONData rather than PotluckList.
		postWithoutBody(ToolUtils.getApiUrl(Api.savePotluck),true , map, requestListener,
				JSONData.class);
	}

	/**
	 * description:取消申请邀约
	 */
	public void cancelApplyPotluck(String potluckId,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("potluckId", potluckId);
		postWithoutBody(ToolUtils.getApiUrl(Api.cancelApplyPotluck), true ,requestMap,
				requestListener, JSONData.class);
	}

	/**
	 * description:申请邀约
	 */
	public void applyPotluck(String potluckId, String potluckDes,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("potluckId", potluckId);
		// The applicant's text goes under the snake_case key "potluck_des", next to the camelCase
		// "potluckId".
		requestMap.put("potluck_des", potluckDes);
		postWithoutBody(ToolUtils.getApiUrl(Api.applyPotluck), true ,requestMap, requestListener,
				JSONData.class);
	}

	/**
	 * description:取消发布邀约
	 */
	public void cancelPotluck(String potluckId, RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("potluckId", potluckId);
		postWithoutBody(ToolUtils.getApiUrl(Api.cancelPotluck), true ,requestMap,
				requestListener, JSONData.class);
	}

	/**
	 * description：获取用户的邀约信息
	 * 
	 * @param uid
	 * @param page
	 *            换页标识
	 * @param requestListener
	 */
	public void getUserPotlucks(String uid, String page,
			RequestListener requestListener) {
		// Here the page arrives as a String and is sent unchanged, unlike getPotluckMembers and
		// getPotluckApplys, which convert an int.
		RequestMap requestMap = new RequestMap();
		requestMap.put("uid", uid);
		requestMap.put("p", page);// 换页标识
		postWithoutBody(ToolUtils.getApiUrl(Api.userPotluck), true ,requestMap, requestListener,
				PotluckList.class);
	}

}
