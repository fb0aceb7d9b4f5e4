/*
 * Fetches one potluck by id from the server, saves the first returned potluck in the local object
 * database and reports back to whoever built the task. A task is built either around an XMessage,
 * which is handed to MessageManager once the potluck is saved, or around a TaskHandler, which gets
 * postFail on a request error or postResult with the response code and potluck. The request
 * callbacks share this instance's fields, so each task carries its own message or handler through
 * the async call.
 */
package com.dalvinix.pair.request.async;

import com.android.http.RequestManager;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.model.pair.Potluck;
import com.dalvinix.core.model.pair.PotluckList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.request.api.PotluckRequest;

public class PotluckUpdateTask {

	private static final String TAG = PotluckUpdateTask.class.getSimpleName();

	private Potluck mPotluck;
	private XMessage mMessage;
	private TaskHandler<Potluck> mHandler;

	private PotluckUpdateTask(XMessage msg) {
		mMessage = msg;
	}

	private PotluckUpdateTask(TaskHandler<Potluck> handler) {
		mHandler = handler;
	}

	public static PotluckUpdateTask newInstance(XMessage message) {
		return new PotluckUpdateTask(message);
	}

	public static PotluckUpdateTask newInstance(TaskHandler<Potluck> handler) {
		return new PotluckUpdateTask(handler);
	}

	public void update(String potluckId) {
		PotluckRequest.getInstance().getPotluck(potluckId, new RequestManager.RequestListener<PotluckList>() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String exceptionMsg, int errorType) {
				if (mHandler != null) mHandler.postFail(errorMsg);
				if (mMessage != null) Logger.error(TAG, "failed to update potluck by message");
			}

			@Override
			public void onSuccess(PotluckList result, String oriMsg, int errorCode, Class<PotluckList> dataClass) {
				// The potluck is saved only for code 0 with at least one item while a user is
				// logged in; otherwise the handler is still told, with whatever mPotluck holds.
				if (result != null && result.getCode() == 0 && result.getData().size() > 0 && AppCache.instance().isLogged()) {
					mPotluck = result.getData().get(0);
					if (mPotluck != null) {
						ObjectDBOperator.getInstance().putPotluck(mPotluck);
						// The message is processed only after the potluck has been saved.
						if (mMessage != null) MessageManager.getInstance().dowithMessage(mMessage);
					}
				}
				// A null result reports code -1. mPotluck stays null unless this or an earlier
				// update on the same task stored one.
				if (mHandler != null) mHandler.postResult(result != null ? result.getCode() : -1, mPotluck);
			}
		});
	}

}
