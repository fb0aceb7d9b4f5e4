/*
 * Refreshes one moment by loading the stored copy, requesting the moment from the server, then
 * deciding which copy to keep, save and report. A task is built either with a
 * MomentUpdateListener, which gets update, failure or delete callbacks, or with an XMessage, which
 * is handed to MessageManager after the moment is saved. Calling removeUpdateListener before the
 * response arrives stops all listener callbacks, while the save still happens.
 */
package com.dalvinix.pair.request.async;

import com.android.http.RequestManager;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.request.api.MomentRequest;

public class MomentUpdateTask {

	private static final String TAG = MomentUpdateTask.class.getSimpleName();

	private Moment mMoment;
	private XMessage mMessage;
	private MomentUpdateListener mUpdateListener;

	private MomentUpdateTask(MomentUpdateListener updateListener) {
		mUpdateListener = updateListener;
	}

	private MomentUpdateTask(final XMessage message) {
		mMessage = message;
	}

	public static MomentUpdateTask newInstance(MomentUpdateListener updateListener) {
		return new MomentUpdateTask(updateListener);
	}

	public static MomentUpdateTask newInstance(final XMessage message) {
		return new MomentUpdateTask(message);
	}

	/**
	 * Shared failure path for request errors, unusable responses and a missing moment. The
	 * listener and the message are handled independently.
	 */
	private void updateFail(String errorMsg) {
		if (mUpdateListener != null) mUpdateListener.onMomentUpdateFail(errorMsg);
		if (mMessage != null) Logger.error(TAG, "failed to update moment by message");
	}

	public void removeUpdateListener() {
		mUpdateListener = null;
	}

	public void update(String momendId) {
		// The stored copy is read before the request so that a cached response can fall back to
		// it.
		mMoment = ObjectDBOperator.getInstance().getMoment(momendId);
		MomentRequest.getInstance().getMoment(momendId, new RequestManager.RequestListener<MomentList>() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String exceptionMsg, int errorType) {
				updateFail(errorMsg);
			}

			@Override
			public void onSuccess(MomentList result, String oriMsg, int errorCode,
					Class<MomentList> dataClass) {
				if (result != null && result.getCode() == 0 && result.getData().size() > 0 && AppCache.instance().isLogged()) {
					final Moment moment = result.getData().get(0);
					// A cached response keeps the stored copy loaded above and ignores the
					// returned item, while a fresh response replaces it.
					if (!result.isUseCache()) mMoment = moment;
					// mMoment is null here either when the fresh item was null or when the
					// response was cached and nothing was stored locally.
					if (mMoment == null) {
						updateFail("获取动态信息失败");
						return;
					}
					ObjectDBOperator.getInstance().putMoment(mMoment);
					if (mUpdateListener != null) mUpdateListener.onMomentUpdate(mMoment);
					if (mMessage != null) MessageManager.getInstance().dowithMessage(mMessage);
				} else if (result != null && result.getCode() == 1) {
					if (mUpdateListener != null) mUpdateListener.onMomentDelete();
				} else {
					updateFail("获取动态信息失败");
				}
			}
		});
	}

	public static interface MomentUpdateListener {
		void onMomentUpdate(Moment moment);

		void onMomentUpdateFail(String errorMsg);

		void onMomentDelete();
	}

}
