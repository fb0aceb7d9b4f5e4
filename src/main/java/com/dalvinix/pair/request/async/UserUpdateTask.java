/*
 * Refreshes one user's profile. It takes the copy held in AppCache, requests the user with that
 * copy's mtime (or "0"), then either replaces the copy with the fresh user or, for a cached
 * response, copies relationship fields onto it. The result is saved in the object database and
 * also saved as the current user when it is the logged-in account. It is reported either as empty
 * messages with caller-chosen what values sent to a Handler, or by handing an XMessage to
 * MessageManager.
 */
package com.dalvinix.pair.request.async;

import android.os.Handler;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.request.api.UserRequest;

public class UserUpdateTask {

	private static final String TAG = UserUpdateTask.class.getSimpleName();

	private User mUser;
	private XMessage mMessage;
	private Handler mHandler;
	/**
	 * What values sent as empty messages for a full update, a partial (cached) update and a
	 * failure. These are used only by the Handler constructor.
	 */
	private int mUpdateWhat;
	private int mUpdatePartWhat;
	private int mUpdateFailWhat;

	private UserUpdateTask(Handler handler, int updateWhat, int updatePartWhat, int updateFailWhat) {
		mHandler = handler;
		mUpdateWhat = updateWhat;
		mUpdatePartWhat = updatePartWhat;
		mUpdateFailWhat = updateFailWhat;
	}

	private UserUpdateTask(XMessage msg) {
		mMessage = msg;
		Logger.debug(TAG, "update user by message");
	}

	public static UserUpdateTask newInstance(Handler handler, int updateWhat, int updatePartWhat, int updateFailWhat) {
		return new UserUpdateTask(handler, updateWhat, updatePartWhat, updateFailWhat);
	}

	public static UserUpdateTask newInstance(XMessage msg) {
		return new UserUpdateTask(msg);
	}

	private void updateFail() {
		if (mHandler != null) mHandler.sendEmptyMessage(mUpdateFailWhat);
		if (mMessage != null) Logger.error(TAG, "failed to update user by message");
	}

	public void update(String uid) {
		mUser = AppCache.instance().getUserById(uid);
		String updateTime = "0";
		// Only a user with full info sends its mtime. A missing or partial user sends "0", asking
		// for complete data.
		if (mUser != null && mUser.isFullInfo()) updateTime = mUser.getMtime();
		UserRequest.getInstance().getUserInfo(uid, updateTime, new RequestManager.RequestListener<UserList>() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onError(String msg, String error, int code) {
				updateFail();
			}

			@Override
			public void onSuccess(UserList result, String oriMsg, int errorCode, Class dataClass) {
				if (result.getCode() == 0 && result.getData().size() > 0 && AppCache.instance().isLogged()) {
					User user = result.getData().get(0);
					boolean isUseCache = result.isUseCache();
					if (!isUseCache) {
						mUser = user;
					} else if (isUseCache && user != null && mUser != null) {
						mUser.setFollowed(user.isFollowed());
						mUser.setRelationType(user.getRelationType());
						mUser.setRelationUser(user.getRelationUser());
						mUser.setBlocks(user.getBlocks());
						mUser.setFriend(user.isFriend());
					}
					if (mUser == null) {
						updateFail();
						return;
					}
					// For the logged-in account, the settings and face-covered flag always come
					// from the response user, even when the response was cached.
					if (AppCache.instance().isMe(mUser.getUid())) {
						mUser.setSetting(user.getSetting());
						mUser.setFaceCovered(user.getSetting().isFaceCovered());
						AppCache.instance().saveCurUser(mUser);
					}
					ObjectDBOperator.getInstance().putUser(mUser);
					// A cached response sends the partial-update what value, and a fresh one sends
					// the full-update value.
					if (mHandler != null) mHandler.sendEmptyMessage(isUseCache ? mUpdatePartWhat : mUpdateWhat);
					if (mMessage != null) MessageManager.getInstance().dowithMessage(mMessage);
				} else {
					// Reached for a non-zero code, empty data or a logged-out state; request
					// errors go through onError instead.
					updateFail();
				}
			}
		});
	}

}
