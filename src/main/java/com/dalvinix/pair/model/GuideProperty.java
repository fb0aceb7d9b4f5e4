/*
 * Keeps one-time guide and tip flags behind static accessors that read from and write back to
 * AppCache. Each getter loads the cached GuideProperty or, when none is cached, a fresh object
 * whose flags are all false. Each setter loads the same way, changes one flag, and stores the
 * whole object back, so the other flags keep their cached values.
 */
package com.dalvinix.pair.model;

import com.dalvinix.pair.AppCache;

public class GuideProperty {
    /**
     * Private flags reached only through the static accessors; a new object starts with all of
     * them false.
     */
    private boolean forumRecorderTips;
    private boolean bindWeChatTips;
    private boolean noContact;
    private boolean publish;
    private boolean matchGuide;
    private boolean apply;
    private boolean wantTo;
    private boolean mainRecorderTips;
    private boolean walkGuide;
    private boolean fastLevelUpFirst;
    private boolean eventMatchGuide;
    private boolean chatFriendFirst;

    /**
     * Never returns null; a missing cache entry yields a new default object, and that object is
     * not stored until some setter calls update.
     */
    private static GuideProperty instance() {
        GuideProperty guide = AppCache.instance().getGuideProperty();
        if (guide == null) {
            guide = new GuideProperty();
        }
        return guide;
    }

    /**
     * Returns false when nothing is cached, as does every getter below.
     */
    public static boolean isApply() {
        return instance().apply;
    }

    public static boolean isBindWeChatTips() {
        return instance().bindWeChatTips;
    }

    public static boolean isChatFriendFirst() {
        return instance().chatFriendFirst;
    }

    public static boolean isEventMatchGuide() {
        return instance().eventMatchGuide;
    }

    public static boolean isFastLevelUpFirst() {
        return instance().fastLevelUpFirst;
    }

    public static boolean isForumRecorderTips() {
        return instance().forumRecorderTips;
    }

    public static boolean isMainRecorderTips() {
        return instance().mainRecorderTips;
    }

    public static boolean isMatchGuide() {
        return instance().matchGuide;
    }

    public static boolean isNoContact() {
        return instance().noContact;
    }

    public static boolean isPublish() {
        return instance().publish;
    }

    public static boolean isWalkGuide() {
        return instance().walkGuide;
    }

    public static boolean isWantTo() {
        return instance().wantTo;
    }

    /**
     * Fetches the current object, changes only apply, and writes the whole object back; on an
     * empty cache the first call stores a default object with just this flag set.
     */
    public static void setApply(boolean apply) {
        GuideProperty temp = instance();
        temp.apply = apply;
        update(temp);
    }

    public static void setBindWeChatTips(boolean bindWeChatTips) {
        GuideProperty temp = instance();
        temp.bindWeChatTips = bindWeChatTips;
        update(temp);
    }

    public static void setChatFriendFirst(boolean chatFriendFirst) {
        GuideProperty temp = instance();
        temp.chatFriendFirst = chatFriendFirst;
        update(temp);
    }

    public static void setEventMatchGuide(boolean eventMatchGuide) {
        GuideProperty temp = instance();
        temp.eventMatchGuide = eventMatchGuide;
        update(temp);

    }

    public static void setFastLevelUpFirst(boolean fastLevelUpFirst) {
        GuideProperty temp = instance();
        temp.fastLevelUpFirst = fastLevelUpFirst;
        update(temp);
    }

    public static void setForumRecorderTips(boolean forumRecorderTips) {
        GuideProperty temp = instance();
        temp.forumRecorderTips = forumRecorderTips;
        update(temp);
    }

    public static void setMainRecorderTips(boolean mainRecorderTips) {
        GuideProperty temp = instance();
        temp.mainRecorderTips = mainRecorderTips;
        update(temp);
    }

    public static void setMatchGuide(boolean matchGuide) {
        GuideProperty temp = instance();
        temp.matchGuide = matchGuide;
        update(temp);
    }

    public static void setNoContact(boolean noContact) {
        GuideProperty temp = instance();
        temp.noContact = noContact;
        update(temp);
    }

    public static void setPublish(boolean publish) {
        GuideProperty temp = instance();
        temp.publish = publish;
        update(temp);
    }

    public static void setWalkGuide(boolean walkGuide) {
        GuideProperty temp = instance();
        temp.walkGuide = walkGuide;
        update(temp);
    }

    public static void setWantTo(boolean wantTo) {
        GuideProperty temp = instance();
        temp.wantTo = wantTo;
        update(temp);
    }

    /**
     * Single write point to AppCache; every setter goes through it, so changing how the object is
     * stored here covers them all.
     */
    private static void update(GuideProperty guideProperty) {
        AppCache.instance().setGuideProperty(guideProperty);
    }
}
