// Stand-in for the Alibaba OSS Android SDK 1.x tool kit (obfuscated name b.b): the OSS request
// signature "OSS <AccessKeyId>:<base64(HMAC-SHA1(secret, content))>".
package com.alibaba.sdk.android.oss.b;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing.
 */
public class b {

    public static String a(String accessKeyId, String accessKeySecret, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            Charset utf8 = Charset.forName("UTF-8");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(utf8), "HmacSHA1"));
            byte[] signature = mac.doFinal(content.getBytes(utf8));
            return "OSS " + accessKeyId + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA1 unavailable", e);
        }
    }
}
