/*
 * Refreshes one forum from the server and merges the reply with the copy in the local forum
 * database. Each factory sets up one way of reporting: a Handler with four message codes, an
 * XMessage to pass to MessageManager once the forum is known, or a ProcessUploadListener. Fields a
 * factory leaves unset stay null or 0, and their branches are skipped. update loads the stored
 * forum into mForum and sends its mtime with the request. The callback then either passes the
 * first forum to the listener and stops, or merges, stores and reports by response code.
 */
package com.dalvinix.pair.request.async;

import android.os.Handler;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.db.ForumDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.request.manager.ForumRequestManager;

public class ForumUpdateTask {
    static final String TAG = ForumUpdateTask.class.getSimpleName();
    Handler mHandler;
    /**
     * What codes for mHandler: mUpdateWhat after a full refresh, mUpdatePartWhat when only the
     * cached record's join status changed, mDismissWhat on code 30003, and mUpdateFailWhat on
     * errors or any other code.
     */
    int mUpdateWhat;
    int mDismissWhat;
    int mUpdateFailWhat;
    int mUpdatePartWhat;
    XMessage mMessage;
    /**
     * Stored forum read at the start of update, then edited or replaced by the success callback
     * before it is written back.
     */
    Forum mForum;
    /**
     * When set, onSuccess reports only to this listener and returns before any database write or
     * handler message.
     */
    ProcessUploadListener mSyncCompleteListener;

    private ForumUpdateTask(Handler handler, int updateWhat, int updatePartWhat, int dismissWhat, int updateFailWhat) {
        this.mHandler = handler;
        this.mUpdateWhat = updateWhat;
        this.mUpdatePartWhat = updatePartWhat;
        this.mDismissWhat = dismissWhat;
        this.mUpdateFailWhat = updateFailWhat;
    }

    private ForumUpdateTask(XMessage message) {
        this.mMessage = message;
        Logger.d(TAG, "update forum by message");
    }

    public ForumUpdateTask(ProcessUploadListener syncCompleteListener) {
        this.mSyncCompleteListener = syncCompleteListener;
    }

    public static ForumUpdateTask newInstance(Handler handler, int updateWhat, int updatePartWhat, int dismissWhat, int updateFailWhat) {
        return new ForumUpdateTask(handler, updateWhat, updatePartWhat, dismissWhat, updateFailWhat);
    }

    public static ForumUpdateTask newInstance(XMessage message) {
        return new ForumUpdateTask(message);
    }

    public static ForumUpdateTask newInstance(ProcessUploadListener prupuloadListener) {
        return new ForumUpdateTask(prupuloadListener);
    }

    /**
     * mtime is "0" when nothing is stored for forumId or isFullInfo is false; otherwise the stored
     * mtime is sent, and the reply's isUseCache flag then selects the partial path below.
     */
    public void update(String forumId){
        mForum = ForumDBOperator.getInstance().getForumById(forumId);
        String mtime = mForum != null && mForum.isFullInfo() ? mForum.getMtime() : "0";
        ForumRequestManager.getInstance().requestForum(forumId, mtime, new RequestManager.RequestListener<ForumList>() {
            @Override
            public void onError(String errMsg, String url, int requestCode) {
                // A task built from an XMessage gets no notice of errors here, and its message is
                // not processed.
                if(mSyncCompleteListener != null){
                    mSyncCompleteListener.failure(errMsg);
                }
                if(mHandler != null){
                    mHandler.sendEmptyMessage(mUpdateFailWhat);
                }
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(ForumList item, String url, int requestCode, Class clss) {
                if(mSyncCompleteListener != null){
                    // A reply without a first forum counts as failure and passes on the server
                    // message.
                    if(item.first() != null){
                        mSyncCompleteListener.complete(item.first());
                    } else {
                        mSyncCompleteListener.failure(item.getMessage());
                    }
                    return;
                }
                if(item.getCode() == 0 && item.getData().size() > 0){
                    Forum forum = item.getData().get(0);
                    boolean useCache = item.isUseCache();
                    // With useCache the stored record stays and only the join status from the
                    // reply is copied onto it.
                    if(useCache){
                        mForum.setJoinStatus(forum.getJoinStatus());
                    } else {
                        // Otherwise the reply becomes the record but keeps the local apply
                        // members, and the old join time when the reply's is 0; e.g. a stored 1500
                        // survives a reply carrying 0.
                        if (mForum != null) {
                            forum.setApplyMembers(mForum.getApplyMembers());
                            if (forum.getJoinTime() == 0) {
                                forum.setJoinTime(mForum.getJoinTime());
                            }
                        }
                        mForum = forum;
                    }
                    ForumDBOperator.getInstance().insertOrReplaceForumToDB(mForum, true);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(useCache ? mUpdatePartWhat : mUpdateWhat);
                    }
                    // The waiting XMessage is processed only after the record is stored and only
                    // if a forum exists; otherwise the failure is logged.
                    if (mMessage != null) {
                        if (mForum == null) {
                            Logger.e(TAG, "failed to update forum by message");
                        } else {
                            MessageManager.getInstance().dowithMessage(mMessage);
                        }
                    }
                } else if(item.getCode() == 30003){
                    if(mForum != null){
                        mForum.setDel(true);
                        ForumDBOperator.getInstance().insertOrReplaceForumToDB(mForum, true);
                    }
                    if(mHandler != null){
                        mHandler.sendEmptyMessage(mDismissWhat);
                    }
                    if(mMessage != null) {
                        if(mForum == null){
                            Logger.e(TAG, "failed to update forum by message");
                        } else {
                            MessageManager.getInstance().dowithMessage(mMessage);
                        }
                    }
                } else {
                    // Any other code sends only the fail code, and a waiting XMessage is left
                    // unprocessed.
                    if(mHandler != null){
                        mHandler.sendEmptyMessage(mUpdateFailWhat);
                    }
                }
            }
        });
    }
}
