/*
 * Fetches one group by id from the server, saves the first returned group in the local object
 * database and reports back to whoever built the task. A task is built either around an XMessage,
 * which is handed to MessageManager once the group is saved, or around a TaskHandler, which gets
 * postFail on a request error or postResult with the response code and group. The request
 * callbacks read and write this instance's fields, so each task carries its own message or handler
 * through the async call.
 */
package com.dalvinix.pair.request.async;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Group;
import com.dalvinix.core.model.common.GroupList;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.request.api.UserRequest;

public class GroupUpdateTask {

	private static final String TAG = GroupUpdateTask.class.getSimpleName();

	private Group mGroup;
	private XMessage mMessage;
	private TaskHandler<Group> mHandler;

	private GroupUpdateTask(XMessage msg) {
		mMessage = msg;
	}

	private GroupUpdateTask(TaskHandler<Group> handler) {
		mHandler = handler;
	}

	public static GroupUpdateTask newInstance(XMessage message) {
		return new GroupUpdateTask(message);
	}

	public static GroupUpdateTask newInstance(TaskHandler<Group> handler) {
		return new GroupUpdateTask(handler);
	}

	public void update(String groupId) {
		UserRequest.getInstance().updateGroup(groupId, new RequestManager.RequestListener<GroupList>() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String exceptionMsg, int errorType) {
				if (mHandler != null) mHandler.postFail(errorMsg);
				if (mMessage != null) Logger.error(TAG, "failed to update group by message");
			}

			@Override
			public void onSuccess(GroupList result, String oriMsg, int errorCode, Class<GroupList> dataClass) {
				// The group is saved only for code 0 with at least one item while a user is logged
				// in; otherwise nothing is saved, but the handler below is still told.
				if (result != null && result.getCode() == 0 && result.getData().size() > 0 && AppCache.instance().isLogged()) {
					mGroup = result.getData().get(0);
					if (mGroup != null) {
						ObjectDBOperator.getInstance().putGroup(mGroup);
						if (mMessage != null) MessageManager.getInstance().dowithMessage(mMessage);
					}
				}
				// This runs on every success callback, whether or not a group was saved. A null
				// result reports code -1, and mGroup is null unless this or an earlier update on
				// the same task stored one.
				if (mHandler != null) mHandler.postResult(result != null ? result.getCode() : -1, mGroup);
			}
		});
	}

}
