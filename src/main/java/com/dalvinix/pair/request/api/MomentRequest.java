/*
 * Wraps the moment endpoints (feeds, comments, likes, follows, tags and search links) as methods
 * that build a RequestMap and send it through one of the BaseRequest helpers, with the URL from
 * ToolUtils.getApiUrl and the class the reply is parsed into. Most calls use postWithoutBody;
 * getMoments and getChannelRankList use get2, and publishMoment uses post2 because it carries a
 * body and an image count. Results arrive only through the listener. Paged methods send the page
 * number as a decimal string under "p".
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.model.pair.CommentList;
import com.dalvinix.core.model.pair.LikeList;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.tool.ToolUtils;

public class MomentRequest extends BaseRequest {
	
	private static MomentRequest instance = null;
	
	public static MomentRequest getInstance() {
		if (instance == null) {
			instance = new MomentRequest();
		}
		return instance;
	}
	
	public void getMyComments(int page, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("p", String.valueOf(page));
		postWithoutBody(ToolUtils.getApiUrl(Api.myComments), true, params, listener, CommentList.class);
	}
	
	public void getMasterRecommend(RequestManager.RequestListener listener) {
		// An empty map is still sent, since the helper takes params even when there are none.
		postWithoutBody(ToolUtils.getApiUrl(Api.masterRecommend), true, new RequestMap(), listener, UserList.class);
	}
	
	public void getMoments(RequestMap params, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.moments), true, params, listener, MomentList.class);
	}
	
	public void publishMoment(RequestMap params, Object body, int imageCount, RequestManager.RequestListener listener) {
		// Note the argument order of post2: listener comes before body and imageCount, unlike this
		// method's own signature.
		post2(ToolUtils.getApiUrl(Api.publishMoment), true, params, listener, body, imageCount, MomentList.class);
	}
	
	public void getMomentComments(String momentId, int page, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		params.put("p", String.valueOf(page));
		postWithoutBody(ToolUtils.getApiUrl(Api.momentComments), true, params, listener, CommentList.class);
	}
	
	public void deleteMoment(String momentId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		postWithoutBody(ToolUtils.getApiUrl(Api.deleteMoment), true, params, listener, JSONData.class);
	}
	
	public void getTagMoments(String tagId, String sortType, int page, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("p", String.valueOf(page));
		// sortType travels under the key "isTable"; getMyFavoriteMoments uses the same key.
		params.put("isTable", sortType);
		params.put("tagId", tagId);
		postWithoutBody(ToolUtils.getApiUrl(Api.tagMoment), true, params, listener, MomentList.class);
	}
	
	public void runMomentAction(String action, String momentId, RequestManager.RequestListener listener) {
		// Passes a null task, leaving the check below to decide whether isTask is sent.
		runMomentActionWithTask(action, momentId, null, listener);
	}
	
	public void runMomentActionWithTask(String action, String momentId, String task, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		// The cast selects the CharSequence overload of ToolUtils.isEmpty; when it reports the
		// task empty, isTask is left out rather than sent blank.
		if (!ToolUtils.isEmpty((CharSequence) task)) {
			params.put("isTask", task);
		}
		// action is a path handed to getApiUrl, not an Api constant chosen here, so the caller
		// decides the endpoint.
		postWithoutBody(ToolUtils.getApiUrl(action), true, params, listener, JSONData.class);
	}
	
	public void setUserMomentFollow(String uid, boolean isFollow, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("uid", uid);
		// The boolean selects between two endpoints; both take only uid.
		postWithoutBody(ToolUtils.getApiUrl(isFollow ? Api.followUserMoment : Api.unfollowUserMoment), true, params, listener, JSONData.class);
	}
	
	public void getMyLikes(int page, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("p", String.valueOf(page));
		postWithoutBody(ToolUtils.getApiUrl(Api.myLikes), true, params, listener, LikeList.class);
	}
	
	public void getMomentUserFans(RequestMap params, RequestManager.RequestListener listener) {
		// Fans and follows both pass the caller's map straight through and parse into UserList.
		postWithoutBody(ToolUtils.getApiUrl(Api.momentUserFans), true, params, listener, UserList.class);
	}
	
	public void getMomentLikes(String momentId, int page, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		params.put("p", String.valueOf(page));
		postWithoutBody(ToolUtils.getApiUrl(Api.momentLikes), true, params, listener, LikeList.class);
	}
	
	public void getMoment(String momentId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		postWithoutBody(ToolUtils.getApiUrl(Api.moment), true, params, listener, MomentList.class);
	}
	
	public void commentMoment(String momentId, String content, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		params.put("content", content);
		postWithoutBody(ToolUtils.getApiUrl(Api.momentComment), true, params, listener, CommentList.class);
	}
	
	public void replyMomentComment(String momentId, String content, String replyId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		params.put("content", content);
		// Same endpoint as commentMoment; the added replyId is what makes it a reply, and both
		// parse into CommentList.
		params.put("replyId", replyId);
		postWithoutBody(ToolUtils.getApiUrl(Api.momentComment), true, params, listener, CommentList.class);
	}
	
	public void getMomentUserFollows(RequestMap params, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.momentUserFollows), true, params, listener, UserList.class);
	}
	
	public void getMyFavoriteMoments(String sortType, int page, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("p", String.valueOf(page));
		params.put("isTable", sortType);
		postWithoutBody(ToolUtils.getApiUrl(Api.momentMyFavorite), true, params, listener, MomentList.class);
	}
	
	public void likeMoment(String momentId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		postWithoutBody(ToolUtils.getApiUrl(Api.likeMoment), true, params, listener, JSONData.class);
	}
	
	public void deleteMomentComment(String momentId, String commentId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		// Both ids are sent, the moment and the comment within it.
		params.put("commentId", commentId);
		postWithoutBody(ToolUtils.getApiUrl(Api.deleteComment), true, params, listener, JSONData.class);
	}
	
	public void getChannelRankList(RequestMap params, RequestManager.RequestListener listener) {
		// Uses get2 like getMoments and parses into the same MomentList.
		get2(ToolUtils.getApiUrl(Api.channelRankList), true, params, listener, MomentList.class);
	}
	
	public void dislikeMoment(String momentId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		// Mirrors likeMoment with the same single momentId; only the endpoint differs.
		postWithoutBody(ToolUtils.getApiUrl(Api.dislikeMoment), true, params, listener, JSONData.class);
	}
	
	/**
	 * Posts the moment id to the given action endpoint.
	 */
	public void runMomentOperation(String action, String momentId, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("momentId", momentId);
		// Builds the same map as runMomentActionWithTask does when its task is left out.
		postWithoutBody(ToolUtils.getApiUrl(action), true, params, listener, JSONData.class);
	}
	
	/**
	 * 关注好友啪啪
	 */
	public void followUsersMoment(String uids, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		// uids is one string sent as given; any joining of several ids is up to the caller.
		params.put("uids", uids);
		postWithoutBody(ToolUtils.getApiUrl(Api.followUsersMoment), true, params, listener, JSONData.class);
	}
	
	public void getSearchLinks(String searchKey, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		// searchKey is sent under the key "tags"; the reply parses as a LinkList.
		params.put("tags", searchKey);
		postWithoutBody(ToolUtils.getApiUrl(Api.getSearchLink), true, params, listener, RequestResult.LinkList.class);
	}

}
