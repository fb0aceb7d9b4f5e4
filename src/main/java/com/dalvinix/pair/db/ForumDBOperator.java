/*
 * Keeps forums for the current user in two tables: forum holds each forum's JSON by id, and
 * forum_relation links a forum id to a group type (apply, group chat, invite) with a time tag.
 * Every forum row is mirrored in an in-memory map, filled at construction after forums without any
 * relation are deleted. Lookups by id and every relation query resolve forums through that map.
 * Writes go to the table first and update the map only when the database reports success.
 */
package com.dalvinix.pair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.model.ForumGroup;
import com.dalvinix.pair.model.GroupType;
import com.dalvinix.pair.tool.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForumDBOperator
{
  private static final String TAG = "ForumDBOperator";
  private static ForumDBOperator mOperator;
  private Context mContext;
  /**
   * Maps forum id to forum; reads never fall back to the table, so a forum missing here reads as
   * null.
   */
  Map<String, Forum> mForumCache = new HashMap();
  private String mUid;

  private ForumDBOperator(Context context, String uid)
  {
    Logger.debug(TAG, "ForumDBOperator");
    this.mUid = uid;
    this.mContext = context;
    // Cleanup runs before the cache load so that deleted forums never enter the map.
    clearUnuseForum();
    initForumCache();
  }

  // Deletes forums that no relation refers to any more
  private void clearUnuseForum()
  {
    SQLiteTemplate template = SQLiteTemplate.getInstance(this.mContext, this.mUid, true);
    ArrayList relationForumIds = template.queryForList(new SQLiteTemplate.RowMapper<String>()
    {
      @Override
      public String mapRow(Cursor cursor, int index)
      {
        return cursor.getString(cursor.getColumnIndex("forum_id"));
      }
    }
    , "select distinct forum_id from forum_relation", new String[0]);
    List forumIds = template.queryForList(new SQLiteTemplate.RowMapper<String>()
    {
      @Override
      public String mapRow(Cursor cursor, int index)
      {
        return cursor.getString(cursor.getColumnIndex("forum_id"));
      }
    }
    , "select forum_id from forum", new String[0]);
    // What remains are forums that no relation mentions: forums a, b and c with relations only for
    // a leave b and c to delete.
    forumIds.removeAll(relationForumIds);
    for (int i = 0; i < forumIds.size(); i++)
      if (template.deleteByCondition("forum", "forum_id = ?", new String[] { (String)forumIds.get(i) }) > 0)
        Logger.debug(TAG, "clearUnuserForum delete " + (String)forumIds.get(i));
    template.release();
  }

  private boolean deleteForumRelationFromDB(String forumId, GroupType type)
  {
    // Returns false for a null id or type, or when no matching row was deleted.
    boolean deleted = true;
    if ((forumId != null) && (type != null))
    {
      SQLiteTemplate template = SQLiteTemplate.getInstance(this.mContext, this.mUid, false);
      if (template.deleteByCondition("forum_relation", "forum_id = ? and forum_type = ?", new String[] { forumId, type.getValue() }) <= 0)
        deleted = false;
    }
    else
    {
      deleted = false;
    }
    return deleted;
  }

  private List<Forum> getForumsByType(GroupType type)
  {
    List<Forum> forums;
    if (type == null)
    {
      Logger.error(TAG, "getForumsByType error : type == null");
      forums = new ArrayList<Forum>();
    }
    else
    {
      // Newest tag first; each row maps through the cache, so an uncached forum id yields null
      // from the mapper.
      forums = SQLiteTemplate.getInstance(this.mContext, this.mUid, false).queryForList(new SQLiteTemplate.RowMapper<Forum>()
      {
        @Override
        public Forum mapRow(Cursor cursor, int index)
        {
          String forumId = cursor.getString(cursor.getColumnIndex("forum_id"));
          return getForumById(forumId);
        }
      }
      , "select * from forum_relation where forum_type = ? order by forum_tag desc", new String[] { type.getValue() });
    }
    return forums;
  }

  /**
   * Same per-user rule as the event store: the instance is rebuilt on a uid change, and the result
   * is null when there is no uid.
   */
  public static synchronized ForumDBOperator getInstance()
  {
    String uid = AppCache.instance().getCurUser().getUid();
    ForumDBOperator operator;
    if (ToolUtils.isEmpty(uid))
    {
      operator = null;
    }
    else
    {
      if ((mOperator == null) || (!mOperator.mUid.equals(uid)))
        mOperator = new ForumDBOperator(SysApplication.getInstance(), uid);
      operator = mOperator;
    }
    return operator;
  }

  private void initForumCache()
  {
    // The query's result is discarded; the mapper fills the cache as a side effect.
    SQLiteTemplate.getInstance(this.mContext, this.mUid, false).queryForList(new SQLiteTemplate.RowMapper<Forum>()
    {
      @Override
      public Forum mapRow(Cursor cursor, int index)
      {
        Forum forum = Utils.parse(cursor.getString(cursor.getColumnIndex("forum_json")), Forum.class);
        ForumDBOperator.this.mForumCache.put(forum.getId(), forum);
        return forum;
      }
    }
    , "select * from forum", new String[0]);
  }

  private boolean insertForumRelationToDB(String forumId, GroupType type, long tag)
  {
    boolean inserted = false;
    // Existing relations are skipped through isRelationExist, so a repeated insert returns false;
    // any non-negative insert result counts as success.
    if ((forumId != null) && (type != null) && (!isRelationExist(forumId, type)))
    {
      SQLiteTemplate template = SQLiteTemplate.getInstance(this.mContext, this.mUid, false);
      ContentValues values = new ContentValues();
      values.put("forum_id", forumId);
      values.put("forum_type", type.getValue());
      values.put("forum_tag", Long.valueOf(tag));
      if (template.insert("forum_relation", values) >= 0L)
        inserted = true;
    }
    return inserted;
  }

  // A forum replaces the cached one when it is new, newer, or equally new but more complete
  private boolean isReplace(Forum forum)
  {
    if (forum != null)
    {
      Forum cachedForum = getForumById(forum.getId());
      if (cachedForum == null)
        return true;
      long cachedMtime = cachedForum.getMtimeValue();
      long mtime = forum.getMtimeValue();
      // Checked in order: a cached wish id exactly three characters long, then a later mtime, then
      // equal mtimes where only the new forum has full info. For example, with both at mtime 100,
      // a partial cached forum and a full new one, the forum is replaced; a new mtime of 90 keeps
      // the cached one.
      if ((cachedForum.getWishId().length() == 3) || (mtime > cachedMtime) || ((mtime == cachedMtime) && (!cachedForum.isFullInfo()) && (forum.isFullInfo())))
        return true;
    }
    return false;
  }

  public boolean deleteApplyRelation(String forumId, boolean notify)
  {
    boolean deleted = deleteForumRelationFromDB(forumId, GroupType.APPLY);
    // Apply changes notify with code 2 and chat changes with 1; invite changes send no
    // notification.
    if (notify)
      AppCache.instance().notifyCacheChanged(2);
    return deleted;
  }

  public boolean deleteChatRelation(String forumId, boolean notify)
  {
    boolean deleted = deleteForumRelationFromDB(forumId, GroupType.GROUP_CHAT);
    if (notify)
      AppCache.instance().notifyCacheChanged(1);
    return deleted;
  }

  public boolean deleteInviteRelation(String forumId)
  {
    return deleteForumRelationFromDB(forumId, GroupType.INVITE);
  }

  public List<ForumGroup> getAllGroup()
  {
    return SQLiteTemplate.getInstance(this.mContext, this.mUid, false).queryForList(new SQLiteTemplate.RowMapper<ForumGroup>()
    {
      @Override
      public ForumGroup mapRow(Cursor cursor, int index)
      {
        String forumId = cursor.getString(cursor.getColumnIndex("forum_id"));
        long tag = cursor.getLong(cursor.getColumnIndex("forum_tag"));
        // Only group chat and apply relations are read, in no set order; apply groups take the
        // relation tag as their time, and a relation whose forum is not cached throws.
        GroupType type = GroupType.valuesOf(cursor.getString(cursor.getColumnIndex("forum_type")));
        Forum forum = getForumById(forumId);
        if (forum == null)
          throw new RuntimeException("forum == null");
        ForumGroup group = new ForumGroup(forum, type);
        if (type == GroupType.APPLY)
          group.setTime(tag);
        // History message info comes from MessageDBOperator's instance for the same forum id.
        group.setHisMessageInfo(MessageDBOperator.getInstance().getHisGroupMsgInfo(forumId));
        return group;
      }
    }
    , "select * from forum_relation where forum_type in ( ?, ?)", new String[] { GroupType.GROUP_CHAT.getValue(), GroupType.APPLY.getValue() });
  }

  public List<Forum> getApplyForums()
  {
    return getForumsByType(GroupType.APPLY);
  }

  public List<Forum> getChatForums()
  {
    return getForumsByType(GroupType.GROUP_CHAT);
  }

  public Forum getForumById(String forumId)
  {
    return this.mForumCache.containsKey(forumId) ? this.mForumCache.get(forumId) : null;
  }

  public Forum getTodayEventForum(boolean mine, String source, String sourceId)
  {
    // Returns the first of today's chat forums that passes the owner test for mine, is not flagged
    // by ToolUtils.isInvalid, and has a source and source id equal to the arguments; a null
    // argument gives null.
    if ((sourceId != null) && (source != null))
    {
      Iterator<Forum> iterator = getTodayForumsByType(GroupType.GROUP_CHAT).iterator();
      while (iterator.hasNext())
      {
        Forum forum = iterator.next();
        // With mine true, forums owned by the current user match; with mine false, forums owned by
        // others match.
        boolean isOwner = forum.getUser().getUid().equals(AppCache.instance().getCurUser().getUid());
        if ((mine ? isOwner : !isOwner) && (!ToolUtils.isInvalid(forum)) && (source.equals(forum.getSource())) && (sourceId.equals(forum.getSourceId())))
          return forum;
      }
    }
    return null;
  }

  public List<Forum> getTodayForumsByType(GroupType type)
  {
    List<Forum> forums;
    if (type == null)
    {
      Logger.error(TAG, "getForumsByType error : type == null");
      forums = new ArrayList<Forum>();
    }
    else
    {
      // Keeps only relations tagged after the start of today; chat relations carry the forum's
      // ctime as their tag.
      long todayStart = ServerTimeManager.getTodayStartTime();
      forums = SQLiteTemplate.getInstance(this.mContext, this.mUid, false).queryForList(new SQLiteTemplate.RowMapper<Forum>()
      {
        @Override
        public Forum mapRow(Cursor cursor, int index)
        {
          String forumId = cursor.getString(cursor.getColumnIndex("forum_id"));
          return getForumById(forumId);
        }
      }
      , "select * from forum_relation where forum_type = ? and forum_tag > ?", new String[] { type.getValue(), String.valueOf(todayStart) });
    }
    return forums;
  }

  public Forum getTodayNormalForum(boolean mine)
  {
    Iterator<Forum> iterator = getTodayForumsByType(GroupType.GROUP_CHAT).iterator();
    while (iterator.hasNext())
    {
      Forum forum = iterator.next();
      boolean isOwner = forum.getUser().getUid().equals(AppCache.instance().getCurUser().getUid());
      // Uses the same owner and validity test as getTodayEventForum, but matches a forum with an
      // empty source id.
      if ((mine ? isOwner : !isOwner) && (!ToolUtils.isInvalid(forum)) && (ToolUtils.isEmpty(forum.getSourceId())))
        return forum;
    }
    return null;
  }

  public void insertApplyRelation(String forumId, boolean notify)
  {
    // Apply relations are tagged with the server's current time, and notify fires only if a new
    // row went in.
    if ((forumId != null) && (insertForumRelationToDB(forumId, GroupType.APPLY, ServerTimeManager.getInstance().getCurrentTime())) && (notify))
      AppCache.instance().notifyCacheChanged(2);
  }

  public void insertChatRelation(Forum forum, boolean notify)
  {
    // Chat relations are tagged with the forum's ctime, which getTodayForumsByType compares with
    // the start of today.
    if ((forum != null) && (insertForumRelationToDB(forum.getId(), GroupType.GROUP_CHAT, Long.valueOf(forum.getCtime()))) && (notify))
      AppCache.instance().notifyCacheChanged(1);
  }

  public void insertInviteRelation(String forumId)
  {
    // Invite relations use tag 0 and never notify.
    if (forumId != null)
      insertForumRelationToDB(forumId, GroupType.INVITE, 0L);
  }

  public boolean insertOrReplaceForumToDB(Forum forum, boolean force)
  {
    boolean replaced = false;
    if (forum == null)
    {
      Logger.error(TAG, "insertOrReplaceForumToDB error : forum == null");
    }
    else if ((force) || (isReplace(forum)))
    {
      // Reached when force is set or isReplace approves. The cache takes the forum on any
      // non-negative row id, but true is returned only for a positive one.
      SQLiteTemplate template = SQLiteTemplate.getInstance(this.mContext, this.mUid, false);
      ContentValues values = new ContentValues();
      values.put("forum_id", forum.getId());
      values.put("forum_json", Utils.json(forum));
      long rowId = template.replace("forum", values);
      if (rowId >= 0L)
      {
        this.mForumCache.put(forum.getId(), forum);
        Logger.debug(TAG, "insertOrReplaceForumToDB : replace " + forum.getId());
      }
      if (rowId > 0L)
        replaced = true;
    }
    return replaced;
  }

  public boolean isForumExist(String forumId)
  {
    // Asks the table rather than the cache.
    return SQLiteTemplate.getInstance(this.mContext, this.mUid, false).isExistsByField("forum", "forum_id", forumId);
  }

  public boolean isRelationExist(String forumId, GroupType type)
  {
    // The id is quoted and escaped with DatabaseUtils.sqlEscapeString; a null id becomes the bare
    // word null, and "forum_id = null" matches no row in SQLite.
    String forumIdValue = forumId == null ? "null" : DatabaseUtils.sqlEscapeString(forumId);
    return SQLiteTemplate.getInstance(this.mContext, this.mUid, false).isExistsByCondition("forum_relation", "forum_id = " + forumIdValue + " and forum_type = " + type.getValue());
  }

  public boolean updateForumToDB(Forum forum)
  {
    boolean updated = false;
    if (forum != null)
    {
      SQLiteTemplate template = SQLiteTemplate.getInstance(this.mContext, this.mUid, false);
      ContentValues values = new ContentValues();
      values.put("forum_json", Utils.json(forum));
      // Changes only the JSON of an existing row and never inserts; the cache follows only when at
      // least one row changed.
      long count = template.update("forum", values, "forum_id = ?", new String[] { forum.getId() });
      if (count > 0L)
      {
        this.mForumCache.put(forum.getId(), forum);
        Logger.debug(TAG, "updateForumToDB : update " + forum.getId());
      }
      if (count > 0L)
        updated = true;
    }
    return updated;
  }
}
