package com.dalvinix.pair.model;

/**
 * What a new forum post is published under (the "publishProperty" extra of ForumTextInputActivity):
 * its source and source id, and the name of a user it mentions, if any.
 */
public class PublishProperty {
    private String source;
    private String sourceId;
    private String mentionName;

    public String getMentionName() {
        return mentionName;
    }

    public String getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }
}
