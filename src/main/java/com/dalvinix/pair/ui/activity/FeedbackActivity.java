/*
 * Collects feedback text and lets the user mention team members by tapping them in a grid, then
 * submits both. onCreate loads every team's members asynchronously through UserRequest into
 * mUserList, which backs the grid adapter. A tap appends an "@name" mention to the BubbleEditText
 * and records the member in tempList, while a text watcher drops members whose mention has been
 * deleted. Submitting checks that there is text besides the mentions, then sends the full text
 * together with the recorded members' uids.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.Team;
import com.dalvinix.core.model.common.TeamList;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.library.bubbletext.BubbleEditText;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.ui.views.CustomGridView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
    private BubbleEditText mSuggestView;

    private TeamAdapter mTeamAdapter;

    /**
     * Members mentioned from the grid, in tap order; a member is recorded once while its mention
     * stays in the text.
     */
    private List<ChatUser> tempList = new ArrayList<ChatUser>();

    /**
     * Members of all loaded teams, flattened in team order; the adapter holds this same list, so a
     * grid position indexes it directly.
     */
    private List<ChatUser> mUserList = new ArrayList<ChatUser>();

    private CustomGridView mTeamListView;

    /**
     * Last team response, kept from setTeamData.
     */
    private TeamList mTeamList;

    // 建议提交
    private void suggestSubmit() {
        // The network is checked first; when offline the user only sees a toast and nothing is
        // sent.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            final RequestMap movesMaps = new RequestMap();
            final StringBuilder buffer = new StringBuilder();
            // The content check works on a copy with spaces removed and each recorded mention
            // removed, so text made only of mentions counts as empty. For example, "@Ann  " with
            // Ann recorded becomes "@Ann" and then "", and the empty-content toast is shown.
            String suggest = mSuggestView.getText().toString().replace(" ", "");
            for (int i = 0; i < tempList.size(); i++) {
                // Each uid gets a trailing comma, so members 12 and 34 give "12,34,".
                buffer.append(tempList.get(i).getUid() + ",");
                suggest = suggest.replace("@" + tempList.get(i).getName(), "");
            }
            if (TextUtils.isEmpty(suggest)) {
                ToastUtils.showToast("还没有填写意见... (＞﹏＜)");
            } else {
                // The content sent is the unmodified text, with mentions and spaces included.
                movesMaps.put("content", mSuggestView.getText().toString());
                movesMaps.put("toUids", buffer.toString());
                UserRequest.getInstance().feedback(movesMaps, new RequestManager.RequestListener() {

                    @Override
                    public void onError(String data, String stateCode, int statusCode) {
                        ToastUtils.showToast(data);
                        DialogHelper.closeProgress();
                    }

                    @Override
                    public void onRequest() {
                        DialogHelper.showProgress(mContext, "正在提交中……");
                    }

                    @Override
                    public void onSuccess(Object result, String rawData, int statusCode, Class clazz) {
                        DialogHelper.closeProgress();
                        JSONData data = (JSONData) result;
                        // Only code 0 counts as success and closes the screen; otherwise the
                        // server message is shown and the text is kept.
                        if (data.getCode() == 0) {
                            ToastUtils.showToast(mContext, "亲，我们会尽快处理");
                            finish();
                        } else {
                            ToastUtils.showToast(mContext, data.getMessage());
                        }
                    }
                });
            }
        } else {
            ToastUtils.showToast(mContext, getString(R.string.net_none));
        }
    }

    @Override
    protected void initActionBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        toolbar.setTitle(R.string.tv_user_suggest);

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FeedbackActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        mTeamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (mTeamAdapter.getItemViewType(position) == 1) {
                    return;
                }
                // Grid positions line up with mUserList because the adapter wraps that same list.
                final ChatUser user = mUserList.get(position);
                if (user != null) {
                    // A member already mentioned in the text is not recorded again.
                    if (mSuggestView.getText().toString().contains("@" + user.getName())) return;

                    final String userName = "@" + user.getName();
                    // addBubbleText is called with the mention before setText appends the mention
                    // and two spaces to the current text.
                    mSuggestView.addBubbleText(userName);
                    mSuggestView.setText(mSuggestView.getText().toString() + userName + "  ");
                    // Recorded after setText, so the watcher pass triggered by setText does not
                    // see this member yet; the mention is in the text either way.
                    tempList.add(user);
                    final Editable edittext = mSuggestView.getText();
                    final int endPosition = edittext.length();
                    // setText leaves the cursor away from the end, so it is moved back after the
                    // appended mention.
                    mSuggestView.setSelection(endPosition);
                }
            }

        });

        mSuggestView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Members whose mention is no longer in the text are dropped from tempList.
                if (s == null) {
                    tempList.clear();
                } else {
                    final String text = s.toString();
                    // Walks backwards so removing an entry does not shift the ones still to be
                    // checked. Matching is by substring, so a mention whose name is a prefix of
                    // another mention still present keeps its member.
                    for (int i = tempList.size() - 1; i >= 0; i--) {
                        if (!text.contains("@" + tempList.get(i).getName())) {
                            tempList.remove(i);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        mSuggestView = (BubbleEditText) findViewById(R.id.et_suggest);
        mTeamListView = (CustomGridView) findViewById(R.id.grid);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, which looks up views in it.
        setContentView(R.layout.user_suggest_layout);
        initViews();
        initActionBar();
        // The team request is asynchronous; the grid stays empty until onSuccess sets the adapter.
        setTeamData();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Id 1 is the value onOptionsItemSelected checks before submitting.
        menu.add(Menu.NONE, 1, 1, R.string.commit).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == 1) {
            try {
                suggestSubmit();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setTeamData() {
        // When offline there is only a toast; the grid is not filled and nothing retries here.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            UserRequest.getInstance().getTeam(new RequestManager.RequestListener() {
                @Override
                public void onError(String data, String stateCode, int statusCode) {
                    ToastUtils.showToast(data);
                    DialogHelper.closeProgress();
                }

                @Override
                public void onRequest() {
                    DialogHelper.showProgress(mContext, getString(R.string.hint_load));
                }

                @Override
                public void onSuccess(Object result, String rawData, int statusCode, Class clazz) {
                    mTeamList = (TeamList) result;
                    if (mTeamList.getCode() == 0) {
                        // Members are appended to mUserList rather than replacing it, so a second
                        // successful call would list them twice.
                        if (mTeamList.getData() != null && mTeamList.getData().size() > 0) {
                            for (Team team : mTeamList.getData()) {
                                mUserList.addAll(team.getMembers());
                            }
                            // The adapter is only created when at least one team came back;
                            // otherwise the grid gets no adapter.
                            mTeamAdapter = new TeamAdapter(mUserList);
                            mTeamListView.setAdapter(mTeamAdapter);
                        }
                    } else {
                        // A non-zero code only logs the message, and the user sees no toast.
                        Logger.log("", mTeamList.getMessage());
                    }
                    // Closed in both success branches; onError closes it too.
                    DialogHelper.closeProgress();
                }
            });
        } else {
            ToastUtils.showToast(mContext, getString(R.string.net_none));
        }
    }


    /**
     * Grid adapter over the member list, with one cell per member showing name, rank and avatar.
     */
    private class TeamAdapter extends BaseAdapter {

        private static final int item = 0;
        private static final int tag = 1;

        private List<ChatUser> list;
        /**
         * One holder field, reassigned on every getView call; it only ever refers to the cell
         * being bound.
         */
        private ViewHolder viewHolder = null;

        public TeamAdapter(List<ChatUser> list) {
            this.list = list;
        }

        @Override
        public int getViewTypeCount() {
            // Declares two view types, 0 and 1.
            return tag + 1;
        }


        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed through the adapter, so the click handler reads mUserList by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            // Recycled cells reuse the ViewHolder stored in their tag; new cells are inflated and
            // tagged once.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_team_content_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_position = (TextView) view.findViewById(R.id.tv_position);
                viewHolder.img_head = (UserHeadView) view.findViewById(R.id.user_head);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ChatUser user = list.get(position);

            viewHolder.tv_name.setText(user.getName());
            viewHolder.tv_position.setText(user.getRank());
            // The avatar is shown from both the uid and the avatar value.
            viewHolder.img_head.show(user.getUid(), user.getAvatar());

            return view;
        }

        /**
         * Caches a cell's three child views so they are looked up only when the cell is inflated.
         */
        private class ViewHolder {
            private TextView tv_name;
            private TextView tv_position;
            private UserHeadView img_head;
        }
    }

}
