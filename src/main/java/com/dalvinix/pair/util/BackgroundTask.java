/*
 * Callback contract for a unit of work: subclasses must implement doInBackground, taking Bundles
 * and returning a String; every other hook does nothing by default.
 */
package com.dalvinix.pair.util;

import android.os.Bundle;

/**
 * 类似AsyncTask的后台任务
 */
public abstract class BackgroundTask {
	/**
	 * 后台任务
	 */
	public abstract String doInBackground(Bundle... params);

	/**
	 * 后台任务后的操作
	 * 
	 * @param result
	 */
	public void onPostExecute(String result) {
	}

	/**
	 * 后台任务前的操作
	 */
	public void onPreExecute() {
	}

	public void onProgressUpdate(Integer... values) {
	}

	/**
	 * 取消后台任务
	 */
	public void cancel() {

	}
}
