/*
 * Shows a paged list of users returned by PotluckRequest for the group passed as JSON in the
 * "group" extra. onCreate builds the views and makes the first request, then wires the click
 * listeners, then sets up the toolbar. Tapping a row opens UserInfoActivity with that user as
 * JSON. A footer click moves mPage forward and requests again. The listener either replaces or
 * extends mUsers, which the inner adapter reads directly, and rolls mPage back when a request
 * fails.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.Group;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.PotluckRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupApplysActivity extends BaseActivity {

    private PullListView mListView;
    private VerticalSwipeRefreshLayout mRefreshView;
    private UserAdapter mUserAdapter;
    /**
     * Holds the 1-based page of the latest request. It is raised before a footer request and
     * lowered again on failure, so the next footer tap retries the same page.
     */
    private int mPage = 1;
    private View mEmptyView;
    /**
     * Backing list for UserAdapter, which reads this outer field instead of keeping its own copy.
     */
    private List<User> mUsers = new ArrayList<User>();
    private Group mGroup;

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("新人关注");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for a position at or past the end of mUsers.
                final User user = mUserAdapter.getItem(position);
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("user", Utils.json(user));
                startActivity(intent);
            }
        });
        mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView pullListView) {
                // Raised before the request, so the listener's error paths can undo it.
                mPage++;
                updateUsers();
            }
        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_group_applys_layout);
        // mGroup must parse here, because updateUsers reads mGroup.getSourceId() for every
        // request.
        mGroup = Utils.parse(getIntent().getStringExtra("group"), Group.class);
        mListView = (PullListView) findViewById(R.id.listView);
        mRefreshView = (VerticalSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mEmptyView = findViewById(android.R.id.empty);
        mListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mUserAdapter = new UserAdapter(mContext);
        mListView.setAdapter(mUserAdapter);
        // First load runs with mPage at 1, so a success clears mUsers before filling it.
        updateUsers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs first so mListView and mUserAdapter exist before initEvents attaches
        // listeners to them.
        initViews();
        initEvents();
        initActionBar();
    }

    protected void updateUsers() {
        RequestManager.RequestListener<UserList> listener = new RequestManager.RequestListener<UserList>() {

            @Override
            public void onError(String result, String url, int requestId) {
                // Page 1 is never lowered. If a request for page 3 fails, mPage drops back to 2,
                // and the next footer tap asks for page 3 again.
                if (mPage > 1)
                    mPage--;
                mListView.onOperateComplete();
                mRefreshView.setRefreshing(false);
                ToastUtils.showToast(mContext, result);
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(UserList result, String url, int requestId, Class reponseClass) {
                // A code of 0 counts as success. Page 1 replaces the list, while any later page is
                // appended to it.
                if (result.getCode() == 0) {
                    if (mPage == 1) {
                        mUsers.clear();
                    }
                    mUsers.addAll(result.getData());
                } else if (mPage > 1) {
                    mPage--;
                }
                mUserAdapter.notifyDataSetChanged();
                // The list is told whether the server reports more pages.
                mListView.onOperateComplete(result.isHasMore());
                mRefreshView.setRefreshing(false);
                // The empty view appears only when no users are held after the request ends.
                mEmptyView.setVisibility(mUsers.size() > 0 ? View.GONE : View.VISIBLE);
            }

        };
        PotluckRequest.getInstance().getPotluckApplys(mGroup.getSourceId(), mPage, listener);
    }

    public class UserAdapter extends BaseAdapter {
        private Context context;

        public UserAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mUsers == null ? 0 : mUsers.size();
        }

        @Override
        public User getItem(int position) {
            // An out-of-range position yields null instead of throwing.
            return position >= mUsers.size() ? null : mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder is stored as the row's tag, so recycled rows skip the findViewById
            // lookups.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group_applys_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.head = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            User u = getItem(position);
            // The avatar address is built from the user's uid and avatar value.
            viewHolder.head.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(u.getUid(), u.getAvatar())));
            viewHolder.name.setText(u.getName());
            return convertView;
        }

        private class ViewHolder {
            private SimpleDraweeView head;
            private TextView name;
        }

    }
}
