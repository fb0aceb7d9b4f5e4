// Stand-in for the Alibaba OSS Android SDK 1.x file object (obfuscated name storage.d): uploads a
// local file with an HTTP PUT to <base>oss/<objectKey> on this machine's API stand-in (base = the
// system property pair.api.url, as for the app's API), signed by the app's token generator, and
// reports progress and the outcome as the real client does.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.a.h;
import com.alibaba.sdk.android.oss.a_2;
import com.alibaba.sdk.android.oss.b_2;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.j;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An object of a bucket, uploaded from a local file.
 */
public class d {
    private final c mBucket;
    private final String mObjectKey;
    private File mFile;
    private String mContentType;

    public d(c bucket, String objectKey) {
        mBucket = bucket;
        mObjectKey = objectKey;
    }

    /** The local file to upload and its content type. */
    public void a(String path, String contentType) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        mFile = file;
        mContentType = contentType;
    }

    /** Uploads now, on the calling thread. */
    public void h() throws OSSException {
        put(null);
    }

    /** Uploads in the background; the callback hears progress and the outcome on that thread. */
    public void a(final h callback) {
        com.alibaba.sdk.android.oss.c.a().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    put(callback);
                } catch (OSSException e) {
                    callback.onFailure(mObjectKey, e);
                    return;
                }
                callback.onSuccess(mObjectKey);
            }
        });
    }

    private void put(h callback) throws OSSException {
        b_2 service = com.alibaba.sdk.android.oss.c.a();
        HttpURLConnection connection = null;
        try {
            // The bucket name is left out of the URL here; only the object key is appended to
            // a_2.endpoint(). The OSS SDK instead addresses the bucket itself, naming it in the
            // request's host.
            connection = (HttpURLConnection) new URL(a_2.endpoint() + mObjectKey).openConnection();
            connection.setConnectTimeout(service.getConfiguration().getConnectTimeout());
            connection.setReadTimeout(service.getConfiguration().getSocketTimeout());
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            int total = (int) mFile.length();
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", mContentType);
            String ossHeaders = "";
            AccessControlList acl = mBucket.getAcl() != null ? mBucket.getAcl() : a_2.defaultAcl();
            if (acl == AccessControlList.PUBLIC_READ) {
                ossHeaders = "x-oss-object-acl:public-read\n";
                connection.setRequestProperty("x-oss-object-acl", "public-read");
            }
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date(a_2.now()));
            connection.setRequestProperty("Date", date);
            j signer = service.getTokenGenerator();
            if (signer != null) {
                connection.setRequestProperty("Authorization", signer.generateToken("PUT", "", mContentType, date,
                        ossHeaders, "/" + mBucket.getName() + "/" + mObjectKey));
            }

            InputStream in = new FileInputStream(mFile);
            try {
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                int sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (callback != null) {
                        callback.onProgress(mObjectKey, sent, total);
                    }
                }
                out.close();
            } finally {
                in.close();
            }

            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                InputStream error = connection.getErrorStream();
                throw new OSSException(mBucket.getName(), mObjectKey, new com.alibaba.sdk.android.oss.model.d(status,
                        connection.getResponseMessage(), readAll(error), connection.getHeaderField("x-oss-request-id")));
            }
            readAll(connection.getInputStream());
        } catch (IOException e) {
            throw new OSSException(mBucket.getName(), mObjectKey, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return bytes.toByteArray();
    }
}
