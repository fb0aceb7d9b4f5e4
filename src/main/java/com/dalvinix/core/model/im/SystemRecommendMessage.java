package com.dalvinix.core.model.im;

/**
 * 
 * 好友推荐消息<br>
 * Adds nothing beyond the base extras.
 */
public class SystemRecommendMessage extends SystemMessage {

    public SystemRecommendMessage() {
        super();
        setMessageContentType(MessageContentType.RECOMMEND);
    }

}
