/*
 * Lists the users who follow a channel, page by page, and opens a user's profile when a row is
 * tapped. The channel id comes from the "channelId" extra. onCreate loads page 1, and each footer
 * click increments mPage and loads the next page. Page 1 replaces mUsers and later pages are
 * appended. A failed reply or an error steps mPage back, so the next click retries the same page.
 * Each row shows gender, age worked out from the birthday, distance, an editor badge, the avatar
 * and the name.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.AvatarHeadView;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道关注者Activity
 */
public class ChannelFollowersActivity extends BaseActivity {
    private Toolbar mToolbar;
    private PullListView mPullListView;
    private FollowersAdapter mFollowersAdapter;
    private String mChannelId;
    /**
     * Backing list for both the adapter and the item click; only updateFollowers changes it.
     */
    private List<User> mUsers = new ArrayList<User>();
    /**
     * Page last requested; the rollback checks keep it at 1 or above.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_followers_layout);
        initViews();
        initEvents();
        // The first load must come after initViews, because that is where mChannelId is read.
        updateFollowers();
    }

    @Override
    protected void initViews() {
        mToolbar= (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("关注者");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullListView= (PullListView) findViewById(R.id.listView);
        mPullListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mFollowersAdapter = new FollowersAdapter();
        mPullListView.setAdapter(mFollowersAdapter);
        // No data has loaded yet, so the adapter is always empty at this point and the empty view
        // is always installed.
        if (mFollowersAdapter.isEmpty()) {
            mPullListView.setEmptyView(LayoutInflater.from(mContext).inflate(R.layout.follow_empty_layout, null));
        }
        Intent intent = getIntent();
        // The channel id is read before any request is made, which updateFollowers depends on.
        mChannelId = intent.getStringExtra("channelId");
    }

    @Override
    protected void initEvents() {
        mPullListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView pullListView) {
                // Incremented before the request so it asks for the next page; failures undo this.
                mPage++;
                updateFollowers();
            }
        });

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                // The tapped User is passed to UserInfoActivity as JSON under "user", indexed
                // straight into mUsers by position.
                intent.putExtra("user", Utils.json(mUsers.get(position)));
                SysApplication.startActivity(mContext, intent);
            }
        });
    }

    /**
     * 请求获取当前频道的关注者
     */
    private void updateFollowers() {
        ChannelRequest.getInstance().getChannelFollowers(mChannelId, mPage, new RequestManager.RequestListener<UserList>() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(UserList userList, String response, int requestId, Class userListClass) {
                if (userList.getCode() == 0) {//请求成功
                    // Page 1 replaces the list and later pages append; for example, page 2 with 20
                    // users added to 20 existing users gives 40 rows.
                    if (mPage == 1) {
                        mUsers.clear();
                    }
                    mUsers.addAll(userList.getData());
                } else {
                    // Steps back only when past page 1, so the next click requests the same page
                    // again. For example, a failure on page 3 leaves mPage at 2, and the next
                    // click asks for 3.
                    if (mPage > 1) {
                        mPage--;
                    }
                    ToastUtils.showToast(mContext, "获取关注者失败");
                }
                // The list is refreshed even for a failure code, so the rows match mUsers.
                mFollowersAdapter.notifyDataSetChanged();

                // The reply's hasMore flag is passed to the list for both success and failure
                // codes.
                mPullListView.onOperateComplete(userList.isHasMore());

            }

            @Override
            public void onError(String response, String requestUrl, int requestId) {
                if (mPage > 1) {
                    mPage--;
                }
                // Ends the footer operation without a hasMore flag; the response text from the
                // request is shown as the toast.
                mPullListView.onOperateComplete();
                ToastUtils.showToast(mContext, response);
            }
        });
    }

    /**
     * Keeps one row's views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private AvatarHeadView head;
        private TextView name;
        private TextView distance;
        private LinearLayout ageGenderView;
        private ImageView genderView;
        private TextView age;
        private View editorView;
    }

    class FollowersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public User getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_followers_layout, null);
                holder = new ViewHolder();
                holder.head = (AvatarHeadView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                holder.ageGenderView = (LinearLayout) convertView.findViewById(R.id.ageGenderLayout);
                holder.genderView = (ImageView) convertView.findViewById(R.id.userGender);
                holder.age = (TextView) convertView.findViewById(R.id.userAge);
                holder.editorView = convertView.findViewById(R.id.editorLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            User user = getItem(position);
            // Gender "0" marks the age/gender layout as selected and shows the female icon; any
            // other value shows the male icon.
            holder.ageGenderView.setSelected(user.getGender().equals("0"));
            holder.genderView.setBackgroundResource(user.getGender().equals("0") ? R.drawable.img_female_icon : R.drawable.img_male_icon);
            // Age is worked out from the birthday each time a row is bound.
            holder.age.setText(DateUtils2.getAgeInYears(user.getBirthday()));
            holder.distance.setText(user.getDistance());
            // GONE hides the editor badge without leaving space for non-editors.
            holder.editorView.setVisibility(user.isEditor() ? View.VISIBLE : View.GONE);

            if (user != null) {
                holder.head.showNormalHeadImage(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar()), false);
                holder.name.setText(user.getName());
            }
            return convertView;
        }
    }
}
