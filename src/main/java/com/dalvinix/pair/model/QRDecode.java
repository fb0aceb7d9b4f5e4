/*
 * Holds the fields read from a decoded QR code and answers which of two actions the option field
 * selects; every value is stored as given, without checks.
 */
package com.dalvinix.pair.model;

public class QRDecode {

    private String option;
    private String sourceId;
    private String url;
    private String source;
    private String channelId;
    public String getOption() {
        return option;
    }
    public String getSourceId() {
        return sourceId;
    }
    public String getUrl() {
        return url;
    }
    public String getSource() {
        return source;
    }
    public String getChannelId() {
        return channelId;
    }
    public void setOption(String option) {
        this.option = option;
    }
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
    /**
     * The literal sits on the left of equals, so a null option yields false instead of throwing;
     * any option other than the two literals makes both checks false.
     */
    public boolean isOpenActivity(){
        if("openActivity".equals(option))
            return true;
        else
            return false;
    }
    /**
     * Example: option "openWebview" makes this true and isOpenActivity false.
     */
    public boolean isOpenWebview(){
        if("openWebview".equals(option))
            return true;
        else
            return false;
    }
}
