/*
 * Copies stored chat messages from a per-user SQLite file into the store behind MessageDBOperator,
 * then deletes that file. The file is named by the current user's uid under the app database
 * directory. doCopy runs the task on a new thread, and needCopy reports whether the file is still
 * there. run reads every row of msg_table into XMessage objects and closes the source database
 * before saving them one by one, reporting to the OnCopyListener. It reports a percentage up to
 * 100 while saving, -1 when there is no file, and -2 when an exception stops the copy.
 */
package com.dalvinix.pair.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.util.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageCopyTask implements Runnable {

    private File mFile;
    private OnCopyListener mOnCopyListener;

    private MessageCopyTask(File file, OnCopyListener onCopyListener) {
        mFile = file;
        mOnCopyListener = onCopyListener;
    }

    /**
     * The listener is called from the new thread, not from the thread that called doCopy.
     */
    public static void doCopy(OnCopyListener l) {
        File file = new File(AppPaths.databaseDir + AppCache.instance().getCurUser().getUid());
        Thread t = new Thread(new MessageCopyTask(file, l));
        t.start();
    }

    /**
     * The per-user file exists only until a copy has succeeded, because run then deletes it.
     */
    public static boolean needCopy() {
        File file = new File(AppPaths.databaseDir + AppCache.instance().getCurUser().getUid());
        return file.exists();
    }

    @Override
    public void run() {
        try {
            if (mFile.exists()) {
                List<XMessage> list = new ArrayList<XMessage>();
                Cursor cursor = null;
                // The path is rebuilt from the current user with the same expression as mFile, so
                // both name the same file while the user is unchanged.
                SQLiteDatabase database = SQLiteDatabase.openDatabase(AppPaths.databaseDir + AppCache.instance().getCurUser().getUid(), null, SQLiteDatabase.OPEN_READWRITE);
                if (null != database) {
                    try {
                        String sql = "select * from msg_table";
                        cursor = database.rawQuery(sql, new String[]{});
                        if (null != cursor) {
                            while (cursor.moveToNext()) {
                                XMessage msg = null;
                                MessageType type = MessageType.parse(cursor.getString(cursor.getColumnIndex("msg_type")));
                                MessageContentType ctype = MessageContentType.parse(cursor.getString(cursor.getColumnIndex("msg_content_type")));
                                // If instanceByType gives no object for the type pair, the row is
                                // skipped and does not count toward progress.
                                msg = XMessage.instanceByType(type, ctype);
                                if (msg != null) {
                                    msg.setId(cursor.getString(cursor.getColumnIndex("msg_id")));
                                    msg.setContent(cursor.getString(cursor.getColumnIndex("msg_content")));
                                    // If there is no msg_time column, a column literally named
                                    // "max(msg_time)" is used instead; if neither exists, the send
                                    // time stays unset.
                                    int index = cursor.getColumnIndex("msg_time");
                                    if (index < 0)
                                        index = cursor.getColumnIndex("max(msg_time)");
                                    if (index >= 0)
                                        msg.setSendTime(cursor.getLong(index));
                                    msg.setMessageStatus(MessageStatus.parse(cursor.getString(cursor.getColumnIndex("msg_status"))));
                                    msg.parseProperty(cursor.getString(cursor.getColumnIndex("msg_other")));
                                }
                                if (msg != null) {
                                    list.add(msg);
                                }
                            }
                        } else {
                            // This is caught below and reported as -2.
                            throw new RuntimeException("cursor == null sql = " + sql);
                        }
                    } finally {
                        // Closing the cursor and the source database here means neither stays open
                        // while messages are saved.
                        if (cursor != null)
                            cursor.close();
                        database.close();
                    }
                }
                if (list.size() == 0) {
                    mOnCopyListener.onProgress(100);
                } else {
                    // Progress uses integer division, so three messages report 33, 66 and 100, and
                    // the last message always reports exactly 100.
                    for (int i = 0; i < list.size(); i++) {
                        MessageDBOperator.getInstance().saveMessage(list.get(i));
                        mOnCopyListener.onProgress((i + 1) * 100 / list.size());
                    }
                }
                // Deleted only once every message is saved, so a failed copy can run again.
                mFile.delete();
            } else {
                // -1 tells the listener there was nothing to copy because the per-user file is
                // absent.
                mOnCopyListener.onProgress(-1);
            }
        } catch (Exception e) {
            // Any failure, including one inside saveMessage, reaches this point before the delete,
            // so needCopy keeps returning true.
            mOnCopyListener.onProgress(-2);
        }
    }

    /**
     * Receives a percentage from 1 to 100, a single 100 for an empty table, or the negative codes
     * -1 and -2.
     */
    public interface OnCopyListener {
        public void onProgress(int percent);
    }
}
