/*
 * Holds one forum together with its group type, an optional HisMessageInfo and a time value.
 * Instances sort newest first by that time, and the constructors leave the time at zero until
 * setTime is called.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.Forum;

public class ForumGroup implements Comparable<ForumGroup> {
    private GroupType type;
    private Forum forum;
    private HisMessageInfo hisMessageInfo;
    private long time;

    public ForumGroup() {
    }

    public ForumGroup(Forum forum, GroupType type) {
        this.forum = forum;
        this.type = type;
    }

    /**
     * Reverses the natural order of time so that a sort puts the larger time first: with times 9
     * and 5, the group at 9 comes before the group at 5. Equal times compare as 0.
     */
    @Override
    public int compareTo(ForumGroup forumGroup) {
        if (this.time < forumGroup.time) {
            return 1;
        } else if (this.time > forumGroup.time) {
            return -1;
        }
        return 0;
    }

    public Forum getForum() {
        return forum;
    }

    public HisMessageInfo getHisMessageInfo() {
        return hisMessageInfo;
    }

    public long getTime() {
        return time;
    }

    public GroupType getType() {
        return type;
    }

    public void setForum(Forum forum) {
        this.forum = forum;
    }

    public void setHisMessageInfo(HisMessageInfo hisMessageInfo) {
        this.hisMessageInfo = hisMessageInfo;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(GroupType type) {
        this.type = type;
    }
}
