/*
 * Holds one forum's data as a mutable bean extending CacheModel. Nearly every field is a plain
 * getter/setter pair with no checks. Only getMtimeValue and getSpeechDuration derive a value from
 * the stored fields. The sole constructor takes a ChatGroup, so each instance starts from one and
 * is then filled in through the setters.
 */
package com.dalvinix.core.model.common;

import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Forum extends CacheModel
{
    /**
     * Most string fields start as "0" rather than null or empty, so an unset field reads back as
     * "0", and getMtimeValue parses the default as 0.
     */
    private String id = "0", slogan = "0", wishId = "0",
                    deadline = "0";
    /**
     * Starts as an empty list. getMembers hands out this same list, so adding to the returned list
     * changes this Forum.
     */
    private List<User> members = new ArrayList<User>();
    /**
     * Starts as a fresh User, so getUser returns a non-null object until setUser is given null.
     */
    private User user = new User();
    /**
     * Counts are stored as given and are not derived from the sizes of members or applyMembers.
     * Nothing here keeps them in step.
     */
    private int memberCount = 0, applyCount = 0;
    private String gatherTime = "0";
    private String gatherPlace = "0";
    private int permission = 0, limit = 0;
    private String gps = "0";
    private int joinStatus = 0;
    private ForumSetting setting = new ForumSetting();
    private String distance = "0";
    /**
     * Boxed Long starting at 0L. setJoinTime accepts null, after which getJoinTime returns null
     * and unboxing it throws NullPointerException.
     */
    private Long joinTime = 0L;
    private boolean isDel = false, isFull = false;
    private String mtime = "0", ctime = "0";
    private boolean isJoin = false;
    private int timeId = 0;
    private String visible = "0", speech = "0", speechDuration = "0";
    /**
     * wishtype alone defaults to "1"; the other strings on this declaration start as "0".
     */
    private String wishtype = "1", tags = "0", title = "0", pictype = "0",
                    wishpic = "0", source = "0", sourceId = "0",
                    avatar = "0";
    /**
     * Handled like members: it starts empty, and getApplyMembers returns the stored list itself,
     * not a copy.
     */
    private List<User> applyMembers = new ArrayList<User>();

    /**
     * Not initialised explicitly, so each starts at the int default of 0, the same as the counts
     * above.
     */
    private int readCount, pushTo, pushCount, pushRange, isRelated;

    /**
     * Copies only the group id (as id) and the title (as slogan) from the chat group; every other
     * field keeps its default.
     */
    public Forum(ChatGroup g)
    {
        this.id = g.getGroupId();
        this.slogan = g.getTitle();
    }

    public int getApplyCount()
    {
        return applyCount;
    }

    public List<User> getApplyMembers()
    {
        return applyMembers;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public String getCtime()
    {
        return ctime;
    }

    public String getDeadline()
    {
        return deadline;
    }

    public String getDistance()
    {
        return distance;
    }

    public String getGatherPlace()
    {
        return gatherPlace;
    }

    public String getGatherTime()
    {
        return gatherTime;
    }

    public String getGps()
    {
        return gps;
    }

    public String getId()
    {
        return id;
    }

    public int getIsRelated()
    {
        return isRelated;
    }

    public int getJoinStatus()
    {
        return joinStatus;
    }

    public Long getJoinTime()
    {
        return joinTime;
    }

    public int getLimit()
    {
        return limit;
    }

    public int getMemberCount()
    {
        return memberCount;
    }

    public List<User> getMembers()
    {
        return members;
    }

    public String getMtime()
    {
        return mtime;
    }

    /**
     * Parses mtime as a decimal long on every call. The default "0" gives 0 and "1500" gives 1500.
     * Null, an empty string or a non-numeric value throws NumberFormatException.
     */
    public long getMtimeValue()
    {
        return Long.parseLong(mtime);
    }

    public int getPermission()
    {
        return permission;
    }

    public String getPictype()
    {
        return pictype;
    }

    public int getPushCount()
    {
        return pushCount;
    }

    public int getPushRange()
    {
        return pushRange;
    }

    public int getPushTo()
    {
        return pushTo;
    }

    public int getReadCount()
    {
        return readCount;
    }

    public ForumSetting getSetting()
    {
        return setting;
    }

    public String getSlogan()
    {
        return slogan;
    }

    public String getSource()
    {
        return source;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public String getSpeech()
    {
        return speech;
    }

    public String getSpeechDuration()
    {
        // When Utils.isEmpty reports speech empty, the stored duration is returned unchanged.
        // Otherwise a duration of "0" is reported as "1", so a forum with speech never reports
        // "0". For example, speech set with duration "0" gives "1", and duration "12" gives "12".
        // A null speechDuration with non-empty speech throws NullPointerException at equals.
        return Utils.isEmpty(getSpeech()) ? speechDuration : speechDuration
            .equals("0") ? "1" : speechDuration;
    }

    public String getTags()
    {
        return tags;
    }

    public int getTimeId()
    {
        return timeId;
    }

    public String getTitle()
    {
        return title;
    }

    public User getUser()
    {
        return user;
    }

    public String getVisible()
    {
        return visible;
    }

    public String getWishId()
    {
        return wishId;
    }

    public String getWishpic()
    {
        return wishpic;
    }

    public String getWishtype()
    {
        return wishtype;
    }

    public boolean isDel()
    {
        return isDel;
    }

    public boolean isFull()
    {
        return isFull;
    }

    public boolean isJoin()
    {
        return isJoin;
    }

    public void setApplyCount(int applyCount)
    {
        this.applyCount = applyCount;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show
     * through getApplyMembers. Null is stored as given.
     */
    public void setApplyMembers(List<User> applyMembers)
    {
        this.applyMembers = applyMembers;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public void setCtime(String ctime)
    {
        this.ctime = ctime;
    }

    public void setDeadline(String deadline)
    {
        this.deadline = deadline;
    }

    public void setDel(boolean isDel)
    {
        this.isDel = isDel;
    }

    public void setDistance(String distance)
    {
        this.distance = distance;
    }

    public void setFull(boolean isFull)
    {
        this.isFull = isFull;
    }

    public void setGatherPlace(String gatherPlace)
    {
        this.gatherPlace = gatherPlace;
    }

    public void setGatherTime(String gatherTime)
    {
        this.gatherTime = gatherTime;
    }

    public void setGps(String gps)
    {
        this.gps = gps;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIsRelated(int isRelated)
    {
        this.isRelated = isRelated;
    }

    public void setJoin(boolean isJoin)
    {
        this.isJoin = isJoin;
    }

    public void setJoinStatus(int joinStatus)
    {
        this.joinStatus = joinStatus;
    }

    public void setJoinTime(Long joinTime)
    {
        this.joinTime = joinTime;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public void setMemberCount(int memberCount)
    {
        this.memberCount = memberCount;
    }

    /**
     * Same reference semantics as setApplyMembers: the caller's list becomes the members list.
     */
    public void setMembers(List<User> members)
    {
        this.members = members;
    }

    public void setMtime(String mtime)
    {
        this.mtime = mtime;
    }

    public void setPermission(int permission)
    {
        this.permission = permission;
    }

    public void setPictype(String pictype)
    {
        this.pictype = pictype;
    }

    public void setPushCount(int pushCount)
    {
        this.pushCount = pushCount;
    }

    public void setPushRange(int pushRange)
    {
        this.pushRange = pushRange;
    }

    public void setPushTo(int pushTo)
    {
        this.pushTo = pushTo;
    }

    public void setReadCount(int readCount)
    {
        this.readCount = readCount;
    }

    /**
     * Stores the reference as given. Passing null makes getSetting return null, although the field
     * starts as a new ForumSetting.
     */
    public void setSetting(ForumSetting setting)
    {
        this.setting = setting;
    }

    public void setSlogan(String slogan)
    {
        this.slogan = slogan;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

    public void setSpeech(String speech)
    {
        this.speech = speech;
    }

    public void setSpeechDuration(String speechDuration)
    {
        this.speechDuration = speechDuration;
    }

    public void setTags(String tags)
    {
        this.tags = tags;
    }

    public void setTimeId(int timeId)
    {
        this.timeId = timeId;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public void setVisible(String visible)
    {
        this.visible = visible;
    }

    public void setWishId(String wishId)
    {
        this.wishId = wishId;
    }

    public void setWishpic(String wishpic)
    {
        this.wishpic = wishpic;
    }

    public void setWishtype(String wishtype)
    {
        this.wishtype = wishtype;
    }

}
