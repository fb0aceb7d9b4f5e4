/*
 * Lets the signed-in user edit their profile: a grid of eight photo slots, nickname, birthday,
 * free-text info items and seven groups of interest tags. Nickname, birthday, text and tag edits
 * are applied to mUser and also recorded by server key in mRequestMap; upLoadInfo sends that map
 * with saveUser, and the back key asks to save whenever the map is non-empty. A photo travels from
 * the image picker (request 2) to upLoadPic, which marks its slot "temp_" and uploads the file in
 * the background, then through setAvatar to handleUpPhotoState, which writes the stored address
 * into the first "add_" slot or back into its own slot. Tapping slot 0 instead replaces the avatar
 * through modAvatar, and the edit dialog can promote or delete an existing photo. Changes to
 * mPhoto are followed by adapter notify calls, and the cached photo list and the avatar-change
 * event are refreshed after each photo operation.
 */
package com.dalvinix.pair.ui.activity;


import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.Tags;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.model.pair.UserLevel;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.UpPhoto;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.request.async.FileUploadManager;
import com.dalvinix.pair.request.async.ProcessUploadListener;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.adapter.PhotoAdapter;
import com.dalvinix.pair.ui.views.InfoItemView.InfoItemLayout;
import com.dalvinix.pair.ui.views.InfoItemView.InfoView;
import com.dalvinix.pair.ui.views.InfoItemView.LabelView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DatePicker;
import com.dalvinix.pair.ui.views.dialog.DatePickerDialogPro;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 编辑个人信息Activity
 */
public class SelfInfoEditActivity extends BaseActivity {

    /**
     * 显示个人照片（正方形）的grid view；
     */
    private RecyclerView mGridView;

    /**
     * adapter是处理grid view的adapter
     */
    private PhotoAdapter mAdapter;

    /**
     * mPhoto用来存放一个User照片的数组；
     */
    private ArrayList<UpPhoto> mPhoto = new ArrayList<>();

    /**
     * mCurrHandleList用来存放正在处理的photo；
     */
    private ArrayList<UpPhoto> mCurrHandleList = new ArrayList<>();

    /**
     * 个人标签Tags的整个项编辑部分；
     */
    private LabelView mSportView, mMusicView, mBookView, mMovieView, mFoodsView, mTravelView, mLabelView;

    /**
     * 个人信息InfoItemLayout的编辑部分
     */
    private InfoItemLayout mInfoItemLayout;

    /**
     * 昵称编辑
     */
    private LinearLayout mNameLayout;

    /**
     * 生日编辑
     */
    private RelativeLayout mBirthdayLayout;

    /**
     * Show the current birthday as yyyy-MM-dd and the current nickname; both are rewritten when an
     * edit is accepted.
     */
    private TextView mBirthdayView, mNameView;
    /**
     * 年，月，日
     */
    private int mYear, mMonth, mDay;

    /**
     * Working tag set for the seven label groups. loadInterest takes it from mUser or creates an
     * empty Tags, so onActivityResult can call its setters and then hand the same object back
     * through mUser.setTags.
     */
    private Tags mTags;

    /**
     * mUser is the cached current user and receives each accepted edit directly; mBackTempUser is
     * a clone taken in initEvents before any edit, written back to the cache when the user
     * declines to save. If cloning throws, mBackTempUser stays null.
     */
    private User mUser, mBackTempUser;

    /**
     * Side length in pixels of one photo cell, set in initViews before initEvents hands it to
     * PhotoAdapter.
     */
    private int mPhotoWidgetWidth;

    /**
     * Holds only the fields that changed, keyed by the server parameter names such as name,
     * birthday, school or tags_sport. Its size decides both whether leaving asks to save and
     * whether upLoadInfo sends anything.
     */
    private RequestMap mRequestMap = new RequestMap();

    /**
     * mDelOldAvatar用来存放需要删除的老头像url；
     */
    private UpPhoto mDelOldAvatar;

    /**
     * 上传将变成头像的照片，设置为头像；
     */
    private boolean mReplaceAvatar;

    /**
     * mCurrHandlePhoto用来存放用户当前操作的photo；
     */
    private UpPhoto mCurrHandlePhoto;

    /**
     * Task progress parsed from the "level" extra in initViews. While it is non-null, initEvents
     * shows its task description and checkUserLevelEvent may award the score; that method sets it
     * to null so the award screen opens at most once per activity.
     */
    private UserLevel mUserLevel;

    /**
     * Attached only to the question_edit view in initViews. A view whose id is 1 is ignored; any
     * other id opens QuestionListActivity.
     */
    private View.OnClickListener onQuestionItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 1:
                    break;
                default:
                    SysApplication.startActivity(mContext, QuestionListActivity.class);
                    break;
            }
        }
    };

    /**
     * 点击标签项时打开标签选择页面
     */
    private View.OnClickListener onInterestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch fills the same keys: the tag group name under "tag", a title, a label
            // string resource, and the currently chosen values under "check" when the group has
            // any. The request code picked here is the one onActivityResult switches on; for
            // example label_sport sends 102 and its result is stored under tags_sport.
            Bundle bundle = new Bundle();
            // Stays 0 when the clicked view matches none of the cases below.
            int requestCode = 0;
            switch (v.getId()) {
                case R.id.label_view:
                    bundle.putString("tag", "personality");
                    bundle.putString("title", "我的标签");
                    bundle.putInt("label", R.string.personality);
                    if (mTags.getPersonal() != null) {
                        bundle.putStringArray("check", mTags.getPersonal());
                    }
                    requestCode = 108;
                    break;
                case R.id.label_sport:
                    bundle.putString("tag", "sport");
                    bundle.putString("title", "运动");
                    bundle.putInt("label", R.string.sports);
                    if (mTags.getSport() != null) {
                        bundle.putStringArray("check", mTags.getSport());
                    }
                    requestCode = 102;
                    break;
                case R.id.label_music:
                    bundle.putString("tag", "music");
                    bundle.putString("title", "音乐");
                    if (mTags.getMusic() != null) {
                        bundle.putStringArray("check", mTags.getMusic());
                    }
                    bundle.putInt("label", R.string.music);
                    requestCode = 107;
                    break;
                case R.id.label_book:
                    bundle.putString("tag", "book");
                    bundle.putString("title", "书籍&动漫");
                    bundle.putInt("label", R.string.books);
                    if (mTags.getBook() != null) {
                        bundle.putStringArray("check", mTags.getBook());
                    }
                    requestCode = 103;
                    break;
                case R.id.label_movie:
                    bundle.putString("tag", "movie");
                    bundle.putString("title", "电影");
                    bundle.putInt("label", R.string.movies);
                    if (mTags.getMovie() != null) {
                        bundle.putStringArray("check", mTags.getMovie());
                    }
                    requestCode = 106;
                    break;
                case R.id.label_foods:
                    bundle.putString("tag", "food");
                    bundle.putString("title", "美食");
                    bundle.putInt("label", R.string.foods);
                    if (mTags.getFoods() != null) {
                        bundle.putStringArray("check", mTags.getFoods());
                    }
                    requestCode = 104;
                    break;
                case R.id.label_travel:
                    bundle.putString("tag", "travel");
                    bundle.putString("title", "足迹");
                    bundle.putInt("label", R.string.travel);
                    if (mTags.getTravel() != null) {
                        bundle.putStringArray("check", mTags.getTravel());
                    }
                    requestCode = 105;
                    break;
                default:
                    break;
            }
            SysApplication.startActivityForResult(mContext, ChooseLabelActivity.class, requestCode, bundle, null);
        }
    };

    /**
     * Awards the profile task once enough has been filled in. It counts slots whose address starts
     * with neither "add_" nor "temp_", so uploads still in progress do not count; with at least
     * two such photos and a non-null tag set it opens ObtainScoreActivity and clears mUserLevel.
     * Example: slots a.jpg, b.jpg, temp_x and add_3 give a count of 2, which triggers the award
     * when tags exist. Called after a successful profile save and one second after an uploaded
     * photo is placed.
     */
    private void checkUserLevelEvent() {
        if (mUserLevel == null) {
            return;
        }
        int count = 0;
        for (int i = 0; i < mPhoto.size(); i++) {
            final String photoAddress = mPhoto.get(i).getPhotoAddress();
            if (!photoAddress.startsWith("add_") && !photoAddress.startsWith("temp_")) {
                count++;
            }
        }

        if (count >= 2 && mUser.getTags() != null) {
            Bundle bundle = new Bundle();
            // getTask().getUserSave() must be non-null whenever mUserLevel is set, here and in
            // initEvents.
            bundle.putInt("got", mUserLevel.getTask().getUserSave().getGot());
            SysApplication.startActivity(mContext, ObtainScoreActivity.class, bundle);
            mUserLevel = null;
        }
    }

    /**
     * Asks the server to delete the photo stored at deletePhoto's address, with a progress dialog
     * during the request. With upload true (the edit dialog's delete) a success also removes the
     * tapped slot locally; with upload false (removing the old avatar after a replacement) only
     * the server copy is touched, because upLoadPic's complete callback has already dropped that
     * entry from mPhoto. A non-zero result code shows the server message and leaves the grid
     * unchanged.
     */
    private void deletePhoto(final UpPhoto deletePhoto, final boolean upload) {
        UserRequest.getInstance().deleteAvatar(deletePhoto.getPhotoAddress(), new RequestManager.RequestListener<UserList>() {

            @Override
            public void onError(String errorCode, String msg, int requestCode) {
                DialogHelper.closeProgress();
            }

            @Override
            public void onRequest() {
                DialogHelper.showProgress(mContext, mContext.getString(R.string.operate_pending_describe));
            }

            @Override
            public void onSuccess(UserList userList, String s, int i, Class clz) {
                DialogHelper.closeProgress();
                if (userList.getCode() == 0) {
                    if (upload) {
                        //删除后需要在最后面补一个添加项
                        int deleteIndex = mPhoto.lastIndexOf(mCurrHandlePhoto);
                        if (deleteIndex >= 0) {
                            // Appending the placeholder before removing keeps deleteIndex pointing
                            // at the right entry, since the new item goes after it, and returns
                            // the list to eight entries. Example: deleting slot 3 of eight makes
                            // nine entries, then removing index 3 brings it back to eight with
                            // later slots shifted up by one.
                            UpPhoto p = new UpPhoto();
                            p.setState(1);
                            p.setPhotoAddress("add_");
                            mPhoto.add(p);
                            mPhoto.remove(deleteIndex);

                            if (mReplaceAvatar) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter.notifyItemRemoved(deleteIndex);
                            }

                            // Rebuilds the cached photo list from the adapter's items, skipping
                            // any address that contains "add", then posts the avatar-change event
                            // so listeners reload the photos.
                            ArrayList<String> photoLists = new ArrayList<String>();
                            for (Object object : mAdapter.getItems()) {
                                String photo = ((UpPhoto) object).getPhotoAddress();
                                if (photo.contains("add")) {
                                    continue;
                                }
                                photoLists.add(photo);
                            }
                            AppCache.instance().setPhotos(photoLists);
                            EventBus.getDefault().post(new MessageEvent("android.intent.action.AVATAR_CHANGE_ACTION"));

                        }
                    }
                } else {
                    // A non-zero code keeps the slot and shows the server's message.
                    ToastUtils.showToast(mContext, userList.getMessage());
                }
            }
        });
    }

    /**
     * Returns the slot-0 photo only when no address starts with "add", that is when the grid has
     * no free slot; otherwise null. upLoadPic uses this to decide whether the old avatar is
     * deleted on the server after a replacement. mPhoto must not be empty, since get(0) is reached
     * whenever the loop finds no placeholder.
     */
    private UpPhoto fullPhoto() {
        UpPhoto ar = null;
        for (UpPhoto icon : mPhoto) {
            if (icon.getPhotoAddress().startsWith("add")) {
                return null;
            }
        }
        ar = mPhoto.get(0);

        return ar;
    }

    /**
     * 记录当前操作照片的本地地址，并返回其在照片列表中的位置，没有当前照片时返回-1
     */
    private int getHandlePhotoPosition(Uri realUri) {
        int decodeIndex = -1;
        if (mCurrHandlePhoto == null) {
            return decodeIndex;
        }
        // The temp address is the file name with any "cropped_" text removed, for example
        // /a/b/cropped_p1.jpg gives p1.jpg; handleUpPhotoState later finds this entry by checking
        // that its temp address starts with the uploaded url.
        mCurrHandlePhoto.setTempAddress(realUri.getPath().substring(realUri.getPath().lastIndexOf("/") + 1).replace("cropped_", ""));
        mCurrHandlePhoto.setLocalAddress(realUri.getPath());
        // The entry stays in mCurrHandleList until handleUpPhotoState or the upload failure
        // callback removes it.
        mCurrHandleList.add(mCurrHandlePhoto);
        decodeIndex = mPhoto.lastIndexOf(mCurrHandlePhoto);

        return decodeIndex;
    }

    /**
     * Copies the four free-text items (school, company, signature, mostarea) from the info layout
     * into mRequestMap and mUser when their text differs from mUser's value. A key that already
     * holds a non-empty value is not overwritten. Other item ids are skipped; hometown and
     * occupation arrive through onActivityResult instead. The mUser getters used here must not
     * return null, since equals is called on them.
     */
    private void getItemInput() {
        for (InfoView infoview : mInfoItemLayout.getInfoViews()) {
            int id = infoview.getId();
            switch (id) {
                case R.id.school:
                    if (!mUser.getSchool().equals(infoview.getText())) {
                        if (TextUtils.isEmpty(mRequestMap.get("school"))) {
                            mRequestMap.put("school", infoview.getText());
                            mUser.setSchool(infoview.getText());
                        }
                    }
                    break;
                case R.id.company:
                    if (!mUser.getCompany().equals(infoview.getText())) {
                        if (TextUtils.isEmpty(mRequestMap.get("company"))) {
                            mRequestMap.put("company", infoview.getText());
                            mUser.setCompany(infoview.getText());
                        }
                    }
                    break;
                case R.id.signature:
                    if (!mUser.getSign().equals(infoview.getText())) {
                        if (TextUtils.isEmpty(mRequestMap.get("signature"))) {
                            mRequestMap.put("signature", infoview.getText());
                            mUser.setSign(infoview.getText());
                        }
                    }

                    break;
                case R.id.mostarea:
                    if (!mUser.getMostarea().equals(infoview.getText())) {
                        if (TextUtils.isEmpty(mRequestMap.get("mostarea"))) {
                            mRequestMap.put("mostarea", infoview.getText());
                            mUser.setMostarea(infoview.getText());
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Runs on the back key. getItemInput is called first so text typed but not yet collected
     * counts as a change. With no changes the activity simply goes back; otherwise a
     * non-cancelable dialog either caches mUser and uploads, or caches the pre-edit clone and goes
     * back without sending. Because edits were applied to mUser in place, writing mBackTempUser is
     * what undoes them in the cache.
     */
    private void handleBackEvent() {
        getItemInput();
        if (mRequestMap.size() != 0) {
            DialogWrapper dialog = new DialogWrapper(mContext);
            dialog.title(R.string.prompt)
                    .message("是否保存修改？")
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .setCancelable(false)
                    .callback(new DialogWrapper.ButtonCallback() {
                        @Override
                        public void onPositive() {
                            // The edited user is cached before upLoadInfo collects input again and
                            // sends the map.
                            AppCache.instance().saveCurUser(mUser);
                            upLoadInfo();
                        }

                        @Override
                        public void onNegative() {
                            AppCache.instance().saveCurUser(mBackTempUser);
                            SelfInfoEditActivity.this.onBackPressed();
                        }
                    }).show();
        } else {
            onBackPressed();
        }
    }

    /**
     * Records the outcome of an upload for the pending entry whose temp address starts with url;
     * the last match wins, gives newNum (its slot in mPhoto) and is taken off mCurrHandleList.
     * With upload true the url goes into the first "add_" slot before it, or stays in its own slot
     * if none comes first, and a vacated slot becomes "add_". Example: three stored photos and a
     * tap on slot 5: slot 3 receives the url, slot 5 turns back into "add_", and the adapter
     * animates 5 to 3. Indexes 0 to 7 are read, so mPhoto must hold at least eight entries.
     */
    private void handleUpPhotoState(final int state, final boolean upload, final String url) {
        Logger.log("handleUpPhotoState  " + state + "  " + upload + "  " + url + "   ");
        int newNum = -1;
        int oldNum = 0;
        UpPhoto photo = null;
        for (int i = 0; i < mCurrHandleList.size(); i++) {
            if (mCurrHandleList.get(i).getTempAddress().startsWith(url)) {
                photo = mCurrHandleList.get(i);
                newNum = mPhoto.lastIndexOf(photo);
            }
        }

        if (photo != null) {
            mCurrHandleList.remove(photo);
        }

        //上传成功则放入第一个空位，否则恢复为添加项
        if (newNum >= 0) {
            if (upload) {
                for (int i = 0; i < 8; i++) {
                    String oldPhoto = mPhoto.get(i).getPhotoAddress();
                    if (oldPhoto.startsWith("add_")) {
                        mPhoto.get(i).setState(state);
                        mPhoto.get(i).setPhotoAddress(url);
                        mPhoto.get(i).setLocalAddress(mPhoto.get(newNum).getLocalAddress());
                        oldNum = i;
                        break;
                    } else if (newNum == i && mPhoto.get(i).getPhotoAddress().startsWith("temp_")) {
                        mPhoto.get(i).setState(state);
                        mPhoto.get(i).setPhotoAddress(url);
                        mPhoto.get(i).setLocalAddress(mPhoto.get(newNum).getLocalAddress());
                        oldNum = i;
                        break;
                    }
                }

                // oldNum is still 0 when slot 0 was the target or when the loop matched nothing;
                // in that case a "temp_" entry in slot 7 gets the url. Otherwise the source slot
                // is reset to a placeholder when the url moved to a different slot below 7.
                if (oldNum == 0 && mPhoto.get(7).getPhotoAddress().startsWith("temp_")) {
                    mPhoto.get(7).setState(state);
                    mPhoto.get(7).setPhotoAddress(url);
                } else {
                    if (oldNum < 7 && oldNum != newNum) {
                        mPhoto.get(newNum).setState(1);
                        mPhoto.get(newNum).setPhotoAddress("add_");
                    }
                }

                // Move and change animations are only used outside the avatar-replace flow; there
                // a new photo at slot 0 goes on to modAvatar, whose callback redraws the whole
                // grid.
                if (!mReplaceAvatar) {
                    mAdapter.notifyItemMoved(newNum, oldNum);
                }

                if (newNum == 0 && mReplaceAvatar) {
                    modAvatar(url);

                } else {
                    if (!mReplaceAvatar) mAdapter.notifyItemChanged(oldNum);

                }
            } else {
                // A failed result returns the slot to a placeholder with the given state.
                mPhoto.get(newNum).setState(state);
                mPhoto.get(newNum).setPhotoAddress("add_");
                if (mReplaceAvatar) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.notifyItemChanged(newNum);
                }
            }
            // Refreshes the cached photo list without placeholders or pending uploads. The
            // avatar-change event is posted here only when the photo is not at slot 0 and no
            // replacement is running, since modAvatar posts it in those cases. checkUserLevelEvent
            // runs one second later.
            if (upload) {
                ArrayList<String> photoLists = new ArrayList<String>();
                for (Object object : mPhoto) {
                    String photoAddress = ((UpPhoto) object).getPhotoAddress();
                    if (photoAddress.contains("add") || photoAddress.contains("temp")) {
                        continue;
                    }
                    photoLists.add(photoAddress);
                }
                AppCache.instance().setPhotos(photoLists);
                if (newNum != 0 && !mReplaceAvatar)
                    EventBus.getDefault().post(new MessageEvent("android.intent.action.AVATAR_CHANGE_ACTION"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkUserLevelEvent();
                    }
                }, 1000);
            }


            // Also takes mCurrHandlePhoto off the pending list; remove does nothing when it is no
            // longer there.
            mCurrHandleList.remove(mCurrHandlePhoto);
        }
    }

    /**
     * Fills the seven label rows from the user's tags, creating an empty Tags when the user has
     * none so later results can be stored. Each row gets its icon, hint, current values,
     * background, edit and clickable modes and the shared onInterestListener, which maps the row's
     * view id to a tag group and request code.
     */
    private void loadInterest() {

        mTags = mUser.getTags();

        if (mTags == null) {
            mTags = new Tags();
        }

        mLabelView.setTitle(R.drawable.ic_personality);
        mLabelView.setContent(mTags.getPersonal());
        mLabelView.setItemBgDrawble(R.drawable.btn_personality_label);
        mLabelView.setHint("我的个性标签");
        mLabelView.setEditMode(true);
        mLabelView.setClickableMode(true);
        mLabelView.setOnClickListener(onInterestListener);
        mLabelView.fullDivider();

        mSportView.setTitle(R.drawable.ic_sport);
        mSportView.setHint("我喜欢的运动");
        mSportView.setContent(mTags.getSport());
        mSportView.setItemBgDrawble(R.drawable.btn_sport_label);
        mSportView.setClickableMode(true);
        mSportView.setEditMode(true);
        mSportView.setOnClickListener(onInterestListener);

        mMusicView.setTitle(R.drawable.ic_music);
        mMusicView.setHint("我喜欢的音乐");
        mMusicView.setContent(mTags.getMusic());
        mMusicView.setItemBgDrawble(R.drawable.btn_music_label);
        mMusicView.setClickableMode(true);
        mMusicView.setEditMode(true);
        mMusicView.setOnClickListener(onInterestListener);

        mBookView.setTitle(R.drawable.ic_book);
        mBookView.setHint("我喜欢的书和动漫");
        mBookView.setContent(mTags.getBook());
        mBookView.setItemBgDrawble(R.drawable.btn_book_label);
        mBookView.setClickableMode(true);
        mBookView.setEditMode(true);
        mBookView.setOnClickListener(onInterestListener);

        mMovieView.setTitle(R.drawable.ic_movie);
        mMovieView.setHint("我喜欢的影视");
        mMovieView.setContent(mTags.getMovie());
        mMovieView.setItemBgDrawble(R.drawable.btn_movie_label);
        mMovieView.setClickableMode(true);
        mMovieView.setEditMode(true);
        mMovieView.setOnClickListener(onInterestListener);

        mFoodsView.setTitle(R.drawable.ic_foods);
        mFoodsView.setHint("我喜欢的美食");
        mFoodsView.setContent(mTags.getFoods());
        mFoodsView.setItemBgDrawble(R.drawable.btn_foods_label);
        mFoodsView.setClickableMode(true);
        mFoodsView.setEditMode(true);
        mFoodsView.setOnClickListener(onInterestListener);

        mTravelView.setTitle(R.drawable.ic_travel);
        mTravelView.setHint("我的旅行足迹");
        mTravelView.setContent(mTags.getTravel());
        mTravelView.setItemBgDrawble(R.drawable.btn_travel_label);
        mTravelView.setClickableMode(true);
        mTravelView.setEditMode(true);
        mTravelView.setOnClickListener(onInterestListener);
        mTravelView.fullDivider();
    }

    /**
     * @param url
     * @Desc: 修改用户头像
     */
    private void modAvatar(final String url) {
        // Sends the new avatar url together with the current server time as avatartime.
        RequestMap mapRQ = new RequestMap();
        mapRQ.put("avatar", url);
        mapRQ.put("avatartime", "" + ServerTimeManager.getInstance().getServerTime());


        UserRequest.getInstance().modifyAvatar(mapRQ, new RequestManager.RequestListener<UserList>() {

            @Override
            public void onError(String errorCode, String msg, int requestCode) {
                DialogHelper.closeProgress();
                Logger.log("errorMsg " + errorCode);
                ToastUtils.showToast(mContext, getString(R.string.operate_fail_describe));
            }

            @Override
            public void onRequest() {
                // The replace flow already ran an upload, so only the promote-existing-photo path
                // shows its own progress dialog.
                if (!mReplaceAvatar) {
                    DialogHelper.showProgress(mContext, "正在设置头像...");
                }
            }

            @Override
            public void onSuccess(UserList userList, String s, int code, Class clz) {
                Logger.logWithTag("TAG", "upLoadPic  onSuccess " + userList.getMessage() + "   " + userList.getCode());
                if (userList.getCode() == 0) {
                    AppCache.instance().setAvatar(url);
                    if (!mReplaceAvatar) {
                        // When an existing photo is promoted, it is swapped with slot 0: if the
                        // url is found at index 3, slot 0 takes that photo and slot 3 takes the
                        // old head, animated as a move from 3 to 0. If the url is not in the list,
                        // headIndex ends at the list size and is reset to 0, so slot 0 is set to
                        // null and straight back to the old head, leaving the list unchanged.
                        UpPhoto headPhoto = mPhoto.get(0);

                        UpPhoto photo = null;
                        int headIndex = 0;
                        ArrayList<String> photoLists = new ArrayList<String>();
                        for (headIndex = 0; headIndex < mPhoto.size(); headIndex++) {
                            UpPhoto tp = mPhoto.get(headIndex);
                            if (url.equals(tp.getPhotoAddress())) {
                                photo = mPhoto.get(headIndex);
                                break;
                            }
                        }
                        if (headIndex >= mPhoto.size()) {
                            headIndex = 0;
                        }
                        mPhoto.set(0, photo);
                        mPhoto.set(headIndex, headPhoto);
                        mAdapter.notifyItemMoved(headIndex, 0);

                        // The cached photo list is rebuilt in the new order, without entries
                        // starting with "add" or "temp".
                        for (Object object : mPhoto) {
                            String photo1 = ((UpPhoto) object).getPhotoAddress();
                            if (photo1.startsWith("add") || photo1.startsWith("temp")) {
                                continue;
                            }
                            photoLists.add(photo1);
                        }
                        AppCache.instance().setPhotos(photoLists);
                    } else {
                        // Replacement flow: the new photo is already at slot 0, so the grid is
                        // redrawn, and when the grid was full the displaced avatar is deleted on
                        // the server only, with upload false, because upLoadPic's complete
                        // callback removed it from mPhoto.
                        if (mReplaceAvatar) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.notifyItemChanged(0);
                        }
                        //删除被替换掉的旧头像
                        if (mDelOldAvatar != null) {
                            deletePhoto(mDelOldAvatar, false);
                        }
                    }
                    // Both success paths post the avatar-change event and call clearFaceMessage on
                    // the message store.
                    EventBus.getDefault().post(new MessageEvent("android.intent.action.AVATAR_CHANGE_ACTION"));

                    MessageDBOperator.getInstance().clearFaceMessage();
                } else {
                    ToastUtils.showToast(mContext, userList.getMessage());
                }
                // The progress dialog is closed for both result codes.
                DialogHelper.closeProgress();
            }
        });
    }

    /**
     * Stores an uploaded file url as a user photo through saveAvatar, then lets handleUpPhotoState
     * place it in the grid with state 1, the state settled slots carry, as opposed to the 0 set
     * while uploading. Any exception thrown while placing it is caught and the grid is redrawn
     * from the list as it stands.
     */
    private void setAvatar(final String url) {
        UserRequest.getInstance().saveAvatar(url, "1", new RequestManager.RequestListener<UserList>() {

            @Override
            public void onError(String errorCode, String msg, int requestCode) {
                DialogHelper.closeProgress();
                Logger.log("errorMsg " + errorCode);
                ToastUtils.showToast(mContext, getString(R.string.operate_fail_describe));
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(UserList userList, String s, int code, Class clz) {
                Logger.logWithTag("TAG", "upLoadPic  onSuccess " + userList.getMessage() + "   " + userList.getCode());
                if (userList.getCode() == 0) {
                    try {
                        handleUpPhotoState(1, true, url);
                    } catch (Exception e) {
                        mAdapter.notifyDataSetChanged();
                        e.printStackTrace();
                    }
                } else {
                    // A non-zero code shows the server message and redraws the grid.
                    ToastUtils.showToast(mContext, userList.getMessage());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * @Desc: 设置生日
     */
    private void setBirthday() {
        // The stored birthday is read as seconds since the epoch; if it does not parse, the picker
        // opens on the current date.
        Calendar ca = Calendar.getInstance();
        try {
            ca.setTimeInMillis(Long.parseLong(mUser.getBirthday()) * 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DATE);

        DatePickerDialogPro dpd = new DatePickerDialogPro(this, new DatePickerDialogPro.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // mMonth is one-based after this, while the picker and Calendar.set use zero-based
                // months; setBirthday recomputes mMonth from mUser before the next dialog.
                mYear = year;
                mDay = dayOfMonth;
                mMonth = monthOfYear;
                mMonth++;
                Calendar nowTimestamp = Calendar.getInstance();
                nowTimestamp.set(year, monthOfYear, dayOfMonth);
                String time = DateUtils2.formatTime(nowTimestamp.getTimeInMillis() / 1000, "yyyy-MM-dd");
                // Checks run in order, with Y as the current year: a year from Y-4 to Y-1, or a
                // past date within Y, is rejected as under five; a year before Y-100 as over a
                // hundred; and a date that ToolUtils.isPastDate does not treat as past is rejected
                // as a future date. Y-5 itself passes the first check.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                if (mYear > (currentYear - 5) && mYear < currentYear) {//未满5岁拒绝，简单判断
                    ToastUtils.showToast(mContext, "用户年龄不得小于5岁");
                } else if (ToolUtils.isPastDate(time) && mYear == currentYear) {
                    ToastUtils.showToast(mContext, "用户年龄不得小于5岁");
                } else if (mYear < (currentYear - 100)) {//出生于百年前,简单判断
                    ToastUtils.showToast(mContext, "用户年龄不得大于100岁");
                } else if (!ToolUtils.isPastDate(time)) {//未来时间
                    ToastUtils.showToast(mContext, "用户年龄不得大于当前时间");
                } else {
                    // An accepted, changed date is converted with DateUtils2.parseTime and written
                    // as a string to the request map, the info layout and mUser; the label shows
                    // the picked date either way.
                    if (!mUser.getBirthday().equals(time)) {
                        mRequestMap.put("birthday", String.valueOf(DateUtils2.parseTime(time)));
                        mInfoItemLayout.setBirthday(String.valueOf(DateUtils2.parseTime(time)));
                        mInfoItemLayout.refreshData();
                        mUser.setBirthday(String.valueOf(DateUtils2.parseTime(time)));
                    }
                    mBirthdayView.setText(time);
                }
            }
        }, mYear, mMonth, mDay);
        dpd.show();

    }

    /**
     * @param isAvatar 是否头像
     * @desc 上传照片
     */
    private void showChooseImageDialog(boolean isAvatar) {
        // Slot 0 offers picking a new avatar or running the avatar check; other slots go straight
        // to the single-image picker. Both pickers use request code 2, whose result reaches
        // upLoadPic through onActivityResult.
        if (isAvatar) {
            String[] items = new String[]{"头像选择", "头像验证"};
            new DialogWrapper(mContext).title(isAvatar ? "设置头像" : "上传照片").items(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                            intent.putExtra("select_count_mode", 0);
                            startActivityForResult(intent, 2);
                            break;
                        case 1:
                            testAvatar();
                            break;
                    }
                }
            }).show();
        } else {
            Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
            intent.putExtra("select_count_mode", 0);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Offered for slots holding a stored photo. Setting it as avatar sends its server address to
     * modAvatar outside the replace flow, because the click handler set mReplaceAvatar false for
     * any slot other than 0; deleting calls deletePhoto with upload true so the slot is also
     * removed locally.
     */
    private void showEditImageDialog() {
        String[] items = new String[]{"设置为头像", "删除照片"};
        new DialogWrapper(mContext).title("编辑")
                .items(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                modAvatar(mCurrHandlePhoto.getPhotoAddress());
                                break;
                            case 1:
                                deletePhoto(mCurrHandlePhoto, true);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Asks the server to check the current avatar. Code 0 shows a dialog with the user's head and
     * the returned text. Any other code shows the failure layout, splitting the content on "$":
     * the part before goes to the message and the part after, if present, to the hint, so
     * "msg$hint" fills both. Its negative button files a manual review request with
     * checkAvatarApply and reports the outcome in a dialog or a toast.
     */
    private void testAvatar() {
        UserRequest.getInstance().testAvatar(new RequestManager.RequestListener<JSONData>() {

            @Override
            public void onError(String code, String s2, int code2) {
                // The first error argument is shown as the toast text.
                ToastUtils.showToast(mContext, code);
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(JSONData data, String s, int code, Class clz) {
                if (data.getCode() == 0) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.view_avatar_true_layout, null);
                    UserHeadView head = (UserHeadView) view.findViewById(R.id.headView);
                    TextView m = (TextView) view.findViewById(R.id.message);
                    head.show(mUser, PhotoType.Type.MIDDLE);
                    m.setText(data.getContent());
                    new DialogWrapper(mContext).setView(view).positiveText("我知道了").show();
                } else {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.view_avatar_false_layout, null);
                    UserHeadView head = (UserHeadView) view.findViewById(R.id.headView);
                    TextView m = (TextView) view.findViewById(R.id.message);
                    TextView h = (TextView) view.findViewById(R.id.hint);
                    head.show(mUser, PhotoType.Type.MIDDLE);
                    final String contents[] = data.getContent().split("\\$");
                    m.setText(contents[0]);
                    if (contents.length > 1) {
                        h.setText(contents[1]);
                    }
                    new DialogWrapper(mContext).setView(view).negativeText("申请人工审核").positiveText("更换头像").callback(new DialogWrapper.ButtonCallback() {

                        @Override
                        public void onNegative() {
                            UserRequest.getInstance().checkAvatarApply(new RequestManager.RequestListener<JSONData>() {

                                @Override
                                public void onError(String code, String s2, int code2) {
                                    ToastUtils.showToast(mContext, code);
                                }

                                @Override
                                public void onRequest() {
                                }

                                @Override
                                public void onSuccess(JSONData s,
                                                      String rsp, int code, Class clz) {
                                    if (s.getCode() == 0) {
                                        View view = LayoutInflater.from(mContext).inflate(R.layout.view_avatar_test_layout, null);
                                        TextView m = (TextView) view.findViewById(R.id.message);
                                        m.setText(s.getContent());
                                        new DialogWrapper(mContext).setView(view).positiveText("我知道了").show();
                                    } else {
                                        ToastUtils.showToast(mContext, "申请人工审核失败");
                                    }
                                }
                            });
                        }

                    }).show();
                }
            }

        });

    }

    /**
     * Saves the collected edits. The soft keyboard is hidden first, then getItemInput gathers any
     * pending text; an empty map just goes back. Otherwise saveUser sends the map, and on code 0
     * the edited user is cached, the level award is checked, and after 200 ms the activity goes
     * back and posts USER_INFO_CHANGE_ACTION. Exceptions thrown while setting up the request are
     * only printed. Called from the options menu and from the save prompt.
     */
    private void upLoadInfo() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            getItemInput();
            if (mRequestMap.size() == 0) {
                onBackPressed();
            } else {
                UserRequest.getInstance().saveUser(mRequestMap, new RequestManager.RequestListener<UserList>() {

                    @Override
                    public void onError(String errorCode, String msg, int requestCode) {
                        ToastUtils.showMessage("操作失败");
                        DialogHelper.closeProgress();
                    }

                    @Override
                    public void onRequest() {
                        DialogHelper.showProgress(mContext, "信息修改中...");
                    }

                    @Override
                    public void onSuccess(UserList userList, String s, int code, Class clz) {
                        DialogHelper.closeProgress();
                        if (userList.getCode() == 0) {
                            AppCache.instance().saveCurUser(mUser);
                            checkUserLevelEvent();
                            //刷新个人信息
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressed();
                                    EventBus.getDefault().post(new MessageEvent("android.intent.action.USER_INFO_CHANGE_ACTION"));
                                }
                            }, 200);
                        } else {
                            // A non-zero code keeps the activity open and shows the server
                            // message.
                            ToastUtils.showMessage(userList.getMessage());
                        }
                    }

                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The toolbar's navigation icon calls onBackPressed directly, so unlike the back key it does
     * not go through handleBackEvent's save prompt.
     */
    @Override
    protected void initActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBar.setTitle("编辑个人资料");
        setSupportActionBar(actionBar);
    }

    /**
     * Runs after initViews, which has found the views and set mPhotoWidgetWidth and mUserLevel. If
     * no current user is cached nothing is bound. Otherwise the grid is built as exactly eight
     * slots: up to eight stored photos, then "add_" placeholders numbered from 0. Example: three
     * photos give slots 0 to 2 with their addresses, then "add_0" to "add_4".
     */
    @Override
    protected void initEvents() {
        mUser = AppCache.instance().getCurUser();
        if (mUser != null) {
            try {
                mBackTempUser = mUser.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            List<String> list = mUser.getPhotos();
            for (int i = 0; i < list.size(); i++) {
                UpPhoto p = new UpPhoto();
                p.setId(i);
                p.setState(1);
                p.setPhotoAddress(list.get(i));
                // The size check comes before the add, so at most eight stored photos are used and
                // the placeholder loop below adds none when there are more.
                if (mPhoto.size() >= 8) {
                    break;
                }
                mPhoto.add(p);
            }

            for (int i = 0; i < 8 - list.size(); i++) {
                UpPhoto p = new UpPhoto();
                p.setState(1);
                p.setId(i);
                p.setPhotoAddress("add_" + i);
                mPhoto.add(p);
            }

            mAdapter = new PhotoAdapter(mContext, mPhoto, mPhotoWidgetWidth);
            mGridView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mAdapter.setOnItemClickListener(new PhotoAdapter.OnPhotoItemClick() {
                @Override
                public void onItemClick(View view, int position) {
                    // Slot 0 starts the avatar-replace flow whatever it holds; upLoadPic then
                    // creates that slot's entry, so mCurrHandlePhoto is not set here. For other
                    // slots a placeholder opens the picker, a pending upload shows a notice, and a
                    // stored photo opens the edit dialog.
                    mReplaceAvatar = position == 0;
                    if (position == 0) {

                        showChooseImageDialog(true);
                    } else {
                        mCurrHandlePhoto = mAdapter.getItem(position);
                        Logger.log("upLoadPic  1  " + String.valueOf(mCurrHandlePhoto));
                        if (mCurrHandlePhoto.getPhotoAddress().startsWith("add_")) {
                            showChooseImageDialog(false);
                        } else if (mCurrHandlePhoto.getPhotoAddress().startsWith("temp_")) {
                            ToastUtils.showMessage("照片正在操作");
                        } else {
                            showEditImageDialog();
                        }
                    }
                }
            });
            mNameView.setText(mUser.getName());
            try {
                // A birthday that is not a number leaves the label as laid out.
                mBirthdayView.setText(DateUtils2.formatTime(Long.parseLong(mUser.getBirthday()), "yyyy-MM-dd"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mNameLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle;
                    try {
                        bundle = new Bundle();
                        bundle.putString("content", mNameView.getText().toString());
                        bundle.putString("title", "修改昵称");
                        // Request 12 returns the new nickname under "content", handled in
                        // onActivityResult.
                        SysApplication.startActivityForResult(mContext, EditTagInfoActivity.class, 12, bundle, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // When opened with a level task, its description is shown on entry.
            if (mUserLevel != null) {
                new DialogWrapper(mContext).title("提醒")
                        .message(mUserLevel.getTask().getUserSave().getDes()).positiveText("知道了").show();
            }

            mBirthdayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBirthday();
                }
            });
            mInfoItemLayout.setLoadUser(mUser);
            loadInterest();
        }
    }

    /**
     * Finds the views and sizes the grid: four columns, each cell a quarter of the screen width
     * less 1 dp, and a fixed height of two cells for the eight slots. Example: a 1080 px screen
     * where 1 dp is 3 px gives 267 px cells and a 534 px tall grid. All item animations last 150
     * ms. A missing or unparsable "level" extra leaves mUserLevel null.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_self_info_edit);
        mGridView = (RecyclerView) findViewById(R.id.dynamic_grid);
        mLabelView = (LabelView) findViewById(R.id.label_view);
        mInfoItemLayout = (InfoItemLayout) findViewById(R.id.info_item_layout);
        mSportView = (LabelView) findViewById(R.id.label_sport);
        mMusicView = (LabelView) findViewById(R.id.label_music);
        mBookView = (LabelView) findViewById(R.id.label_book);
        mMovieView = (LabelView) findViewById(R.id.label_movie);
        mFoodsView = (LabelView) findViewById(R.id.label_foods);
        mTravelView = (LabelView) findViewById(R.id.label_travel);
        findViewById(R.id.question_edit).setOnClickListener(onQuestionItemListener);
        mNameLayout = (LinearLayout) findViewById(R.id.name_edit);
        mBirthdayLayout = (RelativeLayout) findViewById(R.id.age_edit);
        mBirthdayView = (TextView) findViewById(R.id.tv_age);
        mNameView = (TextView) findViewById(R.id.tv_nick);
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        mGridView.setLayoutManager(manager);
        mPhotoWidgetWidth = mScreenWidth / 4 - ToolUtils.dpToPx(mContext, 1);
        mGridView.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth, mPhotoWidgetWidth * 2));
        mGridView.setItemAnimator(new DefaultItemAnimator());
        mGridView.getItemAnimator().setAddDuration(150);
        mGridView.getItemAnimator().setRemoveDuration(150);
        mGridView.getItemAnimator().setMoveDuration(150);
        mGridView.getItemAnimator().setChangeDuration(150);
        if (getIntent() != null) {
            try {
                mUserLevel = Utils.parse(getIntent().getStringExtra("level"), UserLevel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early when no Intent came back. Request 2 needs RESULT_OK and uploads only the first
     * selected path; the other codes do not check resultCode and act on any returned value. Name,
     * hometown and occupation are ignored when null or equal to the current value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                // An empty or missing selection shows the pick-error message instead of uploading.
                if (list != null && !list.isEmpty()) {
                    try {
                        upLoadPic(Uri.fromFile(new File(list.get(0))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(mContext, getString(R.string.crop__pick_error));
                }

            }
        } else if (requestCode == 12) {
            String name = data.getStringExtra("content");
            if (name == null || name.equals(mUser.getName())) {
                return;
            }
            mNameView.setText(name);
            mRequestMap.put("name", name);
            mUser.setName(name);
        } else if (requestCode == 101) {
            String hometown = data.getStringExtra("tag");
            if (hometown == null || hometown.equals(mUser.getHometown()))
                return;
            mInfoItemLayout.setHometown(hometown);
            mInfoItemLayout.refreshData();
            // The layout and request map get the raw value, while mUser stores it with commas
            // removed, so "A,B" becomes "AB".
            mRequestMap.put("hometown", hometown);
            mUser.setHometown(hometown.replace(",", ""));
        } else if (requestCode == 100) {
            String occupation = data.getStringExtra("tag");
            if (occupation == null || occupation.equals(mUser.getOccupation()))
                return;
            mInfoItemLayout.setOccupation(occupation);
            mInfoItemLayout.refreshData();
            // Same comma handling as hometown.
            mRequestMap.put("occupation", occupation);
            mUser.setOccupation(occupation.replace(",", ""));
        } else if (requestCode == 102) {
            String sport = data.getStringExtra("tag");
            // The selection is compared with the stored tags joined by commas. A null extra would
            // throw here.
            if (mUser.getTags() != null && mUser.getTags().getSport() != null && sport.equals(TextUtils.join(",", mUser.getTags().getSport()))) {
                return;
            }
            // An empty selection is stored as null so the group is cleared, while the request map
            // receives the string as returned; otherwise "a,b" becomes the array {"a","b"} for
            // both the view and mTags.
            mSportView.setContent(TextUtils.isEmpty(sport) ? null : sport.split(","));
            mSportView.showContextView();
            mRequestMap.put("tags_sport", sport);
            mTags.setSport(TextUtils.isEmpty(sport) ? null : sport.split(","));
            // setTags is what attaches a Tags created in loadInterest to the user when the user
            // had none.
            mUser.setTags(mTags);
        } else if (requestCode == 107) {
            // The music, book, movie, food, travel and personal branches below follow the sport
            // branch, each with its own request code, view and tags_ key.
            String music = data.getStringExtra("tag");
            if (mUser.getTags() != null && mUser.getTags().getMusic() != null && music.equals(TextUtils.join(",", mUser.getTags().getMusic()))) {
                return;
            }
            mMusicView.setContent(TextUtils.isEmpty(music) ? null : music.split(","));
            mMusicView.showContextView();
            mRequestMap.put("tags_music", music);
            mTags.setMusic(TextUtils.isEmpty(music) ? null : music.split(","));
            mUser.setTags(mTags);
        } else if (requestCode == 103) {
            String book = data.getStringExtra("tag");
            if (mUser.getTags() != null && mUser.getTags().getBook() != null && book.equals(TextUtils.join(",", mUser.getTags().getBook()))) {
                return;
            }
            mBookView.setContent(TextUtils.isEmpty(book) ? null : book.split(","));
            mBookView.showContextView();
            mRequestMap.put("tags_book", book);
            mTags.setBook(TextUtils.isEmpty(book) ? null : book.split(","));
            mUser.setTags(mTags);
        } else if (requestCode == 106) {
            String movie = data.getStringExtra("tag");
            if (mUser.getTags() != null && mUser.getTags().getMovie() != null && movie.equals(TextUtils.join(",", mUser.getTags().getMovie()))) {
                return;
            }
            mMovieView.setContent(TextUtils.isEmpty(movie) ? null : movie.split(","));
            mMovieView.showContextView();
            mRequestMap.put("tags_movie", movie);
            mTags.setMovie(TextUtils.isEmpty(movie) ? null : movie.split(","));
            mUser.setTags(mTags);
        } else if (requestCode == 104) {
            String foods = data.getStringExtra("tag");
            if (mUser.getTags() != null && mUser.getTags().getFoods() != null && foods.equals(TextUtils.join(",", mUser.getTags().getFoods()))) {
                return;
            }
            mFoodsView.setContent(TextUtils.isEmpty(foods) ? null : foods.split(","));
            mFoodsView.showContextView();
            mRequestMap.put("tags_foods", foods);
            mTags.setFoods(TextUtils.isEmpty(foods) ? null : foods.split(","));
            mUser.setTags(mTags);
        } else if (requestCode == 105) {
            String travel = data.getStringExtra("tag");
            if (mUser.getTags() != null && mUser.getTags().getTravel() != null && travel.equals(TextUtils.join(",", mUser.getTags().getTravel()))) {
                return;
            }
            mTravelView.setContent(TextUtils.isEmpty(travel) ? null : travel.split(","));
            mTravelView.showContextView();
            mRequestMap.put("tags_travel", travel);
            mTags.setTravel(TextUtils.isEmpty(travel) ? null : travel.split(","));
            mUser.setTags(mTags);
        } else if (requestCode == 108) {
            String personal = data.getStringExtra("tag");
            if (mUser.getTags() != null && mUser.getTags().getPersonal() != null && personal.equals(TextUtils.join(",", mUser.getTags().getPersonal()))) {
                return;
            }
            mLabelView.setContent(TextUtils.isEmpty(personal) ? null : personal.split(","));
            mLabelView.showContextView();
            mRequestMap.put("tags_personal", personal);
            mTags.setPersonal(TextUtils.isEmpty(personal) ? null : personal.split(","));
            mUser.setTags(mTags);
        }
    }

    /**
     * initViews must run first, since initActionBar and initEvents use the views it finds and the
     * values it computes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The back key goes to handleBackEvent. super.onKeyDown is not called for any key and false is
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackEvent();
        }
        return false;
    }

    /**
     * Any selected menu item triggers upLoadInfo and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        upLoadInfo();
        return true;
    }

    /**
     * Starts uploading a picked image. In the replace flow a new entry is inserted at slot 0,
     * giving nine entries until the upload completes, and mDelOldAvatar is set to the old head
     * only when the grid had no free slot, checked before the insert. Otherwise the tapped slot is
     * used and nothing is deleted. The slot is then marked state 0 with a "temp_" address, which
     * keeps it out of cached lists and makes taps report it as busy.
     */
    public void upLoadPic(final Uri data) {

        if (mReplaceAvatar) {
            UpPhoto p = new UpPhoto();
            p.setState(1);
            mCurrHandlePhoto = p;
            mDelOldAvatar = fullPhoto();
            mPhoto.add(0, p);
        } else {
            mDelOldAvatar = null;
        }
        // -1 comes back when there is no current photo or it is not in mPhoto.
        final int decodeIndex = getHandlePhotoPosition(data);

        if (decodeIndex < 0) {
            ToastUtils.showToast(mContext, "头像上传失败");
        } else {

            mPhoto.get(decodeIndex).setState(0);
            mPhoto.get(decodeIndex).setPhotoAddress("temp_" + data.toString());
            final UpPhoto uploadPhoto = mPhoto.get(decodeIndex);
            // The photo and the flow flag are captured so the failure callback reverts the entry
            // that was started, even if another slot has been tapped since.
            final boolean replaceAvatar = mReplaceAvatar;
            if (mReplaceAvatar) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyItemChanged(decodeIndex);
            }

            try {
                // The listener is set before builder and uploadBackground, so the callbacks are in
                // place when the background upload starts.
                FileUploadManager.getInstance().listener(new ProcessUploadListener<String>() {

                    @Override
                    public void complete(String url) {
                        // The replace flow trims the list back to eight: with a full grid it
                        // removes index 1, the old avatar pushed down by the insert, which
                        // modAvatar later deletes on the server; otherwise it removes the last
                        // entry. Example: five photos and three placeholders become nine entries,
                        // and dropping the last placeholder leaves the old avatar as an ordinary
                        // photo in slot 1.
                        if (mReplaceAvatar) {
                            mPhoto.remove(mDelOldAvatar != null ? 1 : (mPhoto.size() - 1));
                        }
                        setAvatar(url);


                    }

                    @Override
                    public void failure(String err_msg) {
                        // On failure the entry leaves the pending list; an inserted avatar entry
                        // is removed again, while a tapped slot goes back to a placeholder with
                        // state 1.
                        Logger.log("errorMsg " + err_msg);
                        ToastUtils.showToast(mContext, getString(R.string.operate_fail_describe));
                        mCurrHandleList.remove(uploadPhoto);
                        if (replaceAvatar) {
                            mPhoto.remove(uploadPhoto);
                        } else {
                            uploadPhoto.setState(1);
                            uploadPhoto.setPhotoAddress("add_");
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }).builder(new FileUploadManager.Builder().context(mContext).path(data.getPath()).uploadType(1).build()).uploadBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
