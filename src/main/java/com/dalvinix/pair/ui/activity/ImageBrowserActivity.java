/*
 * Shows a swipeable pager of full-size images built from the launching intent. handleIntentData
 * reads a PhotoType parcel and expands it into a list based on its type. For a chat image, the
 * list holds every image message of the same conversation from the message database, and the pager
 * opens on the tapped one. For an announce or potluck, the list holds every image of the parsed
 * object, and the pager opens at the "position" extra; any other type is shown alone. init then
 * creates one PhotoFragment per entry and a "current/total" counter. handleIntentData must run
 * before init because init reads mPosition and the list.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.model.pair.Announce;
import com.dalvinix.core.model.pair.Image;
import com.dalvinix.core.model.pair.Potluck;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.fragment.PhotoFragment;
import com.dalvinix.pair.ui.views.HackyViewPager;
import com.dalvinix.pair.ui.views.widget.PhotoTextView;

import java.util.ArrayList;

/**
 * 图片浏览
 */
public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent key for the PhotoType parcel, despite its name.
     */
    public static final String PATH = "path";

    public final static String IMAGE_TYPE = "image_type";

    /** 聊天图片 */
    public final static String CHAT_IMAGE = "chat_image";
    /** 活动图片 */
    public final static String EVENT_IMAGE = "event_image";
    /** 头像图片 */
    public final static String AVATAR_IMAGE = "avatar_image";

    private String mType;

    /**
     * Zero-based index of the shown image. The counter displays it plus one.
     */
    private int mPosition;

    private ArrayList<PhotoType> mPhotoNetUrlList = new ArrayList<>();

    private HackyViewPager mSvpPager;
    private PhotoTextView mPtvPage;
    private PhotoType mPhotoType;

    private void handleIntentData() {
        mPhotoType = getIntent().getParcelableExtra(PATH);
        switch (mPhotoType.getType()) {
        case CHAT_IMAGE:
            ChatImageMessage message = Utils.parse(getIntent().getStringExtra("message"), ChatImageMessage.class);
            ArrayList<XMessage> msgs = null;
            if (message == null) {
                ToastUtils.showToast("没有找到图片");
                finish();
                return;
            }
            // A one-to-one chat is looked up by the other participant's uid relative to the
            // current user. Any other message type is looked up by its group id.
            if (message.getMessageType() == MessageType.CHAT) {
                msgs = MessageDBOperator.getInstance().getMsgByContentType(
                        message.getOtherUser(AppCache.instance().getCurUser().getUid()).getUid(),
                        message.getMessageType(), message.getMessageContentType());
            } else {
                msgs = MessageDBOperator.getInstance().getMsgByContentType(message.getGroup().getGroupId(),
                        message.getMessageType(), message.getMessageContentType());
            }
            if (message == null || msgs.isEmpty()) {
                ToastUtils.showToast("没有找到图片");
                finish();
                return;
            }
            // Locates the tapped message in the loaded list using XMessage equality, so the pager
            // opens on it.
            mPosition = msgs.lastIndexOf(message);
            for (XMessage msg : msgs) {
                PhotoType photo = new PhotoType(PhotoType.Type.CHAT_IMAGE);
                // Each message supplies original and small URLs. The local path is set only for
                // messages the current user sent and is empty otherwise.
                photo.setOriginalAddress(ToolUtils.getChatImageUrl((ChatImageMessage) msg, PhotoType.Type.ORIGINAL));
                photo.setSmallAddress(ToolUtils.getChatImageUrl((ChatImageMessage) msg, PhotoType.Type.SMALL));
                // The casts rely on the query returning messages of the tapped message's content
                // type.
                photo.setLocalAddress(msg.isSend(AppCache.instance().getCurUser().getUid()) ? ((ChatImageMessage) msg)
                        .getLocalPath() : "");
                mPhotoNetUrlList.add(photo);
            }
            break;
        case ANNOUNCE_IMAGE:
            Announce announce = Utils.parse(getIntent().getStringExtra("announce"), Announce.class);
            // The start index defaults to 0 when no "position" extra is given.
            mPosition = getIntent().getIntExtra("position", 0);
            for (Image img : announce.getImages()) {
                PhotoType photo = new PhotoType(PhotoType.Type.ANNOUNCE_IMAGE);
                photo.setOriginalAddress(img.getOriginal());
                photo.setSmallAddress(img.getSmall());
                photo.setLargeAddress(img.getLarge());
                mPhotoNetUrlList.add(photo);
            }
            break;
        case POTLUCK_IMAGE:
            Potluck potluck = Utils.parse(getIntent().getStringExtra("potluck"), Potluck.class);
            mPosition = getIntent().getIntExtra("position", 0);
            for (Image img : potluck.getImages()) {
                PhotoType photo = new PhotoType(PhotoType.Type.POTLUCK_IMAGE);
                photo.setOriginalAddress(img.getOriginal());
                photo.setSmallAddress(img.getSmall());
                photo.setLargeAddress(img.getLarge());
                mPhotoNetUrlList.add(photo);
            }
            break;
        default:
            // Any other type is shown as a single page using the PhotoType exactly as received.
            mPhotoNetUrlList.add(mPhotoType);
            break;
        }
    }

    private void init() {
        // For example, position 2 in a list of 5 shows "3/5".
        mPtvPage.setText((mPosition + 1) + "/" + mPhotoNetUrlList.size());
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mPhotoNetUrlList.size();
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new PhotoFragment();
                Bundle bundle = new Bundle();
                // Each page's fragment receives its PhotoType under the key "photo_type".
                bundle.putParcelable("photo_type", mPhotoNetUrlList.get(position));
                fragment.setArguments(bundle);
                return fragment;
            }
        };
        mSvpPager.setAdapter(adapter);
        mSvpPager.setCurrentItem(mPosition);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation is played, and the zoom_exit animation runs as the activity closes.
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    protected void initEvents() {
        mSvpPager.setOnPageChangeListener(this);
        // Keeps one page on each side of the current one alive.
        mSvpPager.setOffscreenPageLimit(1);
    }

    @Override
    protected void initViews() {
        mSvpPager = (HackyViewPager) findViewById(R.id.imagebrowser_svp_pager);
        mPtvPage = (PhotoTextView) findViewById(R.id.imagebrowser_ptv_page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagebrowser);
        handleIntentData();
        initViews();
        initEvents();
        init();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        // Since the adapter count equals the list size, the modulo leaves the position unchanged.
        // For example, position 4 of 5 shows "5/5".
        mPtvPage.setText((mPosition % mPhotoNetUrlList.size() + 1) + "/" + mPhotoNetUrlList.size());
    }
}
