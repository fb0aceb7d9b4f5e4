// Stand-in for the Alibaba OSS Android SDK 1.x token generator (obfuscated name model.j): the app
// signs each request from its parts.
package com.alibaba.sdk.android.oss.model;

/**
 * Signs a request; the result is the request's Authorization header.
 */
public interface j {
    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
