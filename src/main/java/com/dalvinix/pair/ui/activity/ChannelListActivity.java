/*
 * Shows a paged channel list whose mode comes from the "type" extra: the user's own channels when
 * it is absent or "publish", search or category results for "search", and managed channels for
 * "adminFresh". Pull-to-refresh resets mPage to 1 and a footer click advances it, and both call
 * the loader for the current mode. Each loader's callback clears or appends to mChannelList, which
 * the adapter reads directly, and then calls onOperateComplete. With no type or "adminFresh", the
 * first page saved in the local database is shown at start. In "publish" mode a tap returns the
 * channel to the caller; otherwise it opens it.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ChannelType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import java.util.ArrayList;
import java.util.List;

public class ChannelListActivity extends BaseActivity {

    /** 内容 */
    @InjectView(R.id.list_view) PullListView listView;
    /** 下拉刷新 */
    @InjectView(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;
    /** 标题栏 */
    @InjectView(R.id.actionBar) Toolbar toolbar;
    /** 空页面 */
    @InjectView(R.id.empty) View mEmptyView;
    // 当前页码
    private int mPage = 1;
    // 列表类型：publish、search、adminFresh，为空时显示我的主题
    private String mType;
    /**
     * Read only in search mode. "classify" asks for a category's channels and "search" runs a
     * keyword search; any other value sends no request.
     */
    private String mSearchType;
    private String mSearchKey;

    private ChannelAdapter mChannelAdapter;

    /**
     * Backing list shared by the adapter and all three loaders. initViews fills it before the
     * adapter exists; after that each change is followed by notifyDataSetChanged.
     */
    private List<Channel> mChannelList = new ArrayList<>();

    /**
     * Shared by the swipe gesture and swipePullRefresh. A type outside the three known values
     * matches no branch and loads nothing.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Page 1 makes the success callback replace the list instead of appending to it.
            mPage = 1;
            if (mType == null || mType.equals("publish")) {
                loadMyChannel();
            } else if (mType.equals("search")) {
                updateChannels();
            } else if (mType.equals("adminFresh")) {
                loadChannel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        // The views must be injected before initViews and the later steps use them.
        ButterKnife.inject(this);
        initViews();
        initActionBar();
        initEvents();
        // Runs last, because it needs the listener set and mType already read.
        swipePullRefresh();
    }

    @Override
    protected void initViews() {
        mType = getIntent().getStringExtra("type");
        mSearchType = getIntent().getStringExtra("searchType");
        mSearchKey = getIntent().getStringExtra("searchKey");
        // Only these two modes save their first page, so "publish" and "search" start with an
        // empty list.
        if (mType == null) {
            mChannelList.addAll(ObjectDBOperator.getInstance().getChannelList(ChannelType.MYCHANNEL));
        } else if (mType.equals("adminFresh")) {
            mChannelList.addAll(ObjectDBOperator.getInstance().getChannelList(ChannelType.ADMIN_FRESH));
        }

        mChannelAdapter = new ChannelAdapter();
        // The footer handles paging, while refreshLayout handles the pull from the top.
        listView.setMode(PullListView.Mode.ONLY_FOOTER);
        listView.setAdapter(mChannelAdapter);
    }

    @Override
    protected void initActionBar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // "publish" shares this title with no type because both load through loadMyChannel.
        if (mType == null || mType.equals("publish")) {
            toolbar.setTitle("主题列表");
        } else if (mType.equals("search")) {
            toolbar.setTitle("搜索结果");
        } else if (mType.equals("adminFresh")) {
            toolbar.setTitle("我管理的主题");
        }
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshListener(onRefreshListener);
        listView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView view) {
                // The page is advanced before the request. Each load path steps it back on
                // failure, so a retry asks for the same page again.
                mPage++;
                if (mType == null || mType.equals("publish")) {
                    loadMyChannel();
                } else if (mType.equals("search")) {
                    updateChannels();
                } else if (mType.equals("adminFresh")) {
                    loadChannel();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 发表时选择已有主题，结果返回给调用方
                if ("publish".equals(mType)) {
                    Channel channel = mChannelAdapter.getItem(position);
                    // A channel whose block state is 1 cannot be chosen. The dialog shows the
                    // server's message and the activity stays open.
                    if (channel.getBlock() != null && channel.getBlock().getIsBlocked() == 1) {
                        // 主题被屏蔽了，弹出提示框
                        new DialogWrapper(mContext) //
                                .title(R.string.prompt) //
                                .message(channel.getBlock().getMsg()) //
                                .positiveText("确定").show();
                        return;
                    }
                    Intent intent = new Intent();
                    // The channel is sent as a JSON string under "channel", the same key used
                    // below when opening ChannelActivity.
                    intent.putExtra("channel", Utils.json(channel));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("channel", Utils.json(mChannelAdapter.getItem(position)));
                    SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Loads page mPage of the channels the user manages in the current city. On success, page 1
     * replaces the list and is saved under ADMIN_FRESH for initViews to read next time, while
     * later pages append. A non-zero code or an error steps mPage back, though never below 1, so
     * the next footer click asks for the same page. For example, mPage 3 failing becomes 2, and
     * the click makes it 3 again.
     */
    private void loadChannel() {
        RequestMap params = new RequestMap();
        params.put("get", "adminFresh");
        params.put("cityCode", AppCache.instance().getCurCityInfo().getCityCode());
        params.put("p", String.valueOf(mPage));

        ChannelRequest.getInstance().getChannels(params, new RequestManager.RequestListener<ChannelList>() {
            @Override
            public void onRequest() {
            }

            /**
             * 请求成功
             */
            @Override
            public void onSuccess(ChannelList response, String tag, int arg, Class<ChannelList> clazz) {
                if (response.getCode() == 0) {
                    if (mPage == 1) {
                        mChannelList.clear();
                        ObjectDBOperator.getInstance().putChannelList(ChannelType.ADMIN_FRESH, response.getData());
                    }
                    mChannelList.addAll(response.getData());
                    mChannelAdapter.notifyDataSetChanged();
                } else if (mPage > 1) {
                    mPage--;
                }
                // The response's hasMore decides whether another page is offered, even when the
                // code was non-zero.
                onOperateComplete(response.isHasMore());
            }

            @Override
            public void onError(String tag, String error, int arg) {
                if (mPage > 1) {
                    mPage--;
                }
                // After an error no further page is offered until the next refresh.
                onOperateComplete(false);
            }
        });
    }

    /**
     * Loads the user's channels for page mPage, passing 1 in "publish" mode and 0 otherwise. For
     * example, with no type and mPage 1, a successful reply clears the list and is saved under
     * MYCHANNEL. Failure handling matches loadChannel.
     */
    private void loadMyChannel() {
        ChannelRequest.getInstance() //
                .getMyChannels("publish".equals(mType) ? 1 : 0, String.valueOf(mPage), new RequestManager.RequestListener<ChannelList>() {
                    @Override
                    public void onRequest() {
                    }

                    /**
                     * 请求成功
                     */
                    @Override
                    public void onSuccess(ChannelList response, String tag, int arg, Class<ChannelList> clazz) {
                        if (response.getCode() == 0) {
                            if (mPage == 1) {
                                mChannelList.clear();
                                // Publish-mode pages are not stored, so the MYCHANNEL entry read
                                // at start holds only the no-type list.
                                if (!"publish".equals(mType)) {
                                    ObjectDBOperator.getInstance().putChannelList(ChannelType.MYCHANNEL, response.getData());
                                }
                            }
                            mChannelList.addAll(response.getData());
                            mChannelAdapter.notifyDataSetChanged();
                        } else if (mPage > 1) {
                            mPage--;
                        }
                        onOperateComplete(response.isHasMore());
                    }

                    @Override
                    public void onError(String tag, String error, int arg) {
                        if (mPage > 1) {
                            mPage--;
                        }
                        onOperateComplete(false);
                    }
                });
    }

    // 搜索
    private void updateChannels() {
        // With an empty key no request is sent.
        if (ToolUtils.isEmpty((CharSequence) mSearchKey)) return;

        // One listener serves both kinds of search. Unlike the other loaders, it never writes to
        // the local database.
        RequestManager.RequestListener<ChannelList> requestListener = new RequestManager.RequestListener<ChannelList>() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(ChannelList response, String tag, int arg, Class<ChannelList> clazz) {
                if (response.getCode() == 0) {
                    if (mPage == 1) {
                        mChannelList.clear();
                    }
                    mChannelList.addAll(response.getData());
                    mChannelAdapter.notifyDataSetChanged();
                } else {
                    if (mPage > 1) {
                        mPage--;
                    }
                }
                onOperateComplete(response.isHasMore());
            }

            @Override
            public void onError(String tag, String error, int arg) {
                if (mPage > 1) {
                    mPage--;
                }
                onOperateComplete(false);
            }
        };
        if ("classify".equals(mSearchType)) {
            ChannelRequest.getInstance().getClassifiedChannels(mSearchKey, String.valueOf(mPage), requestListener);
        } else if ("search".equals(mSearchType)) {
            ChannelRequest.getInstance().searchChannel(mSearchKey, String.valueOf(mPage), requestListener);
        }

    }

    /**
     * Runs after every response. It passes enableNexPage to the list, stops the swipe spinner, and
     * shows mEmptyView only when the adapter has no rows, for example after a page-1 success with
     * empty data.
     */
    private void onOperateComplete(boolean enableNexPage) {
        listView.onOperateComplete(enableNexPage);
        refreshLayout.setRefreshing(false);
        mEmptyView.setVisibility(mChannelAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * SwipeRefreshLayout does not call its listener when setRefreshing(true) is set from code. So
     * the first load shows the spinner by hand and then calls the same listener a swipe would. The
     * 200 ms delay runs this from refreshLayout's message queue rather than inside onCreate.
     */
    private void swipePullRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        }, 200);
    }

    /**
     * Reads mChannelList directly, so changes to the list appear only after notifyDataSetChanged.
     */
    public class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mChannelList.size();
        }

        @Override
        public Channel getItem(int position) {
            return mChannelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids do not tell rows apart; the click handler uses the
            // position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its holder stored as the tag. A recycled row reuses that
            // holder, so the view lookups run once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_channel_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolder) convertView.getTag());
            }
            // Any exception while binding is printed, and the row is returned with whatever was
            // set before the failure. On a recycled row that may include the previous channel's
            // content.
            try {
                holder.channelTitle.setText(mChannelList.get(position).getSubject());
                holder.icon.setImageURI(Uri.parse(mChannelList.get(position).getIcon()));
                // The unread badge is changed only in adminFresh mode; other modes leave it as the
                // layout sets it. A count of "5" shows "5未读", while null or "0" hides the badge.
                if ("adminFresh".equals(mType)) {
                    String unReadCount = mChannelList.get(position).getUnreaded();
                    if (unReadCount != null && !unReadCount.equals("0")) {
                        holder.channelUnRead.setVisibility(View.VISIBLE);
                        holder.channelUnRead.setText(mChannelList.get(position).getUnreaded() + "未读");
                    } else {
                        holder.channelUnRead.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds one row's views, filled by ButterKnife from the ids in layout_channel_list_item.
         */
        public class ViewHolder {
            @InjectView(R.id.channel_title) TextView channelTitle;
            @InjectView(R.id.channel_unread) TextView channelUnRead;
            @InjectView(R.id.icon) SimpleDraweeView icon;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
