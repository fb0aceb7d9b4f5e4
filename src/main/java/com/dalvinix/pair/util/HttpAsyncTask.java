/*
 * Adapts a raw AsyncTask to a BackgroundTask callback. Each lifecycle hook converts its Object
 * arguments to Bundle, String or Integer and forwards them to the matching callback method, so
 * callback must be non-null whenever a hook runs.
 */
package com.dalvinix.pair.util;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Arrays;

public class HttpAsyncTask extends AsyncTask {
	private BackgroundTask callback;
	private boolean enabled;

	protected String runInBackground(Bundle... bundles) {
		return this.callback.doInBackground(bundles);
	}

	protected void deliverResult(String result) {
		if (!isEnabled()) {
		}
		this.callback.onPostExecute(result);
	}

	protected void deliverProgress(Integer... values) {
		this.callback.onProgressUpdate(values);
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return runInBackground(Arrays.copyOf(objects, objects.length, Bundle[].class));
	}

	@Override
	protected void onCancelled() {
		// When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the
		// callback gets cancel rather than a result.
		this.callback.cancel();
	}

	@Override
	protected void onPostExecute(Object str) {
		deliverResult((String) str);
	}

	@Override
	protected void onPreExecute() {
		if (isEnabled()) {
		}
		this.callback.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		deliverProgress((Integer[]) values);
	}
}
