/*
 * Holds the fields of an OAuth token or user-info reply and flattens them to a Parcel so the
 * object can travel in an Intent; CREATOR rebuilds it through the protected Parcel constructor. A
 * no-argument instance has errcode 0, expires_in 0 and null strings.
 */
package com.dalvinix.pair.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of the WeChat OAuth API (access_token, refresh, auth check and userinfo). errcode is 0 on
 * success; the field names are WeChat's JSON keys. Parcelable so that a WeChat login can hand it
 * to PerfectActivity ("thirdLogin").
 */
public class WXUser implements Parcelable {
    private int errcode;
    private String access_token;
    private long expires_in;
    private String refresh_token;
    private String openid;
    private String unionid;
    private String nickname;

    public WXUser() {
    }

    protected WXUser(Parcel in) {
        // Reads must follow writeToParcel exactly in order and type: errcode, token, expiry,
        // refresh token, openid, unionid, nickname; a field added to one must be added to the
        // other at the same position.
        errcode = in.readInt();
        access_token = in.readString();
        expires_in = in.readLong();
        refresh_token = in.readString();
        openid = in.readString();
        unionid = in.readString();
        nickname = in.readString();
    }

    public static final Creator<WXUser> CREATOR = new Creator<WXUser>() {
        @Override
        public WXUser createFromParcel(Parcel in) {
            return new WXUser(in);
        }

        @Override
        public WXUser[] newArray(int size) {
            return new WXUser[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errcode);
        dest.writeString(access_token);
        dest.writeLong(expires_in);
        dest.writeString(refresh_token);
        dest.writeString(openid);
        dest.writeString(unionid);
        dest.writeString(nickname);
    }

    public String getAccess_token() {
        return access_token;
    }

    public int getErrcode() {
        return errcode;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getUnionid() {
        return unionid;
    }

    /**
     * Only the access token and its lifetime have setters; the other fields are assigned in this
     * class only by the Parcel constructor.
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }
}
