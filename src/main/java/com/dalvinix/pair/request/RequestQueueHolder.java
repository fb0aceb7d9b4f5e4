/*
 * Lazily creates one shared holder and one shared ThinDownloadManager. The manager is built on the
 * first getDownloadManager call with 4 as its constructor argument and is reused after that.
 */
package com.dalvinix.pair.request;

import com.thin.downloadmanager.ThinDownloadManager;

public class RequestQueueHolder {
	
	private static ThinDownloadManager downloadManager;
	
	private static RequestQueueHolder instance =  null;

	public static RequestQueueHolder getInstance() {
		if (null == instance) {
			instance = new RequestQueueHolder();
		}
		return instance;
	}
	
	public ThinDownloadManager getDownloadManager() {
		if (null == downloadManager) {
			downloadManager = new ThinDownloadManager(4);
		}
		return downloadManager;
	}
}
