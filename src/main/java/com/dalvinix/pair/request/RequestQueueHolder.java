package com.dalvinix.pair.request;

import com.thin.downloadmanager.f;

public class RequestQueueHolder {
	
	private static f downloadManager;
	
	private static RequestQueueHolder instance =  null;

	public static RequestQueueHolder getInstance() {
		if (null == instance) {
			instance = new RequestQueueHolder();
		}
		return instance;
	}
	
	public f getDownloadManager() {
		if (null == downloadManager) {
			downloadManager = new f(4);
		}
		return downloadManager;
	}
}
