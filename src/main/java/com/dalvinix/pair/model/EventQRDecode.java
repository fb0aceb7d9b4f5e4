/*
 * Holds a decoded QR result: an option string plus a source, source id and url. The two is-methods
 * compare option against fixed strings so callers can branch on the action to take.
 */
package com.dalvinix.pair.model;

public class EventQRDecode {

    private String option;
    private String source;
    private String sourceId;
    private String url;

    public String getOption() {
        return option;
    }

    public String getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The constant-first equals gives false rather than throwing when option is null, and at most
     * one of the two checks can be true.
     */
    public boolean isOpenActivity() {
        return "openActivity".equals(option);
    }

    public boolean isOpenWebview() {
        return "openWebview".equals(option);
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
