/*
 * Keeps the current user's known User records and their typed relations (chat, friend, paired) in
 * a per-user SQLite database, alongside an in-memory map of users by uid. getInstance builds one
 * operator per logged-in uid. Construction first prunes users without relations, then loads every
 * remaining row into the map. Lookups by uid read only the map. User writes go to the database
 * first and update the map only after the write succeeds. Chat and paired relation changes notify
 * AppCache with code 7 when the caller passes notChange as true.
 */
package com.dalvinix.pair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.model.UserType;
import com.dalvinix.pair.tool.ToolUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDBOperator
{
    private static final String TAG = "UserDBOperator";

    /**
     * A single shared operator, replaced whenever the logged-in uid changes.
     */
    private static UserDBOperator mOperator;
    private String mUid;
    /**
     * Keyed by uid. It is filled in initUserCache and kept in step by insertOrReplaceUserToDB and
     * updateUserToDB; relation writes do not touch it.
     */
    private Map<String, User> mUserCache = new HashMap<String, User>();
    private Context mContext;

    private UserDBOperator(Context context, String uid)
    {
        Logger.debug(TAG, "UserDBOperator");
        mUid = uid;
        mContext = context;
        // Pruning runs before loading, so users deleted by clearUnuseUser never enter the cache.
        clearUnuseUser();
        initUserCache();
    }

    private void clearUnuseUser()
    {
        SQLiteTemplate template = SQLiteTemplate.getInstance(mContext,
            mUid,
            true);
        List<String> friendUids = template.queryForList(new SQLiteTemplate.RowMapper<String>()
        {
            @Override
            public String mapRow(Cursor cursor, int index)
            {
                return cursor.getString(cursor.getColumnIndex("user_uid"));
            }
        }, "select distinct user_uid from user_relation", new String[0]);

        List<String> allUids = template.queryForList(new SQLiteTemplate.RowMapper<String>()
        {
            @Override
            public String mapRow(Cursor cursor, int index)
            {
                return cursor.getString(cursor.getColumnIndex("user_uid"));
            }
        }, "select user_uid from user", new String[0]);

        // What remains are the uids of users with no row in user_relation.
        allUids.removeAll(friendUids);
        // Pruning only starts above 100 orphaned users, and then it deletes every one of them, not
        // just the surplus. With 101 orphans all 101 rows go; with 100, none do.
        if (allUids.size() > 100)
        {
            for (int i = 0; i < allUids.size(); i++)
            {
                if (template.deleteByCondition("user",
                    "user_uid = ?",
                    new String[] { allUids.get(i) }) > 0)
                {
                    Logger.debug(TAG, "clearUnuserUser delete " + allUids.get(i));
                }
            }
        }
        // This template is released here. The other methods obtain theirs with false and do not
        // release them.
        template.release();
    }

    private boolean deleteUserRelationFromDB(String userUid, UserType userType)
    {
        if (null == userUid || null == userType)
        {
            return false;
        }

        SQLiteTemplate template =
            SQLiteTemplate.getInstance(mContext, mUid, false);

        int result =
            template.deleteByCondition("user_relation",
                "user_uid = ? and user_type = ?",
                new String[] { userUid, userType.getValue() });

        // A zero count means no matching relation existed, which is reported as false.
        if (result <= 0)
        {
            return false;
        }

        return true;
    }

    public synchronized static UserDBOperator getInstance()
    {
        // The operator is tied to the uid of AppCache's current user. With no uid, null is
        // returned, so callers must handle null.
        String uid = AppCache.instance().getCurUser().getUid();
        if (ToolUtils.isEmpty(uid))
        {
            return null;
        }

        // A changed uid rebuilds the operator, which prunes again and reloads the cache from that
        // user's database.
        if (mOperator == null || (!mOperator.mUid.equals(uid)))
        {
            mOperator = new UserDBOperator(SysApplication.getInstance(), uid);
        }
        return mOperator;
    }

    private void initUserCache()
    {
        SQLiteTemplate.RowMapper<User> mapper = new SQLiteTemplate.RowMapper<User>()
        {

            @Override
            public User mapRow(Cursor c, int i)
            {
                String user_json =
                    c.getString(c.getColumnIndex("user_json"));
                User user = Utils.parse(user_json, User.class);
                // The mapper fills the cache as a side effect, and the list queryForList builds is
                // discarded. A later row with the same uid overwrites an earlier one.
                mUserCache.put(user.getUid(), user);
                return user;
            }
        };
        SQLiteTemplate.getInstance(mContext, mUid, false).queryForList(mapper,
            "select * from user", new String[0]);
    }

    private boolean insertUserRelationToDB(String uid, UserType type, long tag)
    {
        if (null == uid || null == type)
        {
            return false;
        }

        // Duplicates are refused before inserting, so adding the same uid and type twice returns
        // false the second time.
        if (isRelationExist(uid, type))
        {
            return false;
        }

        SQLiteTemplate sqLiteTemplate = SQLiteTemplate.getInstance(mContext,
            mUid,
            false);
        ContentValues values = new ContentValues();

        values.put("user_uid", uid);
        values.put("user_type", type.getValue());
        values.put("user_tag", tag);

        long result = sqLiteTemplate.insert("user_relation", values);

        if (result < 0)
        {
            return false;
        }

        return true;
    }

    private boolean isReplace(User user)
    {
        if (null == user)
        {
            return false;
        }

        User cacheUser = getUserById(user.getUid());
        if (null == cacheUser)
        {
            return true;
        }

        // Both mtimes must parse as longs; a non-numeric value throws NumberFormatException.
        long cacheUtime = Long.parseLong(cacheUser.getMtime());
        long userUtime = Long.parseLong(user.getMtime());

        // Example: cached mtime 100 and new 120 replaces. Both at 100 replaces only when the new
        // user has full info and the cached one does not. A new mtime of 90 never replaces.
        if (userUtime > cacheUtime)
        {
            return true;
        }
        else if (userUtime == cacheUtime)
        {
            if (!cacheUser.isFullInfo() && user.isFullInfo())
            {
                return true;
            }
        }
        return false;
    }

    public boolean deleteChatRelation(String chatUserUid, boolean notChange)
    {
        boolean result =
            deleteUserRelationFromDB(chatUserUid, UserType.CHAT);
        if (notChange)
        {
            // Notification depends only on notChange, not on whether a row was deleted.
            AppCache.instance().notifyCacheChanged(7);
        }
        return result;
    }

    public boolean deleteFriendRelation(String friendUid)
    {
        boolean result =
            deleteUserRelationFromDB(friendUid, UserType.FRIEND);
        // Unlike the chat and paired deletes, this never notifies AppCache.
        return result;
    }

    public boolean deletePairedRelation(String pairUid, boolean notChange)
    {
        boolean result =
            deleteUserRelationFromDB(pairUid, UserType.PAIRED);
        if (notChange)
        {
            AppCache.instance().notifyCacheChanged(7);
        }
        return result;
    }

    public User getUserById(String uid)
    {
        // Reads only the in-memory map and never queries the database; an unknown uid gives null.
        if (mUserCache.containsKey(uid))
        {
            return mUserCache.get(uid);
        }
        return null;
    }

    public void insertChatRelation(User user, boolean notChange)
    {
        if (null == user)
        {
            return;
        }
        // Long.valueOf throws NumberFormatException for a non-numeric ctime before anything is
        // written. Notification follows only a successful new insert.
        if (insertUserRelationToDB(user.getUid(),
            UserType.CHAT,
            Long.valueOf(user.getCtime())))
        {
            if (notChange)
            {
                AppCache.instance().notifyCacheChanged(7);
            }
        }
    }

    public void insertFriendRelation(User user)
    {
        if (null == user)
        {
            return;
        }
        // The insert result is ignored, and AppCache is never notified here.
        insertUserRelationToDB(user.getUid(),
            UserType.FRIEND,
            Long.valueOf(user.getCtime()));
    }

    public void insertOrReplaceUserToDB(User user, boolean isReplace)
    {
        if (null == user)
        {
            Logger.error(TAG, "insertOrReplaceUserToDB error : user == null");
            return;
        }

        // A true isReplace forces the write. Otherwise isReplace(user) decides by comparing mtime
        // and full-info status with the cached copy.
        if (isReplace || isReplace(user))
        {
            SQLiteTemplate template =
                SQLiteTemplate.getInstance(mContext, mUid, false);

            ContentValues values = new ContentValues();
            values.put("user_uid", user.getUid());
            values.put("user_json", Utils.json(user));
            long result = template.replace("user", values);
            // The cache is updated only after the row was written, and it stores the same User
            // object that was passed in.
            if (result >= 0)
            {
                mUserCache.put(user.getUid(), user);
                Logger.debug(TAG, "insertOrReplaceUserToDB : insert " + user.getUid());
            }
        }
    }

    public void insertPairedRelation(User user, boolean notChange)
    {
        if (null == user)
        {
            return;
        }
        if (insertUserRelationToDB(user.getUid(),
            UserType.PAIRED,
            Long.valueOf(user.getCtime())))
        {
            if (notChange)
            {
                AppCache.instance().notifyCacheChanged(7);
            }
        }
    }

    public boolean isRelationExist(String uid, UserType type)
    {
        SQLiteTemplate sqLiteTemplate = SQLiteTemplate.getInstance(mContext,
            mUid,
            false);

        // the uid is quoted so it cannot alter the condition
        boolean result =
            sqLiteTemplate.isExistsByCondition("user_relation",
                "user_uid = " + (uid == null ? "null" : DatabaseUtils.sqlEscapeString(uid))
                    + " and user_type = " + type.getValue());
        return result;

    }

    public boolean isUserExist(String uid)
    {
        SQLiteTemplate sqLiteTemplate = SQLiteTemplate.getInstance(mContext,
            mUid,
            false);

        // Checks the database rather than the cache, so the result can differ from getUserById.
        boolean result = sqLiteTemplate.isExistsByField("user",
            "user_uid",
            uid);
        return result;
    }

    /**
     * The cache is updated only when a row matched, so a user is never cached without being
     * stored in the database.
     */
    public void updateUserToDB(User user)
    {
        if (null == user)
        {
            Logger.error(TAG, "updateUserToDB error : user == null");
            return;
        }

        SQLiteTemplate template =
            SQLiteTemplate.getInstance(mContext, mUid, false);

        ContentValues values = new ContentValues();
        values.put("user_json", Utils.json(user));
        // Only user_json is rewritten, matched on user_uid. A user with no row is not inserted.
        long result = template.update("user",
            values,
            "user_uid = ?",
            new String[] { user.getUid() });
        if (result > 0)
        {
            mUserCache.put(user.getUid(), user);
            Logger.debug(TAG, "updateUserToDB : update " + user.getUid());
        }
    }
}
