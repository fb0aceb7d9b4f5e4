/*
 * Holds one moment being published: text, gps, city code, channel id and image list, plus upload
 * progress, state and an upload path. fillRequestMap writes the five content fields into a
 * RequestMap under their own names, and parseRequestMap reads them back from the same keys, so a
 * stored request can rebuild the object.
 */
package com.dalvinix.pair.model;

import com.android.http.RequestMap;

public class MomentPublishProperty {
    /**
     * Values for state, compared as plain ints; a new object starts at 0, which matches none of
     * them.
     */
    public static final int WAIT = 200977;
    public static final int COMPLETE = 135441;
    public static final int FAILURE = 69905;

    private String channelId;
    private String images;
    private String text;
    private String gps;
    private String cityCode;
    private int progress;
    private int state;
    private String uploadPath;

    /**
     * progress, state and uploadPath are not written, so a round trip through fillRequestMap and
     * parseRequestMap leaves them unchanged on the target.
     */
    public void fillRequestMap(RequestMap params) {
        params.put("text", this.text);
        params.put("gps", this.gps);
        params.put("cityCode", this.cityCode);
        params.put("channelId", this.channelId);
        params.put("images", this.images);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getGps() {
        return gps;
    }

    public String getImages() {
        return images;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void parseRequestMap(RequestMap params) {
        this.text = params.get("text");
        this.gps = params.get("gps");
        this.cityCode = params.get("cityCode");
        this.channelId = params.get("channelId");
        this.images = params.get("images");
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }
}
