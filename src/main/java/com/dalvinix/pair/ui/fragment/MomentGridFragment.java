/*
 * Shows a channel's moments as a list whose rows each hold up to three image cells, loading pages
 * through a moment request and storing the first page per channel. onViewCreated reads the channel
 * from the host activity and seeds the list from the stored page. initEvents then wires the
 * adapter and starts a refresh shortly after. A refresh resets the page to 1 and calls getMoments,
 * and a click at the list's bottom raises the page and fetches the next one. Each success or error
 * goes through onOperateComplete, which stops the spinners and toggles the empty view. Channel
 * filter changes and published moments arriving on the event bus also trigger a refresh.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.model.ObjectType;
import com.dalvinix.pair.model.bus.ChannelEvent;
import com.dalvinix.pair.model.bus.MomentEvent;
import com.dalvinix.pair.model.enums.MomentFilter;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ImageInfoActivity;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MomentGridFragment extends BaseFragment {

    @InjectView(R.id.id_stickynavlayout_listview)
    PullListView listView;
    @InjectView(R.id.refresh_layout)
    VerticalSwipeRefreshLayout refreshLayout;
    /**
     * Channel id and channel are copied from the host activity by getChannel; they stay unset when
     * the host is not a ChannelActivity.
     */
    private String mChannelId;
    private Channel mChannel;
    private MomentGridAdapter mAdapter;
    private View mEmptyView;
    private ViewStub mEmptyViewStub;
    /**
     * Flat list backing the adapter, which groups it into rows of three, so row i shows indices 3i
     * to 3i+2.
     */
    private List<Moment> mMoments = new ArrayList<Moment>();
    /**
     * Spacer added as the list footer; it is 40dp while more pages remain and 70dp once the last
     * page is reached.
     */
    private View mFootDivView;
    /**
     * Sent as parameter p; page 1 means a fresh load that replaces the list instead of appending
     * to it.
     */
    private int mPage = 1;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPage = 1;
            getMoments();
        }
    };


    /**
     * Under any host other than ChannelActivity, both fields keep their previous values.
     */
    private void getChannel() {
        if (getActivity () instanceof ChannelActivity) {
            ChannelActivity activity = (ChannelActivity) getActivity();
            mChannelId = activity.getChannelId();
            mChannel = activity.getChannel();
        }
    }

    /**
     * Builds the request from the channel id, the current page and the channel's chosen filter,
     * then fetches the page.
     */
    private void getMoments() {
        RequestMap requestMap = new RequestMap();
        requestMap.put("get", MomentType.CHANNEL.getType());
        requestMap.put("channelId", mChannelId);
        requestMap.put("isTable", "1");
        requestMap.put("p", String.valueOf(mPage));
        // Captured so the callback can tell whether mPage moved while the request was pending; for
        // example, a page 2 response arriving after a refresh set mPage back to 1 is dropped.
        final int page = mPage;

        // Filter parameters are added only when the channel and its filter exist, and an order
        // matching none of the three known types is not sent. gps goes out only with distance
        // order and only when non-empty.
        if (mChannel != null && mChannel.getChooseFilter() != null) {
            if (!ToolUtils.isEmpty(mChannel.getChooseFilter().getOrder())) {
                if (mChannel.getChooseFilter().getOrder().equals(MomentFilter.DISTANCE.getType())) {
                    if (!ToolUtils.isEmpty(mChannel.getChooseFilter().getGps())) {
                        requestMap.put("gps", mChannel.getChooseFilter().getGps());
                    }
                    requestMap.put("order", MomentFilter.DISTANCE.getType());
                } else if (mChannel.getChooseFilter().getOrder().equals(MomentFilter.HEAT.getType())) {
                    requestMap.put("order", MomentFilter.HEAT.getType());
                } else if (mChannel.getChooseFilter().getOrder().equals(MomentFilter.NEW.getType())) {
                    requestMap.put("order", MomentFilter.NEW.getType());
                }
            }
            // The city code is applied independently of which order was chosen.
            if (!ToolUtils.isEmpty(mChannel.getChooseFilter().getCityCode())) {
                requestMap.put("cityCode", mChannel.getChooseFilter().getCityCode());
            }
        }
        MomentRequest.getInstance().getMoments(requestMap, new RequestManager.RequestListener<MomentList>() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(MomentList data, String url, int method, Class<MomentList> cls) {
                // A response for a page that is no longer the current one is ignored.
                if (page != mPage) {
                    return;
                }
                // A non-zero code leaves the list unchanged, but onOperateComplete still runs with
                // the response's hasMore flag.
                if (data.getCode() == 0) {
                    // Page 1 replaces the list and stores that page through ObjectDBOperator under
                    // the channel id, which updateChannel reads back when the view is next
                    // created.
                    if (mPage == 1) {
                        mMoments.clear();
                        ObjectDBOperator.getInstance().putChannelMomentList(
                                ObjectType.CHANNEL_TABLE_MOMENTS, mChannelId, data.getData());
                        smoothScrollToTop();
                    }
                    mMoments.addAll(data.getData());
                    mAdapter.notifyDataSetChanged();
                }
                onOperateComplete(data.isHasMore());
            }

            @Override
            public void onError(String requestUrl, String message, int method) {
                // On failure the list is treated as having no further pages.
                onOperateComplete(false);
            }
        });

    }

    /**
     * Any exception is printed and swallowed, for example from views that ButterKnife.reset nulled
     * in onDestroyView when a response arrives later.
     */
    private void onOperateComplete(boolean hasMore) {
        try {
            listView.onOperateComplete(hasMore);
            refreshLayout.setRefreshing(false);
            mFootDivView.getLayoutParams().height = hasMore ? ToolUtils.dpToPx(mContext, 40) : ToolUtils.dpToPx(mContext, 70);
            // Changing the height inside the existing LayoutParams does not relayout the view by
            // itself, so a layout pass is requested.
            mFootDivView.requestLayout();
            showEmpty();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * Shows the spinner, runs the same reload as pull-to-refresh and scrolls to the top; it is
     * used for the first load and for bus events.
     */
    private void onSwipe() {
        try {
            refreshLayout.setRefreshing(true);
            onRefreshListener.onRefresh();
            smoothScrollToTop();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * The adapter is empty only when mMoments is empty, because it then reports zero rows. A
     * ViewStub can be inflated only once, so the inflated view is kept in mEmptyView and reused.
     */
    private void showEmpty() {
        if (mAdapter.isEmpty()) {
            if (mEmptyView == null) {
                mEmptyView = mEmptyViewStub.inflate();
            }
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private void smoothScrollToTop() {
        if (null != listView) {
            listView.smoothScrollToPosition(0);
        }
    }

    /**
     * Relies on initViews having created mFootDivView, which is added here as the list footer.
     */
    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshListener(onRefreshListener);
        mAdapter = new MomentGridAdapter();
        listView.setAdapter(mAdapter);
        listView.setMode(PullListView.Mode.ONLY_FOOTER);
        listView.addFootDivideView(mFootDivView);
        // The first load is posted 200 ms later; it fetches page 1 and replaces any stored rows
        // shown meanwhile.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSwipe();
            }
        }, 200);
        listView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView listView) {
                // mPage is advanced before the fetch so the request and its response check agree;
                // a refresh that resets mPage in between makes this response stale.
                mPage++;
                getMoments();

            }
        });

    }

    /**
     * Finds the empty-view stub and creates the footer spacer at 40dp, the height used while more
     * pages may exist.
     */
    protected void initViews(View fragment) {
        mEmptyViewStub = (ViewStub) fragment.findViewById(R.id.empty);

        mFootDivView = new View(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ToolUtils.dpToPx(mContext, 40));
        mFootDivView.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_moment_grid, container, false);
        ButterKnife.inject(this, view);
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mEmptyView is cleared too, so a recreated view inflates its own empty view from the new
        // stub.
        ButterKnife.reset(this);
        mEmptyView = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every ChannelEvent re-reads the channel and its filter, delivered on the main thread by
     * EventBus; only the filter-change type also reloads the list.
     */
    public void onEventMainThread(ChannelEvent event) {
        getChannel();
        if ("android.intent.action.CHANNEL_FILTER_CHANGE_ACTION".equals(event.getEventType())) {
            onSwipe();
        }
    }

    /**
     * Each moment event type is logged; only a successful publish reloads from page 1.
     */
    public void onEventMainThread(MomentEvent event) {
        Logger.log(event.getEventType());
        if ("android.intent.action.MOMENT_PUBLISH_SUCCESS_ACTION".equals(event.getEventType())) {
            onSwipe();
        }
    }

    /**
     * Order matters here. The channel must be read before updateChannel, which needs mChannelId.
     * mMoments is cleared first so stored rows are not appended to those of an earlier view.
     * initViews must run before initEvents, which uses mFootDivView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getChannel();
        mMoments.clear();
        updateChannel();
        initViews(view);
        initEvents();
    }

    /**
     * Appends the stored list for the channel without clearing mMoments; with no channel id,
     * nothing is added.
     */
    public void updateChannel() {
        if (!ToolUtils.isEmpty(mChannelId)) {
            mMoments.addAll(ObjectDBOperator.getInstance().getChannelMomentList(
                    ObjectType.CHANNEL_TABLE_MOMENTS, mChannelId));
        }
    }

    public class MomentGridAdapter extends BaseAdapter {

        MomentClickListener momentClickListener = new MomentClickListener();

        @Override
        public int getCount() {
            // The row count is the ceiling of size/3, so 7 moments give 2 + 1 = 3 rows, and 0
            // moments give 0 rows, which makes showEmpty show the empty view.
            return mMoments.size() / 3 + (mMoments.size() % 3 > 0 ? 1 : 0);
        }

        @Override
        public List<Moment> getItem(int position) {
            // Row 2 of 7 moments is subList(6, 7), a single element; the result is a live view of
            // mMoments, not a copy.
            return mMoments.subList(position * 3, Math.min(mMoments.size(), (position + 1) * 3));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: the holder and click listeners are attached once at
            // inflation, and each call rebinds tags, visibility and images.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_label_moment_grid_layout, null);
                holder = new ViewHolder(convertView);
                holder.imageView1.setOnClickListener(momentClickListener);
                holder.imageView2.setOnClickListener(momentClickListener);
                holder.imageView3.setOnClickListener(momentClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A cell is filled only when the row has that many moments. Otherwise it is made
            // INVISIBLE, which keeps its space, and its tag is cleared so a click on it does
            // nothing.
            List<Moment> items = getItem(position);
            if (items.size() > 0) {
                // The moment is stored as the view's tag so MomentClickListener can read it.
                holder.imageView1.setTag(items.get(0));
                holder.imageView1.setVisibility(View.VISIBLE);
                bindDistance(holder.distanceLayout1, holder.distanceText1, items.get(0));
                // A moment without an image, or with a bad URI, has this cell's image cleared.
                try {
                    holder.imageView1.setImageURI(Uri.parse(items.get(0).getImages().get(0).getOne_third()));
                } catch (Exception e) {
                    holder.imageView1.setImageURI((Uri) null);
                }
            } else {
                holder.imageView1.setTag(null);
                holder.imageView1.setVisibility(View.INVISIBLE);
                holder.distanceLayout1.setVisibility(View.GONE);
            }
            if (items.size() > 1) {
                holder.imageView2.setTag(items.get(1));
                holder.imageView2.setVisibility(View.VISIBLE);
                bindDistance(holder.distanceLayout2, holder.distanceText2, items.get(1));
                try {
                    holder.imageView2.setImageURI(Uri.parse(items.get(1).getImages().get(0).getOne_third()));
                } catch (Exception e) {
                    holder.imageView2.setImageURI((Uri) null);
                }
            } else {
                holder.imageView2.setTag(null);
                holder.imageView2.setVisibility(View.INVISIBLE);
                holder.distanceLayout2.setVisibility(View.GONE);
            }
            if (items.size() > 2) {
                holder.imageView3.setTag(items.get(2));
                holder.imageView3.setVisibility(View.VISIBLE);
                bindDistance(holder.distanceLayout3, holder.distanceText3, items.get(2));
                try {
                    holder.imageView3.setImageURI(Uri.parse(items.get(2).getImages().get(0).getOne_third()));
                } catch (Exception e) {
                    holder.imageView3.setImageURI((Uri) null);
                }
            } else {
                holder.imageView3.setTag(null);
                holder.imageView3.setVisibility(View.INVISIBLE);
                holder.distanceLayout3.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * The badge is shown only for a non-empty distance; otherwise it is hidden, so a recycled
         * row shows no leftover distance from an earlier moment.
         */
        private void bindDistance(View layout, TextView ds, Moment moment) {
            if (!ToolUtils.isEmpty(moment.getDistance())) {
                ds.setText(moment.getDistance());
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds one row's three cells, each an image, a distance text and the layout around that text;
     * the fields are filled by ButterKnife.inject in the constructor.
     */
    static class ViewHolder {
        @InjectView(R.id.imageView1)
        SimpleDraweeView imageView1;
        @InjectView(R.id.distance_text1)
        TextView distanceText1;
        @InjectView(R.id.distanceLayout1)
        LinearLayout distanceLayout1;
        @InjectView(R.id.imageView2)
        SimpleDraweeView imageView2;
        @InjectView(R.id.distance_text2)
        TextView distanceText2;
        @InjectView(R.id.distanceLayout2)
        LinearLayout distanceLayout2;
        @InjectView(R.id.imageView3)
        SimpleDraweeView imageView3;
        @InjectView(R.id.distance_text3)
        TextView distanceText3;
        @InjectView(R.id.distanceLayout3)
        LinearLayout distanceLayout3;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Opens the image detail screen for the moment tagged on the clicked cell, passing its id as
     * momentId; cells without a Moment tag, such as empty ones, are ignored.
     */
    class MomentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null && view.getTag() instanceof Moment) {
                Moment moment = (Moment) view.getTag();
                Intent intent = new Intent(mContext, ImageInfoActivity.class);
                intent.putExtra("momentId", moment.getMomentId());
                SysApplication.startActivity(mContext, intent);
            }
        }
    }
}
