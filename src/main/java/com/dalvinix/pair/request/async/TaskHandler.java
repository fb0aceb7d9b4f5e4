package com.dalvinix.pair.request.async;

import android.os.Handler;

/**
 * Delivers task results on the thread of this handler's Looper; subclasses override handFail and
 * handResult.
 */
public class TaskHandler<T> extends Handler {

	TaskHandler<T>.FailRunnable failRunnable;
	TaskHandler<T>.ResultRunnable resultRunnable;

	public void handFail(String errorMsg) {

	}

	public void handResult(int errorCode, T result) {

	}

	public final void postFail(String errorMsg) {
		// A new runnable is made for each post, so every post delivers its own arguments
		// even when several are queued before the first runs.
		failRunnable = new FailRunnable(errorMsg);
		post(failRunnable);
	}

	public final void postResult(int errorCode, T result) {
		resultRunnable = new ResultRunnable(errorCode, result);
		post(resultRunnable);
	}

	class FailRunnable implements Runnable {
		String msg;

		public FailRunnable(String msg) {
			this.msg = msg;
		}

		public void init(String msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			handFail(msg);
		}
	}

	class ResultRunnable implements Runnable {
		int code;
		T t;

		public ResultRunnable(int code, T t) {
			this.code = code;
			this.t = t;
		}

		public void init(int code, T t) {
			this.code = code;
			this.t = t;
		}

		@Override
		public void run() {
			handResult(code, t);
		}
	}

}
