/*
 * Stores the app's model objects as JSON strings in a per-user SQLite table named "object", where
 * each row is found by object_key plus object_type, and keeps in-memory maps for single entities.
 * getInstance keeps one operator for the logged-in uid, and building it runs init, which deletes
 * rows whose deadline has passed. Typed getters check their cache map first, then call getObject,
 * which reads object_value through getString and parses it with Utils.parse. Put methods serialize
 * with Utils.json, write through putString and update the cache only after a successful write.
 * Most single entities and the channel and label moment lists get a 30-day deadline, while
 * enum-keyed lists and the explode channel use Long.MAX_VALUE, so init never removes them.
 */
package com.dalvinix.pair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.Group;
import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Comment;
import com.dalvinix.core.model.pair.ExplodeChannel;
import com.dalvinix.core.model.pair.Like;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.Potluck;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.ChannelType;
import com.dalvinix.pair.model.CommentType;
import com.dalvinix.pair.model.EventType;
import com.dalvinix.pair.model.LikeType;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.model.ObjectType;
import com.dalvinix.pair.model.PotluckType;
import com.dalvinix.pair.model.UserType;
import com.dalvinix.pair.tool.ToolUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectDBOperator {
    private static final String TAG = "ObjectDBOperator";

    /**
     * Shared instance, tied to the uid stored in its mUid; replaced when a different user is
     * logged in.
     */
    private static ObjectDBOperator mOperator;

    /**
     * Returns null when the current user has no uid, so callers must check the result. When the
     * uid has changed, a new operator replaces the old one, which drops the previous user's caches
     * and runs init against the new user's database.
     */
    public static synchronized ObjectDBOperator getInstance() {
        User curUser = AppCache.instance().getCurUser();
        ObjectDBOperator operator = null;
        if (ToolUtils.isEmpty((CharSequence) curUser.getUid())) {
            return operator;
        }

        if (mOperator == null || !mOperator.mUid.equals(curUser.getUid())) {
            mOperator = new ObjectDBOperator(SysApplication.getInstance(), curUser.getUid());
        }
        operator = mOperator;
        return operator;
    }

    private Context mContext;
    private String mUid;

    /**
     * Caches keyed by entity id (events by "id_source"). They are filled by getters and successful
     * puts and never cleared, and getters hand out the cached instance itself, so a caller that
     * mutates a returned object changes what later getters return, even without a put.
     */
    private Map<String, User> mUserCache = new HashMap<String, User>();
    private Map<String, Event> mEventCache = new HashMap<String, Event>();
    private Map<String, Group> mGroupCache = new HashMap<String, Group>();
    private Map<String, Potluck> mPotluckCache = new HashMap<String, Potluck>();
    private Map<String, Moment> mMomentCache = new HashMap<String, Moment>();
    private Map<String, Channel> mChannelCache = new HashMap<String, Channel>();

    private ObjectDBOperator(Context context, String uid) {
        Logger.debug(TAG, "ObjectDBOperator");
        mUid = uid;
        mContext = context;
        init();
    }

    /**
     * Uses a non-transaction template, so the connection is released right after the query.
     * queryForObject maps only the first matching row and yields null when no row matches.
     */
    private String getString(String key, final ObjectType type) {
        return SQLiteTemplate.getInstance(mContext, mUid, false).queryForObject(
                new SQLiteTemplate.RowMapper<String>() {
                    public String mapRow(Cursor rs, int rowNum) {
                        String value = rs.getString(rs.getColumnIndex("object_value"));
                        return value;
                    }
                }, "select * from object where object_key = ? and object_type = ?",
                new String[] { key, type.name() });
    }

    /**
     * Returns every row of one type, newest object_time first, which gives getObjects its
     * most-recently-written-first order.
     */
    private List<String> getStrings(final ObjectType type) {
        return SQLiteTemplate.getInstance(mContext, mUid, false).queryForList(
                new SQLiteTemplate.RowMapper<String>() {
                    public String mapRow(Cursor rs, int rowNum) {
                        String value = rs.getString(rs.getColumnIndex("object_value"));
                        return value;
                    }
                }, "select * from object where object_type = ? order by object_time desc",
                new String[] { type.name() });
    }

    /**
     * A null value is refused before any database access. SQLiteDatabase.replace returns the row
     * id, or -1 on failure; SQLiteTemplate.replace also turns exceptions into -1, so any failure
     * shows up here as false.
     */
    private boolean putString(String key, String value, ObjectType type, long deadline) {
        if (value == null) {
            Logger.error(TAG, "putString error : value == null");
            return false;
        }

        SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, mUid, false);

        ContentValues values = new ContentValues();
        values.put("object_key", key);
        values.put("object_value", value);
        values.put("object_type", type.name());
        // object_time uses the server-adjusted clock and is the sort column for getStrings, while
        // object_deadline is what init compares against.
        values.put("object_time", ServerTimeManager.getInstance().currentTimeMillis());

        values.put("object_deadline", deadline);
        Logger.debug(TAG, "putString key = " + key + " type = " + type.name());
        if (st.replace("object", values) > 0) {
            return true;
        }
        return false;
    }

    /**
     * A null id returns null without touching the cache or database. The cache entry is keyed by
     * the loaded channel's own getChannelId rather than the requested id, so lookups only hit the
     * cache when the two match.
     */
    public Channel getChannel(String channelId) {
        Channel channel = null;
        if (channelId == null) {

        } else if (mChannelCache.containsKey(channelId)) {
            channel = mChannelCache.get(channelId);
        } else {
            channel = getObject(channelId, ObjectType.CHANNEL, Channel.class);
            if (channel != null) {
                mChannelCache.put(channel.getChannelId(), channel);
            }
        }
        return channel;
    }

    public List<Channel> getChannelList(ChannelType type) {
        List<Channel> list = null;
        if (type != null) {
            // A TypeToken is needed because the element type of ArrayList<Channel> is erased at
            // runtime and the parser would otherwise not know what to build. The list is stored as
            // one row keyed by the enum name, and an empty list replaces a missing or unparsable
            // one, so callers never get null.
            Type typeof = new TypeToken<ArrayList<Channel>>() {
            }.getType();
            list = getObject(type.name(), ObjectType.CHANNELS, typeof);
        }

        if (list == null) {
            list = new ArrayList<Channel>();
        }

        return list;
    }

    /**
     * The ObjectType argument lets the same channelId hold separate moment lists under different
     * types.
     */
    public List<Moment> getChannelMomentList(ObjectType type, String channelId) {
        List<Moment> list = null;
        if (channelId != null) {
            Type typeof = new TypeToken<ArrayList<Moment>>() {
            }.getType();
            list = getObject(channelId, type, typeof);
        }

        if (list == null) {
            list = new ArrayList<Moment>();
        }

        return list;
    }

    public List<Channel> getChannels() {
        return getObjects(ObjectType.CHANNEL, Channel.class);
    }

    public List<Comment> getCommentList(CommentType type) {
        List<Comment> list = null;
        if (type != null) {
            Type typeof = new TypeToken<ArrayList<Comment>>() {
            }.getType();
            list = getObject(type.name(), ObjectType.COMMENTS, typeof);
        }

        if (list == null) {
            list = new ArrayList<Comment>();
        }

        return list;
    }

    public Event getEvent(String id, String source) {
        Event event = null;
        if (id == null || source == null) {

        } else {
            // Composite key built the same way as in putEvent; for example id "42" and source
            // "web" give "42_web". Both parts must be non-null, or null is returned.
            String key = id + "_" + source;
            if (mEventCache.containsKey(key)) {
                event = mEventCache.get(key);
            } else {
                event = getObject(key, ObjectType.EVENT, Event.class);
                if (event != null) {
                    mEventCache.put(key, event);
                }
            }
        }
        return event;
    }

    public List<Event> getEventList(EventType type) {
        List<Event> list = null;
        if (type != null) {
            Type typeof = new TypeToken<ArrayList<Event>>() {
            }.getType();
            list = getObject(type.name(), ObjectType.EVENTS, typeof);
        }

        if (list == null) {
            list = new ArrayList<Event>();
        }

        return list;
    }

    public List<Event> getEvents() {
        return getObjects(ObjectType.EVENT, Event.class);
    }

    /**
     * One row whose key is the type's own name. It is not cached, so each call queries and parses
     * again.
     */
    public ExplodeChannel getExplodeChannel() {
        return getObject(ObjectType.EXPLODE_CHANNEL.name(), ObjectType.EXPLODE_CHANNEL,
                ExplodeChannel.class);
    }

    public Group getGroup(String groupId) {
        Group group = null;
        if (groupId == null) {

        } else if (mGroupCache.containsKey(groupId)) {
            group = mGroupCache.get(groupId);
        } else {
            group = getObject(groupId, ObjectType.GROUP, Group.class);
            if (group != null) {
                mGroupCache.put(groupId, group);
            }
        }
        return group;
    }

    public List<Group> getGroups() {
        return getObjects(ObjectType.GROUP, Group.class);
    }

    /**
     * Same pattern as getChannelMomentList, keyed by a label string instead of a channel id.
     */
    public List<Moment> getLabelMomentList(ObjectType type, String label) {
        List<Moment> list = null;
        if (label != null) {
            Type typeof = new TypeToken<ArrayList<Moment>>() {
            }.getType();
            list = getObject(label, type, typeof);
        }

        if (list == null) {
            list = new ArrayList<Moment>();
        }

        return list;
    }

    public List<Like> getLikeList(LikeType type) {
        List<Like> list = null;
        if (type != null) {
            Type typeof = new TypeToken<ArrayList<Like>>() {
            }.getType();
            list = getObject(type.name(), ObjectType.LIKES, typeof);
        }

        if (list == null) {
            list = new ArrayList<Like>();
        }

        return list;
    }

    public Moment getMoment(String momentId) {
        Moment moment = null;
        if (momentId == null) {

        } else if (mMomentCache.containsKey(momentId)) {
            moment = mMomentCache.get(momentId);
        } else {
            moment = getObject(momentId, ObjectType.MOMENT, Moment.class);
            if (moment != null) {
                mMomentCache.put(moment.getMomentId(), moment);
            }
        }
        return moment;
    }

    public List<Moment> getMomentList(MomentType type) {
        List<Moment> list = null;
        if (type != null) {
            Type typeof = new TypeToken<ArrayList<Moment>>() {
            }.getType();
            list = getObject(type.name(), ObjectType.MOMENTS, typeof);
        }

        if (list == null) {
            list = new ArrayList<Moment>();
        }

        return list;
    }

    public List<Moment> getMoments() {
        return getObjects(ObjectType.MOMENT, Moment.class);
    }

    /**
     * When no row matches, str is null and the result is whatever Utils.parse returns for null.
     * The getters here treat a null result as "not stored".
     */
    public <T> T getObject(String key, ObjectType type, Class<T> cls) {
        String str = getString(key, type);
        return Utils.parse(str, cls);
    }

    public <T> T getObject(String key, ObjectType type, Type tpyeof) {
        String str = getString(key, type);
        return Utils.parse(str, tpyeof);
    }

    /**
     * Rows that parse to null are skipped, so the list can be shorter than the number of stored
     * rows of that type.
     */
    public <T> List<T> getObjects(ObjectType type, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        List<String> strings = getStrings(type);
        for (String str : strings) {
            T object = Utils.parse(str, cls);
            if (object != null) {
                list.add(object);
            }
        }
        return list;
    }

    public <T> List<T> getObjects(ObjectType type, Type tpyeof) {
        List<T> list = new ArrayList<T>();
        List<String> strings = getStrings(type);
        for (String str : strings) {
            T object = Utils.parse(str, tpyeof);
            if (object != null) {
                list.add(object);
            }
        }
        return list;
    }

    /**
     * Same cache-then-database lookup as getGroup, with the cache keyed by the requested id.
     */
    public Potluck getPotluck(String PotluckId) {
        Potluck Potluck = null;
        if (PotluckId == null) {

        } else if (mPotluckCache.containsKey(PotluckId)) {
            Potluck = mPotluckCache.get(PotluckId);
        } else {
            Potluck = getObject(PotluckId, ObjectType.POTLUCK, Potluck.class);
            if (Potluck != null) {
                mPotluckCache.put(PotluckId, Potluck);
            }
        }
        return Potluck;
    }

    public List<Potluck> getPotluckList(PotluckType type) {
        List<Potluck> list = null;
        if (type != null) {
            Type typeof = new TypeToken<ArrayList<Potluck>>() {
            }.getType();
            list = getObject(type.name(), ObjectType.POTLUCKS, typeof);
        }

        if (list == null) {
            list = new ArrayList<Potluck>();
        }

        return list;
    }

    public List<Potluck> getPotlucks() {
        return getObjects(ObjectType.POTLUCK, Potluck.class);
    }

    /**
     * The cache is keyed by the requested uid, which matches the key putUser writes, since it uses
     * user.getUid().
     */
    public User getUser(String uid) {
        User user = null;
        if (uid == null) {

        } else if (mUserCache.containsKey(uid)) {
            user = mUserCache.get(uid);
        } else {
            user = getObject(uid, ObjectType.USER, User.class);
            if (user != null) {
                mUserCache.put(uid, user);
            }
        }
        return user;
    }

    public List<User> getUserList(UserType type) {
        List<User> list = null;
        if (type != null) {
            Type typeof = new TypeToken<ArrayList<User>>() {
            }.getType();
            list = getObject(type.name(), ObjectType.USERS, typeof);
        }

        if (list == null) {
            list = new ArrayList<User>();
        }

        return list;
    }

    public List<User> getUsers() {
        return getObjects(ObjectType.USER, User.class);
    }

    /**
     * Runs once per operator, from the constructor. The template is created in transaction mode so
     * deleteByCondition keeps the connection, which is why release is called explicitly
     * afterwards. Rows stored with Long.MAX_VALUE as deadline can never fall below the current
     * time and are kept.
     */
    public void init() {
        String date = String.valueOf(ServerTimeManager.getInstance().currentTimeMillis());
        SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, mUid, true);
        st.deleteByCondition("object", "object_deadline < ?", new String[] { date });
        st.release();
    }

    public boolean putChannel(Channel channel) {
        if (channel == null) {
            return false;
        }

        // The 30L literal forces long arithmetic: 30 days is 30*24*60*60*1000 = 2,592,000,000 ms,
        // which is larger than Integer.MAX_VALUE (2,147,483,647) and would overflow as int.
        long deadline = ServerTimeManager.getInstance().currentTimeMillis()
                + 30L * 24 * 60 * 60 * 1000;
        boolean res = putObject(channel.getChannelId(), channel, ObjectType.CHANNEL, deadline);
        if (res) {
            mChannelCache.put(channel.getChannelId(), channel);
        }
        return res;
    }

    public boolean putChannelList(ChannelType type, List<Channel> list) {
        if (type == null || list == null) {
            return false;
        }

        // Long.MAX_VALUE means init never deletes this row; it changes only when the list is
        // written again under the same enum name.
        return putObject(type.name(), list, ObjectType.CHANNELS, Long.MAX_VALUE);
    }

    public boolean putChannelMomentList(ObjectType type, String channelId, List<Moment> list) {
        if (channelId == null || list == null) {
            return false;
        }

        // Unlike the enum-keyed lists, per-channel moment lists expire 30 days after their last
        // write.
        return putObject(channelId, list, type,
                ServerTimeManager.getInstance().currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
    }

    public boolean putCommentList(CommentType type, List<Comment> list) {
        if (type == null || list == null) {
            return false;
        }

        return putObject(type.name(), list, ObjectType.COMMENTS, Long.MAX_VALUE);
    }

    public boolean putEvent(Event event) {
        if (event == null) {
            return false;
        }

        // Must stay in step with the key built in getEvent, or stored events are never found
        // again.
        String key = event.getId() + "_" + event.getSource();
        long deadline = ServerTimeManager.getInstance().currentTimeMillis() + 30L * 24 * 60 * 60
                * 1000;
        boolean res = putObject(key, event, ObjectType.EVENT, deadline);
        if (res) {
            mEventCache.put(key, event);
        }
        return res;
    }

    public boolean putEventList(EventType type, List<Event> list) {
        if (type == null || list == null) {
            return false;
        }

        return putObject(type.name(), list, ObjectType.EVENTS, Long.MAX_VALUE);
    }

    public boolean putExplodeChannel(ExplodeChannel explodeChannel) {
        if (explodeChannel == null) {
            return false;
        }

        // Uses the type name as its key, matching getExplodeChannel, so only one explode channel
        // is kept at a time.
        return putObject(ObjectType.EXPLODE_CHANNEL.name(), explodeChannel,
                ObjectType.EXPLODE_CHANNEL, Long.MAX_VALUE);
    }

    public boolean putGroup(Group group) {
        if (group == null) {
            return false;
        }

        String groupId = group.getGroupId();
        long deadline = ServerTimeManager.getInstance().currentTimeMillis() + 30L * 24 * 60 * 60
                * 1000;
        boolean res = putObject(groupId, group, ObjectType.GROUP, deadline);
        if (res) {
            mGroupCache.put(groupId, group);
        }
        return res;
    }

    public boolean putLabelMomentList(ObjectType type, String label, List<Moment> list) {
        if (label == null || list == null) {
            return false;
        }

        return putObject(label, list, type,
                ServerTimeManager.getInstance().currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
    }

    public boolean putLikeList(LikeType type, List<Like> list) {
        if (type == null || list == null) {
            return false;
        }

        return putObject(type.name(), list, ObjectType.LIKES, Long.MAX_VALUE);
    }

    public boolean putMoment(Moment moment) {
        if (moment == null) {
            return false;
        }

        long deadline = ServerTimeManager.getInstance().currentTimeMillis() + 30L * 24 * 60 * 60
                * 1000;
        boolean res = putObject(moment.getMomentId(), moment, ObjectType.MOMENT, deadline);
        if (res) {
            mMomentCache.put(moment.getMomentId(), moment);
        }
        return res;
    }

    public boolean putMomentList(MomentType type, List<Moment> list) {
        if (type == null || list == null) {
            return false;
        }

        return putObject(type.name(), list, ObjectType.MOMENTS, Long.MAX_VALUE);
    }

    /**
     * Public entry point for storing any serializable value with a caller-chosen deadline in epoch
     * milliseconds. If Utils.json yields null, putString rejects it and nothing is written.
     */
    public boolean putObject(String key, Object value, ObjectType type, long removeDeadline) {
        String str = Utils.json(value);
        return putString(key, str, type, removeDeadline);
    }

    public boolean putPotluck(Potluck Potluck) {
        if (Potluck == null) {
            return false;
        }

        String PotluckId = Potluck.getPotluckId();
        long deadline = ServerTimeManager.getInstance().currentTimeMillis() + 30L * 24 * 60 * 60
                * 1000;
        boolean res = putObject(PotluckId, Potluck, ObjectType.POTLUCK, deadline);
        if (res) {
            mPotluckCache.put(PotluckId, Potluck);
        }
        return res;
    }

    public boolean putPotluckList(PotluckType type, List<Potluck> list) {
        if (type == null || list == null) {
            return false;
        }

        return putObject(type.name(), list, ObjectType.POTLUCKS, Long.MAX_VALUE);
    }

    public boolean putUser(User user) {
        if (user == null) {
            return false;
        }

        long deadline = ServerTimeManager.getInstance().currentTimeMillis() + 30L * 24 * 60 * 60
                * 1000;
        boolean res = putObject(user.getUid(), user, ObjectType.USER, deadline);
        if (res) {
            mUserCache.put(user.getUid(), user);
        }
        return res;

    }

    public boolean putUserList(UserType type, List<User> list) {
        if (type == null || list == null) {
            return false;
        }

        return putObject(type.name(), list, ObjectType.USERS, Long.MAX_VALUE);
    }

    /**
     * Attaches a pair to an event and saves it. When a stored copy exists, that copy gets the
     * pair, so its other fields are kept rather than the argument's. When none exists, the
     * argument is saved only if force is true.
     */
    public boolean updateEventPair(Event event, Pair pair, boolean force) {
        if (event == null) {
            return false;
        }

        // getEvent may return the cached instance, so setMyPair below also changes the cache entry
        // before it is written back.
        Event tmpEvent = getEvent(event.getId(), event.getSource());
        if (tmpEvent == null) {
            if (!force) {
                return false;
            }
        } else {
            event = tmpEvent;
        }

        event.setMyPair(pair);
        // Storing the event resets its 30-day deadline and refreshes the event cache.
        return putEvent(event);
    }
}
