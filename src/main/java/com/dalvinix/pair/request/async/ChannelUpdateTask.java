/*
 * Fetches one channel from the server, stores it locally, and then reports to either a listener or
 * a pending message. update first reads the stored channel and then requests the channel. On
 * success it takes the server copy unless the response came from cache, saves it, calls the
 * listener, and hands the message to MessageManager. Failures go through updateFail, which calls
 * the listener or, for a message-built task, only logs. Each factory sets just one of listener or
 * message.
 */
package com.dalvinix.pair.request.async;

import com.android.http.RequestManager;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.util.Logger;

public class ChannelUpdateTask {
	private static final String TAG = ChannelUpdateTask.class.getSimpleName();
	private Channel mChannel;//频道帖子
	private XMessage mMessage;
	private ChannelUpdateListener mUpdateListener;

	private ChannelUpdateTask(XMessage message) {
		this.mMessage = message;
	}
	private ChannelUpdateTask(ChannelUpdateListener updateListener) {
		this.mUpdateListener = updateListener;
	}

	public static ChannelUpdateTask newInstance(XMessage message) {
		return new ChannelUpdateTask(message);
	}
	
	public static ChannelUpdateTask newInstance(ChannelUpdateListener updateListener) {
		return new ChannelUpdateTask(updateListener);
	}

	/**
	 * A task built from a message has no listener, so for it a failure only produces a log line.
	 */
	private void updateFail(String msg) {
		if (mUpdateListener != null) {
			mUpdateListener.onChannelUpdateFail(msg);
		} 
		if (mMessage != null) {
			Logger.logWithTag(TAG, "failed to update channel by message");
		}
	}
	
	/**
	 * Clearing the listener stops callbacks from a request still in flight, but the channel is
	 * still stored and any message is still handled.
	 */
	public void removeUpdateListener() {
		mUpdateListener = null;
	}

	public void update(String channelId) {
		
		// The channel is read before the request so that a cached response, which leaves mChannel
		// as it is, still has a channel to store and report.
		mChannel = ObjectDBOperator.getInstance()
				.getChannel(channelId);

		ChannelRequest.getInstance().getChannel(
				channelId, new RequestManager.RequestListener<ChannelList>() {

					@Override
					public void onSuccess(ChannelList response, String method,
							int requestType,
										  Class<ChannelList> cls) {
						// A null response, a nonzero code, empty data or a logged-out state all
						// count as failure, so a reply arriving after logout stores nothing.
						if (response == null
								|| response.getCode() != 0
								|| response.getData().size() <= 0
								|| !AppCache.instance()
										.isLogged()) {
							updateFail("获取主题信息失败");
							return;
						}
						Channel cha = response.getData().get(0);
						// a cached response keeps the locally stored channel
						if(!response.isUseCache()){
							mChannel = cha;
						}
						// This is null when the response was cached and no channel was stored
						// locally for this id.
						if (mChannel == null) {
							updateFail("获取主题信息失败");
							return;
						}
						ObjectDBOperator.getInstance().putChannel(mChannel);
						if (mUpdateListener != null) {
							mUpdateListener.onChannelUpdate(mChannel);
						}

						if (mMessage != null) {
							MessageManager.getInstance().dowithMessage(
									mMessage);
						}

					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String error, String method,
							int requestType) {
						updateFail(error);
					}
				});
	}

	public interface ChannelUpdateListener {
		void onChannelUpdate(Channel channel);

		void onChannelUpdateFail(String msg);
	}
}
