/*
 * Builds the main screen's bottom tab bar in code and switches the linked Fragments by hiding and
 * showing them, never replacing them. The constructor adds one tab per Fragment plus a central "+"
 * publish button, adds every Fragment to the container with only the first visible, and then
 * reports when the first tab is ready. onClick either starts the publish flow, scrolls the current
 * tab to the top, or swaps the visible Fragment and recolors the titles. The host calls the two
 * public update methods to refresh the unread-message badge and the new-follow dot from
 * MessageDBOperator.
 */
package com.dalvinix.pair.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelListActivity;
import com.dalvinix.pair.ui.fragment.FollowFragment;
import com.dalvinix.pair.ui.fragment.MessageFragment;
import com.dalvinix.pair.ui.views.widget.BadgeView;

import java.util.List;

/**
 * 主界面底部的 tab 栏: 每个 tab 对应一个 Fragment, 全部先加入 fragmentContentId, 之后只 show/hide
 * (各 Fragment 靠 onHiddenChanged 接管工具栏). 中间的发布按钮先选主题 (ChannelListActivity,
 * type=publish, 请求码 6), 选图由宿主 Activity 接着做. 消息 tab 显示未读数, 关注 tab 有新关注时显示红点.
 */
public class FragmentTabAdapter implements View.OnClickListener {

    /**
     * The host implements this; both callbacks run on the UI thread.
     */
    public interface OnTabListener {
        /** 第一个 tab 已加载, 可以去掉启动图 */
        void onLoadCompleteListener();

        /**
         * checkedId is the generated view id of the tapped tab, and index is its position in the
         * fragments list, not counting the publish button.
         */
        void onRgsExtraCheckedChanged(LinearLayout tabs, int checkedId, int index);
    }

    /**
     * Indexed by Fragment position, so the list must hold at most four Fragments.
     */
    private static final String[] TITLES = {"首页", "吃货活动", "消息", "我"};
    /** MainActivity.onActivityResult 里选好主题后去选图 */
    public static final int REQUEST_PUBLISH = 6;

    private FragmentActivity mActivity;
    private List<Fragment> mFragments;
    private LinearLayout mTabs;
    private OnTabListener mListener;
    private TextView[] mTabViews;
    private BadgeView mMessageBadge;
    /**
     * Only created when one of the Fragments is a FollowFragment; otherwise it stays null and
     * updateUnReadFollowHint does nothing.
     */
    private View mFollowHint;
    /**
     * Index into mFragments of the visible Fragment; clicks and the follow dot both rely on it.
     */
    private int mCurrentTab;

    public FragmentTabAdapter(FragmentActivity activity, boolean splashLaunch, List<Fragment> fragments, int fragmentContentId,
                              LinearLayout tabs, int screenWidth, OnTabListener listener) {
        mActivity = activity;
        mFragments = fragments;
        mTabs = tabs;
        mListener = listener;
        // Holds only the title TextViews, one per Fragment, so the publish button is never
        // recolored.
        mTabViews = new TextView[fragments.size()];

        // 四个 tab 加中间的发布按钮平分屏幕宽度
        int itemWidth = screenWidth / (fragments.size() + 1);
        // The tab order is built here; with four Fragments and a 1080-pixel screen each cell is
        // 1080 / 5 = 216 pixels.
        for (int i = 0; i < fragments.size(); i++) {
            // The button is inserted before tab size / 2, so four Fragments give tab 0, tab 1, +,
            // tab 2, tab 3.
            if (i == fragments.size() / 2) {
                TextView publish = new TextView(activity);
                publish.setText("+");
                publish.setTextSize(28);
                publish.setGravity(Gravity.CENTER);
                publish.setTextColor(activity.getResources().getColor(R.color.primary));
                publish.setId(R.id.action_publish);
                publish.setOnClickListener(this);
                mTabs.addView(publish, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            FrameLayout item = new FrameLayout(activity);
            TextView title = new TextView(activity);
            title.setText(TITLES[i]);
            title.setGravity(Gravity.CENTER);
            item.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Each tab needs its own id because that id is passed to onRgsExtraCheckedChanged.
            item.setId(View.generateViewId());
            // The tag is the Fragment index that onClick reads back; the publish button has no tag
            // and is handled first.
            item.setTag(i);
            item.setOnClickListener(this);
            mTabViews[i] = title;
            // Badge and dot are attached to the matching tab by Fragment type, so the tab order
            // can change without changing this code.
            if (fragments.get(i) instanceof MessageFragment) {
                mMessageBadge = new BadgeView(activity);
                mMessageBadge.setTextSize(10);
                mMessageBadge.setPadding(ToolUtils.dpToPx(activity, 5), 0);
                mMessageBadge.setVisibility(View.GONE);
                item.addView(mMessageBadge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            } else if (fragments.get(i) instanceof FollowFragment) {
                // A small BadgeView with no text is used as an 8 dp dot, inset 8 dp from the
                // top-right corner.
                mFollowHint = new BadgeView(activity);
                mFollowHint.setVisibility(View.GONE);
                int size = ToolUtils.dpToPx(activity, 8);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
                params.setMargins(0, size, size, 0);
                item.addView(mFollowHint, params);
            }
            mTabs.addView(item, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // 全部加入, 只留第一个可见; 之后切换时隐藏的先于显示的收到 onHiddenChanged
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Every Fragment is added once here; later switches only hide and show, so each one keeps
        // its view and state.
        for (int i = 0; i < fragments.size(); i++) {
            ft.add(fragmentContentId, fragments.get(i));
            if (i != 0) {
                ft.hide(fragments.get(i));
            }
        }
        // commit() is asynchronous, so the Fragments may not yet be attached when the constructor
        // returns.
        ft.commit();
        // Colors, badge and dot are set up only after this, because each of them reads the current
        // tab.
        mCurrentTab = 0;
        updateTabState();
        updateUnReadMessageSize();
        updateUnReadFollowHint();

        if (splashLaunch) {
            // 启动图一直盖着, 等第一个 tab 画出来
            mTabs.post(new Runnable() {
                @Override
                public void run() {
                    // Posting delays the callback until the tab bar's queued work has run, after
                    // the first layout, so the splash stays up over an empty screen.
                    mListener.onLoadCompleteListener();
                }
            });
        } else {
            // Without a splash the callback runs at once, inside the constructor, so the listener
            // must be ready before the adapter is built.
            mListener.onLoadCompleteListener();
        }
    }

    @Override
    public void onClick(View v) {
        // The result goes to the host Activity's onActivityResult with request code 6; this
        // adapter doesn't handle it.
        if (v.getId() == R.id.action_publish) {
            Intent intent = new Intent(mActivity, ChannelListActivity.class);
            intent.putExtra("type", "publish");
            mActivity.startActivityForResult(intent, REQUEST_PUBLISH);
            return;
        }
        // Safe to unbox here because every tab cell except the publish button was given an Integer
        // tag.
        int index = (Integer) v.getTag();
        if (index == mCurrentTab) {
            // 再点当前 tab 回到顶部
            Fragment fragment = mFragments.get(index);
            // Only the follow and message Fragments support scrolling to the top; tapping any
            // other current tab does nothing.
            if (fragment instanceof FollowFragment) {
                ((FollowFragment) fragment).scrollToTop();
            } else if (fragment instanceof MessageFragment) {
                ((MessageFragment) fragment).scrollToTop();
            }
            return;
        }
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.hide(mFragments.get(mCurrentTab));
        ft.show(mFragments.get(index));
        // Allowing state loss lets a tap right after the state is saved still switch tabs instead
        // of throwing.
        ft.commitAllowingStateLoss();
        mCurrentTab = index;
        updateTabState();
        updateUnReadFollowHint();
        // Called only on a real tab change, never on a reselect or on the publish button.
        mListener.onRgsExtraCheckedChanged(mTabs, v.getId(), index);
    }

    private void updateTabState() {
        // The selected title uses the primary color and all others use gray.
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setTextColor(mActivity.getResources().getColor(i == mCurrentTab ? R.color.primary : R.color.gray));
        }
    }

    /**
     * 单聊和群聊的未读数之和, 超过 99 显示 99+
     */
    public void updateUnReadMessageSize() {
        if (mMessageBadge == null) {
            return;
        }
        // Example: 80 single-chat plus 30 group-chat unread messages gives 110, shown as "99+"; 0
        // hides the badge.
        int count = MessageDBOperator.getInstance().getUnReadMsgNum() + MessageDBOperator.getInstance().getUnReadGroupMsgNum();
        mMessageBadge.setText(count > 99 ? "99+" : String.valueOf(count));
        mMessageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 有未看的关注消息时关注 tab 显示红点; 正在看关注 tab 时不显示 (FollowFragment 显示时会清掉这些消息)
     */
    public void updateUnReadFollowHint() {
        if (mFollowHint == null) {
            return;
        }
        // Checked by type, so the dot also hides as soon as the user switches to the follow tab.
        boolean onFollow = mFragments.get(mCurrentTab) instanceof FollowFragment;
        mFollowHint.setVisibility(!onFollow && MessageDBOperator.getInstance().getFollowMessage() != null ? View.VISIBLE : View.GONE);
    }
}
