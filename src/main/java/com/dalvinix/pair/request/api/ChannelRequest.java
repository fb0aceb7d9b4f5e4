/*
 * Lazily created singleton with one method per channel endpoint. Each method builds a RequestMap
 * from its arguments or takes a map the caller built, resolves the URL through
 * ToolUtils.getApiUrl, and sends the request with addUidParam set to true. The request goes either
 * through get2 as a GET or through postWithoutBody as a POST without a body, naming the class the
 * reply is parsed into. Every method returns void and discards the LoadControler, so results reach
 * the caller only through the listener and the request handle is not exposed.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.model.pair.ClassifiesList;
import com.dalvinix.core.model.pair.ExplodeChannelList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.model.ChannelAssociate;
import com.dalvinix.pair.model.QRCodeList;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.model.bean.ChannelPotluckEntity;
import com.dalvinix.pair.tool.ToolUtils;

public class ChannelRequest extends BaseRequest {
	
	private static ChannelRequest instance = null;
	
	/**
	 * The first call creates the shared instance, and later calls return that same object.
	 */
	public static ChannelRequest getInstance() {
		if (instance == null) {
			instance = new ChannelRequest();
		}
		return instance;
	}
	
	/**
	 * Sends publish as its decimal string and the page token p unchanged, by POST, and parses the
	 * reply as ChannelList.
	 */
	public void getMyChannels(int publish, String p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("publish", String.valueOf(publish));
		rMap.put("p", p);
		postWithoutBody(ToolUtils.getApiUrl(Api.myChannels), true, rMap, listener, ChannelList.class);
	}
	
	/**
	 * The caller's map is sent as built, after post2 adds mid, mk and appid into it.
	 */
	public void createChannel(RequestMap rMap, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.creatChannel), true, rMap, listener, ChannelList.class);
	}
	
	/**
	 * The page number is turned into a string, and the reply parses as UserList rather than a
	 * channel type.
	 */
	public void getChannelFollowers(String channelId, int p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		rMap.put("p", String.valueOf(p));
		postWithoutBody(ToolUtils.getApiUrl(Api.channelFollowers), true, rMap, listener, UserList.class);
	}
	
	/**
	 * The reply is parsed as the bare JSONData class, so no typed payload is read.
	 */
	public void followChannel(String channelId, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		postWithoutBody(ToolUtils.getApiUrl(Api.followChannel), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * Sends the search text under subject and the page token p by POST.
	 */
	public void searchChannel(String subject, String p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("p", p);
		rMap.put("subject", subject);
		postWithoutBody(ToolUtils.getApiUrl(Api.searchChannel), true, rMap, listener, ChannelList.class);
	}
	
	/**
	 * The endpoint path comes from the caller rather than an Api constant. isTask is put only when
	 * isOpen is non-empty by ToolUtils.isEmpty, so the same call can serve requests with or
	 * without that flag.
	 */
	public void runChannelTask(String path, String channelId, String isOpen, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		if (!ToolUtils.isEmpty(isOpen)) {
			rMap.put("isTask", isOpen);
		}
		postWithoutBody(ToolUtils.getApiUrl(path), true, rMap, listener, JSONData.class);
	}
	
	public void editChannel(RequestMap rMap, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.editChannel), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * Uses GET, so cityCode and the stringified page go into the query string.
	 */
	public void getRecruitChannels(String cityCode, int p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("cityCode", cityCode);
		rMap.put("p", String.valueOf(p));
		get2(ToolUtils.getApiUrl(Api.recruitChannel), true, rMap, listener, ChannelList.class);
	}
	
	public void unfollowChannel(String channelId, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		postWithoutBody(ToolUtils.getApiUrl(Api.unFollowChannel), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * POSTs the category and page token, and the reply parses as ChannelList.
	 */
	public void getClassifiedChannels(String category, String p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("p", p);
		rMap.put("category", category);
		postWithoutBody(ToolUtils.getApiUrl(Api.classifyChannel), true, rMap, listener, ChannelList.class);
	}
	
	/**
	 * Sends cityCode and p by GET, and the reply parses as ExplodeChannelList.
	 */
	public void getExplodeChannels(String cityCode, String category, String p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("cityCode", cityCode);
		rMap.put("p", p);
		get2(ToolUtils.getApiUrl(Api.explodeChannel), true, rMap, listener, ExplodeChannelList.class);
	}
	
	public void getChannels(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.channels), true, rMap, listener, ChannelList.class);
	}
	
	public void getChannel(String channelId, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		postWithoutBody(ToolUtils.getApiUrl(Api.channel), true, rMap, listener, ChannelList.class);
	}
	
	/**
	 * Posts to the same endpoint as getMyChannels but sends role where that method sends publish.
	 */
	public void getMyChannelsByRole(String role, String p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("role", role);
		rMap.put("p", p);
		postWithoutBody(ToolUtils.getApiUrl(Api.myChannels), true, rMap, listener, ChannelList.class);
	}
	
	/**
	 * The shrdSource argument goes out under the key source.
	 */
	public void shareEventToChannel(String channelId, String shrdSource, String sourceId, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		rMap.put("source", shrdSource);
		rMap.put("sourceId", sourceId);
		postWithoutBody(ToolUtils.getApiUrl(Api.shareEventToChannel), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * Caller-built map sent by GET, and the reply parses as the nested
	 * RequestResult.CategoryChannelList type.
	 */
	public void getChannelNewIndex(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.channelNewIndex), true, rMap, listener, RequestResult.CategoryChannelList.class);
	}
	
	public void getClassifies(String p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("p", p);
		postWithoutBody(ToolUtils.getApiUrl(Api.classifiesChannel), true, rMap, listener, ClassifiesList.class);
	}
	
	/**
	 * Sends both ids by GET in the query string, not in a POST body.
	 */
	public void endAnnounce(String channelId, String announceId, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		rMap.put("announceId", announceId);
		get2(ToolUtils.getApiUrl(Api.endAnnounce), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * Sends the same three keys as shareEventToChannel, but to the delete endpoint.
	 */
	public void deleteChannelShare(String channelId, String source, String sourceId, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		rMap.put("source", source);
		rMap.put("sourceId", sourceId);
		postWithoutBody(ToolUtils.getApiUrl(Api.delChannelShare), true, rMap, listener, JSONData.class);
	}
	
	public void getNewFreshChannels(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.newFreshChannel), true, rMap, listener, ChannelList.class);
	}
	
	public void associateSearch(String subject, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("subject", subject);
		postWithoutBody(ToolUtils.getApiUrl(Api.associateSearch), true, rMap, listener, ChannelList.class);
	}
	
	/**
	 * The reply parses as ChannelPotluckEntity, whose DataEntity describes one shared event.
	 */
	public void getChannelEvents(String channelId, String p, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		rMap.put("p", p);
		get2(ToolUtils.getApiUrl(Api.channelEvents), true, rMap, listener, ChannelPotluckEntity.class);
	}
	
	public void getChannelNewRecommend(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.channelNewRecommend), true, rMap, listener, ChannelList.class);
	}
	
	/**
	 * Sends the proposed subject by GET, and the reply parses as ChannelList.
	 */
	public void checkSubject(String subject, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("subject", subject);
		get2(ToolUtils.getApiUrl(Api.checkSubject), true, rMap, listener, ChannelList.class);
	}
	
	public void checkCreate(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.checkCreat), true, rMap, listener, JSONData.class);
	}
	
	public void searchHotChannels(String cityCode, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("cityCode", cityCode);
		get2(ToolUtils.getApiUrl(Api.hotSearchChannel), true, rMap, listener, ChannelList.class);
	}
	
	public void blockChannelUser(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.channelBlockUser), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * The reply parses as QRCodeList.
	 */
	public void getChannelQRCode(String channelId, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		get2(ToolUtils.getApiUrl(Api.getChannelQRCode), true, rMap, listener, QRCodeList.class);
	}
	
	public void updateChannels(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.channelsUpdate), true, rMap, listener, ChannelList.class);
	}
	
	public void checkChannelPush(String channelId, RequestManager.RequestListener listener) {
		RequestMap rMap = new RequestMap();
		rMap.put("channelId", channelId);
		get2(ToolUtils.getApiUrl(Api.checkChannelPush), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * Caller-built map sent by GET, and the reply parses as ChannelAssociate.
	 */
	public void getChannelAssociate(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.channelAssociate), true, rMap, listener, ChannelAssociate.class);
	}
	
	public void getChannelCategoryRecommend(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.channelCategoryRecommend), true, rMap, listener, ChannelList.class);
	}
	
	/**
	 * Caller-built map sent by GET, and the reply parses as bare JSONData.
	 */
	public void superBlockChannel(RequestMap rMap, RequestManager.RequestListener listener) {
		get2(ToolUtils.getApiUrl(Api.channelSuperBlock), true, rMap, listener, JSONData.class);
	}
	
	/**
	 * Announcements are published by POST here, while endAnnounce uses GET.
	 */
	public void publishAnnounce(RequestMap rMap, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.publishAnnounce), true, rMap, listener, JSONData.class);
	}
	
}
