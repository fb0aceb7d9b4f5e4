// Stand-in for ThinDownloadManager (com.thin.downloadmanager.DownloadStatusListener): what a
// download reports, on the main thread.
package com.thin.downloadmanager;

/**
 * Download progress and outcome.
 */
public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    /** errorCode: the HTTP status, or -1 when the transfer itself failed */
    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
