/*
 * Upload callback base with empty progress, complete and failure hooks, so subclasses override
 * only those they need.
 */
package com.dalvinix.pair.request.async;

public class ProcessUploadListener<T> {
	
	public void progress(String path, int progress, int total) {
		
	}
	
	public void complete(T t) {
		
	}
	
	public void failure(String error) {
		
	}

}
