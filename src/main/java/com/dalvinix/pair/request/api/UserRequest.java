/*
 * Collects the account, profile and device calls on one shared instance, and the private
 * constructor leaves getInstance as the only way to obtain it. Each method fills a RequestMap,
 * resolves an Api endpoint through ToolUtils.getApiUrl and passes it to postWithoutBody or get2
 * from BaseRequest, with a listener and the class the reply is parsed into. login and register
 * pass false as the second argument; every other call here passes true. sendVcode also reads the
 * current user from AppCache, and getUserInfo adds a time value, so those two send more than their
 * arguments. fetchWxUser and fetchWxUserInfo skip getApiUrl and use a URL the caller supplies.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.EventListExpand;
import com.dalvinix.core.model.common.GroupList;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.LegalList;
import com.dalvinix.core.model.common.TeamList;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.model.pair.UserLevelList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.model.WXUser;
import com.dalvinix.pair.tool.ToolUtils;

public class UserRequest extends BaseRequest {
	private static UserRequest instance = null;

	private UserRequest() {
	};

	public static UserRequest getInstance() {
		if (instance == null) {
			instance = new UserRequest();
		}
		return instance;
	}

	/**
	 * 获取团队列表
	 * 
	 * @param listener
	 */
	public void getTeam(RequestListener listener) {
		// The team list needs no parameters, so null is passed in place of a map, unlike the empty
		// RequestMap used by getLegal and getSubscribe.
		postWithoutBody(ToolUtils.getApiUrl(Api.getteam), true ,
				null, listener, TeamList.class);
	}

	/**
	 * description：同步用户交友信息到服务器
	 */
	public void saveUser(RequestMap params, RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.saveuser), true , params, listener,
				UserList.class);
	}

	/**
	 * 退出
	 * 
	 * @param mid
	 * @param requestListener
	 */
	public void logout(String mid, RequestListener requestListener) {
		RequestMap config = new RequestMap();
		config.put("mid", mid);
		postWithoutBody(ToolUtils.getApiUrl(Api.logout),true , config, requestListener,
				JSONData.class);
	}

	/**
	 * 发送验证码
	 * 
	 * @param cellphone
	 * @param repassword
	 *            为"1"时附带当前用户的uid
	 * @param requestListener
	 */
	public void sendVcode(String cellphone, String repassword,
			RequestListener requestListener) {
		RequestMap config = new RequestMap();
		config.put("cellphone", cellphone);
		config.put("repassword", repassword);
		// repassword must not be null, because equals is called on it directly. When it is "1",
		// the current user's uid is added, so AppCache must already hold a current user at that
		// point.
		if (repassword.equals("1")) {
			config.put("uid", AppCache.instance().getCurUser().getUid());
		}
		// Sent through get2 rather than postWithoutBody, as are resetPassword, verifyCode,
		// sendError, fetchWxUser, fetchWxUserInfo, getUserLikesInfo, registerDeviceToken and
		// thirdLogin.
		get2(ToolUtils.getApiUrl(Api.vcode), true , config, requestListener,
				UserList.class);
	}

	/**
	 * 获取法律
	 * 
	 * @param requestListener
	 */
	public void getLegal(RequestListener requestListener) {
		RequestMap config = new RequestMap();
		postWithoutBody(ToolUtils.getApiUrl(Api.getLegal),true , config, requestListener,
				LegalList.class);
	}

	/**
	 * 意见反馈
	 * 
	 * @param requestListener
	 */
	public void feedback(RequestMap params, RequestListener requestListener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.feedback), true ,params, requestListener,
				JSONData.class);
	}

	/**
	 * 删除头像
	 * 
	 * @param avatar
	 * @param requestListener
	 */
	public void deleteAvatar(String avatar, RequestListener requestListener) {
		RequestMap config = new RequestMap();
		config.put("avatar", avatar);
		postWithoutBody(ToolUtils.getApiUrl(Api.delavatar),true , config, requestListener,
				UserList.class);
	}

	/**
	 * 重置密码
	 * 
	 * @param password
	 * @param uid
	 * @param requestListener
	 */
	public void resetPassword(String password, String uid,
			RequestListener requestListener) {
		RequestMap config = new RequestMap();
		config.put("password", password);
		config.put("uid", uid);
		// The new password and the uid it belongs to travel in one map, and the reply is parsed as
		// a UserList.
		get2(ToolUtils.getApiUrl(Api.repassword),true , config, requestListener,
				UserList.class);
	}

	/**
	 * 获取推送主题
	 * 
	 * @param requestListener
	 */
	public void getSubscribe(RequestListener requestListener) {
		RequestMap config = new RequestMap();
		postWithoutBody(ToolUtils.getApiUrl(Api.getSubscribe),true , config, requestListener,
				JSONData.class);
	}

	/**
	 * 注册
	 * 
	 * @param params
	 * @param requestListener
	 */
	public void register(RequestMap params, RequestListener requestListener) {
		// The second argument is false here, as it is in login and in no other call of this class.
		postWithoutBody(ToolUtils.getApiUrl(Api.register),false , params, requestListener,
				UserList.class);
	}

	/**
	 * 设置用户主题
	 * 
	 * @param categorys
	 * @param requestListener
	 */
	public void setSubscribe(String categorys, RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("categorys", categorys);
		postWithoutBody(ToolUtils.getApiUrl(Api.setSubscribe),true , requestMap,
				requestListener, JSONData.class);
	}

	/**
	 * 检测验证码
	 */
	public void verifyCode(String cellphone, String verifyCode,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("cellphone", cellphone);
		requestMap.put("verifycode", verifyCode);
		// The key is lowercase "verifycode", although the parameter is camelCase.
		get2(ToolUtils.getApiUrl(Api.verify),true , requestMap, requestListener,
				UserList.class);
	}

	/**
	 * 测试用头像
	 */
	public void testAvatar(RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		postWithoutBody(ToolUtils.getApiUrl(Api.testAvatar), true ,requestMap, requestListener,
				JSONData.class);
	}

	/**
	 * description：上传crash错误
	 */
	public void sendError(RequestMap map, RequestListener requestListener) {
		get2(ToolUtils.getApiUrl(Api.sendError),true ,  map, requestListener,
				JSONData.class);
	}

	public void fetchWxUser(String url, RequestListener requestListener) {
		// The url is used exactly as given, without ToolUtils.getApiUrl, and no parameter map goes
		// with it; the reply is parsed as WXUser.
		get2(url, true , null, requestListener, WXUser.class);
	}

	/**
	 * 密码登录
	 * 
	 * @param cellphone
	 * @param password
	 * @param requestListener
	 */
	public void login(String cellphone, String password,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("cellphone", cellphone);
		requestMap.put("password", password);
		// Cellphone and password are sent together with the false flag shared only with register,
		// and the reply is parsed as a UserList.
		postWithoutBody(ToolUtils.getApiUrl(Api.login),false ,  requestMap,
				requestListener, UserList.class);
	}

	/**
	 * 提交用户大学
	 */
	public void checkUniversity(String universityId, RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("universityId", universityId);
		postWithoutBody(ToolUtils.getApiUrl(Api.checkUniversity),true ,  requestMap,
				requestListener, JSONData.class);
	}

	/**
	 * description:获取头像审核状态
	 * @param requestListener
	 */
	public void checkAvatarApply(RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		postWithoutBody(ToolUtils.getApiUrl(Api.applyAvatarCheck),true ,  requestMap,
				requestListener, JSONData.class);
	}

	/**
	 * description:关于用户的设置
	 */
	public void updateUserSetting(RequestMap requestMap,
			RequestListener requestListener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.usersetting),true ,  requestMap,
				requestListener, JSONData.class);
	}

	public void fetchWxUserInfo(String url, RequestListener requestListener) {
		// Sends the same request as fetchWxUser: a caller-given URL, no map, the true flag and a
		// WXUser reply.
		get2(url, true , null, requestListener, WXUser.class);

	}

	public void saveAvatar(String avatar, String upload,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("avatar", avatar);
		requestMap.put("upload", upload);
		// avatar and upload are passed through as strings; the reply is a UserList, as in
		// deleteAvatar and modifyAvatar.
		postWithoutBody(ToolUtils.getApiUrl(Api.saveavatar), true ,requestMap, requestListener,
				UserList.class);
	};
	
	/**
	 * description:获取用户等级列表
	 */
	public void getUserLevel(RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		postWithoutBody(ToolUtils.getApiUrl(Api.userLevel), true , requestMap, requestListener,
				UserLevelList.class);
	}
	
	
	/**
	 * 修改头像
	 * 
	 * @param config
	 * @param requestListener
	 */
	public void modifyAvatar(RequestMap config, RequestListener requestListener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.modifyavatar),true ,  config,
				requestListener, UserList.class);
	}

	/**
	 * description:获取用户点赞列表
	 */
	public void getUserLikesInfo(final String page,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("p", page);
		// The page string is sent unchanged under "p", and the reply is parsed as EventListExpand.
		get2(ToolUtils.getApiUrl(Api.getUserLikesInfo),true ,  requestMap,
				requestListener, EventListExpand.class);
	}

	/**
	 * description ：获取用户信息
	 */
	public void getUserInfo(String uid, String i, RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		// mtime comes from ToolUtils.currentTimeSeconds() at the moment of the call, so two calls
		// made a second apart send different values.
		requestMap.put("mtime", String.valueOf(ToolUtils.currentTimeSeconds()));
		requestMap.put("uid", uid);
		postWithoutBody(ToolUtils.getApiUrl(Api.userinfo),true ,  requestMap, requestListener,
				UserList.class);
	}

	/**
	 * description :意见反馈 崩溃日志反馈
	 */
	public void postBack(RequestMap requestMap, RequestListener requestListener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.postback),true ,  requestMap, requestListener,
				JSONData.class);
	}

	/**
	 * description:注册推送token
	 */
	public void registerDeviceToken(String deviceToken,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		// The push token is sent under the short key "token", not under the parameter's name.
		requestMap.put("token", deviceToken);
		get2(ToolUtils.getApiUrl(Api.deviceToken),true ,  requestMap, requestListener,
				JSONData.class);
	}

	/**
	 * description：更新gps
	 */
	public void updateGps(String cityCode, String gps,
			RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("cityCode", cityCode);
		// cityCode and gps are sent in whatever format the caller built them; nothing here parses
		// or checks the gps string.
		requestMap.put("gps", gps);
		postWithoutBody(ToolUtils.getApiUrl(Api.updateGps),true ,  requestMap, requestListener,
				JSONData.class);
	}

	/**
	 * description：第三方登录
	 */

	public void thirdLogin(RequestMap parmas, RequestListener requestListener) {
		// The caller's map is forwarded unchanged through get2, and the reply is parsed as a
		// UserList.
		get2(ToolUtils.getApiUrl(Api.thirdlogin),true , parmas, requestListener,
				UserList.class);
	}

	/**
	 * description：更新群聊
	 */
	public void updateGroup(String groupId, RequestListener requestListener) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("groupId", groupId);
		// This is the only call in the class whose reply is parsed into a GroupList.
		postWithoutBody(ToolUtils.getApiUrl(Api.updateGroup),true ,  requestMap, requestListener,
				GroupList.class);

	}
	
	/**
	 * description:查询积分历史记录
	 */
	public void checkScore(RequestMap parmas, RequestListener requestListener) {
		// Score history is parsed into the nested RequestResult.ScoreList type rather than a
		// common model class.
		postWithoutBody(ToolUtils.getApiUrl(Api.checkScore), true , parmas, requestListener,
				RequestResult.ScoreList.class);
	}
	
	/**
	 * 每日签到
	 */
	public void dailyCheck(RequestMap parmas, RequestListener requestListener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.dailyCheck), true , parmas, requestListener,
				JSONData.class);
	}

	/**
	 * description:绑定手机号
	 */
	public void bindCellphone(RequestMap parmas, RequestListener requestListener) {
		// Every field needed for binding comes from the caller's map; the reply is parsed only as
		// JSONData.
		postWithoutBody(ToolUtils.getApiUrl(Api.bindCellphone), true , parmas,
				requestListener, JSONData.class);
	}
}
