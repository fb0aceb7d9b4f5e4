/*
 * Stores events for the current user in the event table of a store chosen by the user's uid
 * through SQLiteTemplate; each row holds an event's id, type, JSON form and a sort tag. Temporary
 * events are also kept in an in-memory map. Construction loads the newest rows into that map and
 * deletes the rest, and each temporary insert writes the row before the map. Events of other types
 * are replaced as a whole per type and are read straight from the table.
 */
package com.dalvinix.pair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.model.EventType;
import com.dalvinix.pair.tool.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDBOperator
{
  private static final String TAG = "EventDBOperator";
  private static EventDBOperator mOperator;
  private Context mContext;
  /**
   * Keys are id + "-" + source, so id 7 from source wx gives "7-wx"; only temporary events enter
   * this map.
   */
  Map<String, Event> mEventCache = new HashMap();
  private String mUid;

  private EventDBOperator(Context context, String uid)
  {
    Logger.debug(TAG, "EventDBOperator");
    this.mUid = uid;
    this.mContext = context;
    initCacheEvents();
  }

  /**
   * Keeps one instance per current user: a uid change rebuilds it and reloads the cache, and an
   * empty uid returns null, so callers must check the result.
   */
  public static synchronized EventDBOperator getInstance()
  {
    String uid = AppCache.instance().getCurUser().getUid();
    EventDBOperator operator;
    if (ToolUtils.isEmpty(uid))
    {
      operator = null;
    }
    else
    {
      if ((mOperator == null) || (!mOperator.mUid.equals(uid)))
        mOperator = new EventDBOperator(SysApplication.getInstance(), uid);
      operator = mOperator;
    }
    return operator;
  }

  /**
   * Reads from the table, not the cache, so it also covers types that the cache never holds.
   */
  public List<Event> getCacheEvents(EventType type)
  {
    return SQLiteTemplate.getInstance(this.mContext, this.mUid, false).queryForList(new SQLiteTemplate.RowMapper<Event>()
    {
      @Override
      public Event mapRow(Cursor cursor, int index)
      {
        return Utils.parse(cursor.getString(cursor.getColumnIndex("event_json")), Event.class);
      }
    }
    , "select * from event where event_type = ?", new String[] { type.getValue() });
  }

  public Event getEventById(String id, String source)
  {
    return this.mEventCache.get(id + "-" + source);
  }

  public void initCacheEvents()
  {
    SQLiteTemplate template = SQLiteTemplate.getInstance(this.mContext, this.mUid, true);
    // The newest 200 temporary events are cached; the older ones are returned and deleted below
    List events = template.queryForList(new SQLiteTemplate.RowMapper<Event>()
    {
      @Override
      public Event mapRow(Cursor cursor, int index)
      {
        Event event = Utils.parse(cursor.getString(cursor.getColumnIndex("event_json")), Event.class);
        // Rows at index 200 or less go into the cache and map to null; later, older rows map to
        // their event so they come back in the list for deletion.
        if (index <= 200)
        {
          if (event != null)
            EventDBOperator.this.mEventCache.put(event.getId() + "-" + event.getSource(), event);
          else
            Logger.logError("event is null");
        }
        return index <= 200 ? null : event;
      }
    }
    , "select * from event where event_type = ? order by event_tag desc", new String[] { EventType.TEMPORARY.getValue() });
    // Each returned event's temporary row is deleted by id; the template obtained with true is
    // released only after all deletes are done.
    for (int i = 0; i < events.size(); i++)
      template.deleteByCondition("event", "event_id = ? and event_type = ?", new String[] { ((Event)events.get(i)).getId(), EventType.TEMPORARY.getValue() });
    template.release();
  }

  public boolean insertTemporaryEventToDB(Event event)
  {
    boolean inserted = false;
    if (event != null)
    {
      SQLiteTemplate template = SQLiteTemplate.getInstance(this.mContext, this.mUid, false);
      ContentValues values = new ContentValues();
      values.put("event_id", event.getId());
      values.put("event_type", EventType.TEMPORARY.getValue());
      values.put("event_json", Utils.json(event));
      // The tag is the server's current time, which initCacheEvents sorts on to keep the newest
      // rows; the cache changes only when replace reports a positive row id.
      values.put("event_tag", Long.valueOf(ServerTimeManager.getInstance().getCurrentTime()));
      long rowId = template.replace("event", values);
      if (rowId > 0L)
      {
        System.out.println("mEventCache   put " + event.getId() + "-" + event.getSource());
        this.mEventCache.put(event.getId() + "-" + event.getSource(), event);
        Logger.debug(TAG, "insertEventToDB : insert " + event.getId());
      }
      if (rowId > 0L)
        inserted = true;
    }
    return inserted;
  }

  /**
   * An empty list does nothing, not even a delete; otherwise every row of the type is removed
   * before the new set is written with tag 0.
   */
  public void replaceCacheEvents(List<Event> events, EventType type)
  {
    if (events == null)
    {
      Logger.error(TAG, "insertEvents error : events == null");
    }
    else
    {
      SQLiteTemplate template = SQLiteTemplate.getInstance(this.mContext, this.mUid, true);
      if (events.size() > 0)
      {
        template.deleteByCondition("event", "event_type = ?", new String[] { type.getValue() });
        StringBuffer sql = new StringBuffer();
        ArrayList args = new ArrayList();
        // All events are written with a single "insert ... select ... union all select ..." statement
        for (int i = 0; i < events.size(); i++)
        {
          // Two events build "insert into event(...) select ?, T, ?, 0 union all select ?, T, ?,
          // 0", where T is the type value, with the args id1, json1, id2, json2.
          if (sql.length() == 0)
          {
            sql.append("insert  into event(event_id,event_type,event_json,event_tag)");
            sql.append(" select ?, " + type.getValue() + ", ?, 0");
          }
          else
          {
            sql.append(" union all select ?, " + type.getValue() + ", ?, 0");
          }
          args.add(events.get(i).getId());
          args.add(Utils.json(events.get(i)));
        }
        if (args.size() > 0)
          template.execSQL(sql.toString(), args.toArray());
      }
      template.release();
      Logger.debug(TAG, "replaceCacheEvents ： " + events.size());
    }
  }

  /**
   * When a cached copy exists, that copy is the one changed and saved. An uncached event is saved
   * only with insertIfMissing. Either way the write goes through insertTemporaryEventToDB, which
   * also refreshes the cache.
   */
  public boolean updatePair(Event event, Pair pair, boolean insertIfMissing)
  {
    boolean updated = false;
    if (event != null)
    {
      Event cachedEvent = getEventById(event.getId(), event.getSource());
      if (cachedEvent == null)
      {
        if (!insertIfMissing)
          return false;
      }
      else
        event = cachedEvent;
      event.setMyPair(pair);
      updated = insertTemporaryEventToDB(event);
    }
    return updated;
  }
}
