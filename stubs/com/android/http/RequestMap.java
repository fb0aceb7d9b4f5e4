// Stand-in for com.android.http.RequestMap (a Volley wrapper): string request parameters, Parcelable so screens can pass them on.
package com.android.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求参数表: GET 时拼进路径, POST 时作为表单体. null 值不保存.
 */
public class RequestMap implements Parcelable {

    private final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();

    public RequestMap() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public String get(String key) {
        return urlParams.get(key);
    }

    public void remove(String key) {
        urlParams.remove(key);
    }

    public int size() {
        return urlParams.size();
    }

    public Set<String> keySet() {
        return urlParams.keySet();
    }

    public ConcurrentHashMap<String, String> getUrlConcurrentHashMap() {
        return urlParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(urlParams.size());
        for (String key : urlParams.keySet()) {
            dest.writeString(key);
            dest.writeString(urlParams.get(key));
        }
    }

    public static final Creator<RequestMap> CREATOR = new Creator<RequestMap>() {
        @Override
        public RequestMap createFromParcel(Parcel source) {
            RequestMap map = new RequestMap();
            for (int i = source.readInt(); i > 0; i--) {
                map.put(source.readString(), source.readString());
            }
            return map;
        }

        @Override
        public RequestMap[] newArray(int size) {
            return new RequestMap[size];
        }
    };
}
