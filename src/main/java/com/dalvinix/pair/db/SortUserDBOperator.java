/*
 * Stores SortUser records for the signed-in user in the sort_user table, each one as JSON keyed by
 * user_uid, and mirrors them in an in-memory map. getInstance keeps one operator per current uid.
 * Building an operator loads the whole table into the map, and a new operator is built when the
 * uid changes. Reads check the map first and fall back to the database. Writes go through the
 * SQLiteTemplate for the same uid and then update the map.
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
import com.dalvinix.pair.model.SortUser;
import com.dalvinix.pair.tool.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortUserDBOperator {
	private static final String TAG = "SortUserDBOperator";

	/**
	 * Returns null when the current user has no uid; when the uid differs from the cached
	 * operator's, a new operator with a fresh cache takes its place.
	 */
	public static synchronized SortUserDBOperator getInstance() {
		String uid = AppCache.instance().getCurUser().getUid();
		if (ToolUtils.isEmpty((CharSequence) uid))
			return null;
		if (mOperator == null || !mOperator.mUid.equals(uid)) {
			mOperator = new SortUserDBOperator(SysApplication.getInstance(), uid);
		}
		return mOperator;
	}

	private Context mContext;
	private String mUid;
	private static SortUserDBOperator mOperator = null;

	/**
	 * The key is each SortUser's user uid, matching the user_uid column.
	 */
	Map<String, SortUser> mUserCache = new HashMap<String, SortUser>();

	private SortUserDBOperator(Context context, String uid) {
		Logger.d(TAG, "UserDBOperator");

		mUid = uid;
		mContext = context;

		initUserCache();
	}

	/**
	 * The returned list is discarded; only mapRow's side effect of filling mUserCache matters
	 * here.
	 */
	private void initUserCache() {
		String sql = "select * from sort_user";
		SQLiteTemplate.getInstance(mContext, mUid, false).queryForList(
                new SQLiteTemplate.RowMapper<SortUser>() {
                    @Override
                    public SortUser mapRow(Cursor cursor, int rowNum) {
                        String userJson = cursor.getString(cursor
                                .getColumnIndex("user_json"));
                        SortUser sortUser = Utils.parse(userJson,
                                SortUser.class);
                        mUserCache.put(sortUser.getUser().getUid(), sortUser);
                        return sortUser;
                    }
                }, sql, new String[] {});
	}

	/**
	 * Only the cache is checked, which holds the rows loaded at construction plus those written
	 * through this operator.
	 */
	public boolean containUser(String uid) {
		if (mUserCache.containsKey(uid)) {
			return true;
		}
		return false;
	}

	/**
	 * On a cache miss, the row is read by uid and the parsed user is cached when parsing gives a
	 * non-null result.
	 */
	public SortUser getUserById(final String uid) {
		if (mUserCache.containsKey(uid)) {
			return mUserCache.get(uid);
		} else {
			String sql = "select * from sort_user where user_uid = ?";
			return SQLiteTemplate.getInstance(mContext, mUid, false)
					.queryForObject(new SQLiteTemplate.RowMapper<SortUser>() {
						@Override
						public SortUser mapRow(Cursor cursor, int rowNum) {
							String userJson = cursor.getString(cursor
									.getColumnIndex("user_json"));
							SortUser sortUser = Utils.parse(userJson,
									SortUser.class);
							if (sortUser != null)
								mUserCache.put(sortUser.getUser().getUid(),
										sortUser);
							return sortUser;
						}
					}, sql, new String[] { uid });
		}
	}

	/**
	 * Only user_uid is read from each row, and each user is resolved through getUserById, so a
	 * cached object takes precedence over the row's JSON.
	 */
	public List<SortUser> getUsers() {
		String sql = "select * from sort_user";
		return SQLiteTemplate.getInstance(mContext, mUid, false).queryForList(
				new SQLiteTemplate.RowMapper<SortUser>() {
					@Override
					public SortUser mapRow(Cursor cursor, int rowNum) {
						String uid = cursor.getString(cursor
								.getColumnIndex("user_uid"));
						return getUserById(uid);
					}
				}, sql, new String[] {});
	}

	/**
	 * When flagContainFollow is true, the table and cache are emptied first, so the given users
	 * become the whole set; when it is false, they are merged by insert or replace.
	 */
	public void insertUsers(List<SortUser> users, int type,
			boolean flagContainFollow) {
		if (users == null) {
			Logger.e(TAG, "insertUsers error : users == null");
			return;
		}
		SQLiteTemplate template = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		if (flagContainFollow) {
			template.deleteByCondition("sort_user", null, null);
			mUserCache.clear();
		}
		if (users.size() > 0) {
			// Each user is written by its own statement, executed inside the loop, of the form
			// "insert or replace ... select 'a', ?", with the JSON bound as the parameter.
			StringBuffer sql = new StringBuffer();
			List<String> list_json = new ArrayList<String>();
			for (int i = 0; i < users.size(); i++) {
				if (sql.length() == 0) {
					sql.append("insert or replace into sort_user(user_uid,user_json)");
					sql.append(" select "
							+ quoteUid(users.get(i).getUser().getUid())
							+ ", ?");
				} else {
					sql.append(" union all select "
							+ quoteUid(users.get(i).getUser().getUid())
							+ ", ?");
				}
				list_json.add(Utils.json(users.get(i)));
				template.execSQL(sql.toString(), list_json.toArray());
				sql.setLength(0);
				list_json.clear();
				// The cache is updated after the statement runs.
				mUserCache.put(users.get(i).getUser().getUid(), users.get(i));
			}
			if (list_json.size() > 0) {
				template.execSQL(sql.toString(), list_json.toArray());
			}
		}
		Logger.d(TAG, "insertUsers ： " + users.size());
	}

	// uid 作为SQL字符串字面量写入语句，防止注入
	private static String quoteUid(String uid) {
		// A null uid becomes SQL NULL; any other uid goes through sqlEscapeString, so o'k becomes
		// 'o''k'.
		return uid == null ? "null" : DatabaseUtils.sqlEscapeString(uid);
	}

	public void replaceUserToDB(User user) {
		if (user == null) {
			Logger.e(TAG, "replaceUserToDB error : user == null");
			return;
		}
		// The user is wrapped in a new SortUser, and its row replaces any stored row with the same
		// uid.
		SortUser sortUser = new SortUser(user);
		SQLiteTemplate template = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		ContentValues values = new ContentValues();
		values.put("user_uid", user.getUid());
		values.put("user_json", Utils.json(sortUser));

		long result = template.replace("sort_user", values);
		// The cache changes only when replace returns a non-negative result, so a failed write
		// leaves the map as it was.
		if (result >= 0) {
			mUserCache.put(user.getUid(), sortUser);
			Logger.d(TAG, "replaceUserToDB : insert " + user.getUid());
		}
	}

}
