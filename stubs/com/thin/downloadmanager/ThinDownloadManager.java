// Stand-in for ThinDownloadManager (com.thin.downloadmanager.ThinDownloadManager): downloads over
// HttpURLConnection on a small thread pool, higher priority first, and reports on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download queue. The destination's folders are made when missing; a failed or cancelled download
 * leaves no partial file behind.
 */
public class ThinDownloadManager {
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger order = new AtomicInteger();
    private final Set<DownloadRequest> pending = Collections.synchronizedSet(new HashSet<DownloadRequest>());

    public ThinDownloadManager(int threadPoolSize) {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public int add(DownloadRequest request) {
        // Only a missing source or destination is rejected here. The library also refuses a source
        // whose scheme is not http or https, whereas here such a source gets past this check and
        // fails later with code -1.
        if (request.uri == null || request.destinationUri == null) {
            throw new IllegalArgumentException("download needs a source and a destination");
        }
        request.id = ids.incrementAndGet();
        pending.add(request);
        executor.execute(new Task(request, order.incrementAndGet()));
        return request.id;
    }

    /** Drops queued downloads and stops running ones; their listeners hear nothing more. */
    public void cancelAll() {
        synchronized (pending) {
            for (DownloadRequest request : pending) {
                request.cancelled = true;
            }
            pending.clear();
        }
    }

    private class Task implements Runnable, Comparable<Task> {
        private final DownloadRequest request;
        private final int seq;

        Task(DownloadRequest request, int seq) {
            this.request = request;
            this.seq = seq;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.ordinal() - request.priority.ordinal();
            return byPriority != 0 ? byPriority : seq - other.seq;
        }

        @Override
        public void run() {
            if (request.cancelled) {
                return;
            }
            File file = new File(request.destinationUri.getPath());
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    // The raw HTTP status is reported as errorCode, not one of the library's own
                    // error-code constants.
                    failed(code, "HTTP " + code, file);
                    return;
                }
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                // An unknown length (-1) still downloads here and reports progress as -1. The
                // library instead fails such a download with its size-unknown error.
                long total = conn.getContentLength();
                long done = 0;
                int lastPercent = -1;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (request.cancelled) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            progress(total, done, percent);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (request.cancelled) {
                    file.delete();
                    return;
                }
                completed();
            } catch (Exception e) {
                failed(-1, String.valueOf(e.getMessage()), file);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                pending.remove(request);
            }
        }

        private void progress(final long total, final long done, final int percent) {
            final DownloadStatusListener listener = request.listener;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(request.id, total, done, percent);
                    }
                });
            }
        }

        private void completed() {
            final DownloadStatusListener listener = request.listener;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete(request.id);
                    }
                });
            }
        }

        private void failed(final int code, final String message, File file) {
            file.delete();
            final DownloadStatusListener listener = request.listener;
            if (listener != null && !request.cancelled) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(request.id, code, message);
                    }
                });
            }
        }
    }
}
