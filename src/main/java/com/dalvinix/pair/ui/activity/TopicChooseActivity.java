/*
 * Lists the weekend topics (Wish objects) cached in AppCache, sorted by id, and opens a screen for
 * the one tapped. The list is shown at once from the cache. It is then replaced by the hot wishes
 * fetched for the current city, which are also written back into the cache. The adapter reads
 * mWishes directly, so each change to that list has to be followed by a notify call. A tap is
 * routed by the wish's stable flag, alias, id and linkOpen to a movie, cooking, web or event
 * screen.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.model.common.WishList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.WishRequest;
import com.dalvinix.pair.ui.views.OnRcItemClickListener;
import com.dalvinix.pair.ui.views.avatar.EventRoundView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TopicChooseActivity extends BaseActivity{


    private RecyclerView mListView;
    List<Wish> mWishes = new ArrayList<>();
    private Toolbar mToolbar;
    TopicAdapter mTopicAdapter;
    /**
     * Compares ids as strings, not numbers. "2002" sorts before "9001", but "10000" also sorts
     * before "2002", because '1' is less than '2'.
     */
    Comparator<Wish> mComparator = new Comparator<Wish>(){

        @Override
        public int compare(Wish lhs, Wish rhs) {
            return lhs.getId().compareTo(rhs.getId());
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in-from-bottom transition for opening this screen.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.activity_topic_choose);
        initViews();
        initActionBar();
        initEvents();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle("选择一个周末主题");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        mListView = (RecyclerView) this.findViewById(R.id.grid_view);
    }

    @Override
    protected void initEvents() {
        // mWishes takes the list the cache returns and is sorted in place, so the first display
        // needs no network.
        mWishes = AppCache.instance().getWeekendWishes();
        Collections.sort(mWishes, mComparator);
        mTopicAdapter = new TopicAdapter();
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mTopicAdapter);
        mTopicAdapter.setOnItemClickListener(new OnRcItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Wish wish = mTopicAdapter.getItem(position);
                Class clazz = null;
                // Stable 1: alias "movie" or id 2002 opens MovieExhibitionActivity, and an alias
                // containing "food" or id 9001 opens CookingsExhibitionActivity; anything else
                // does nothing. parseInt runs only when the alias test fails, and it throws on a
                // non-numeric id. Stable values other than 0 and 1 are ignored.
                if(wish.getStable() == 1){
                    if(wish.getAlias().equals("movie") || Integer.parseInt(wish.getId()) == 2002)
                        clazz = MovieExhibitionActivity.class;
                    else if(wish.getAlias().contains("food") || Integer.parseInt(wish.getId()) == 9001 )
                        clazz = CookingsExhibitionActivity.class;
                    if(clazz != null)
                        SysApplication.startActivity(mContext,clazz);
                }else if(wish.getStable() == 0){
                    Bundle bundle = new Bundle();
                    // A positive linkOpen sends the link and the wish JSON to WebReadActivity.
                    // Otherwise the wish's source, source id and JSON go to EventInfoActivity with
                    // "topic" set to true.
                    if(wish.getLinkOpen() > 0){
                        bundle.putString("link",wish.getLink());
                        bundle.putString("wish",Utils.json(wish));
                        clazz = WebReadActivity.class;
                    }else {
                        bundle.putString("event_source",wish.getSource());
                        bundle.putString("event_id",wish.getSourceId());
                        bundle.putString("wish", Utils.json(wish));
                        bundle.putBoolean("topic",true);
                        clazz = EventInfoActivity.class;
                    }

                    SysApplication.startActivity(mContext,clazz,bundle);
                }
            }
        });
        updateHotWishes();
    }
    /**
     * Asks for hot wishes for the cached city code, passing "0" as the first argument. Only
     * response code 0 changes anything. Other codes and request errors leave both the cache and
     * the shown list as they were.
     */
    private void updateHotWishes(){

        WishRequest.getInstance().getHotWishes("0",AppCache.instance().getCityCode(),new RequestManager.RequestListener<WishList>() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(WishList wishList, String iRequestID, int requestCate, Class cls) {
                if(wishList.getCode().intValue() == 0){
                    AppCache.instance().setWeekendWishes(wishList.getData());
                    mWishes.clear();
                    mWishes.addAll(wishList.getData());
                    // Re-sorts with the same comparator so the order matches the first display
                    // before the adapter is notified.
                    Collections.sort(mWishes,mComparator);
                    mTopicAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String iRequestID, String errMsg, int requestCate) {

            }
        });

    }

    class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.Holder> {

        private OnRcItemClickListener onItemClickListener;
        public Wish getItem(int position) {
            return mWishes.get(position);
        }
        @Override
        public int getItemCount() {
            return mWishes.size();
        }

        public void setOnItemClickListener(OnRcItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Wish wish = mWishes.get(position);
            holder.photo.showHead(wish.getImage());
            // Wishes with stable 0 show a fixed heading instead of their own name.
            holder.title.setText(wish.getStable() == 0 ? "本周特别推荐" : wish.getName() );
            holder.description.setText(wish.getDes());
            // Only the last row shows its divider; with 5 items, that is position 4.
            holder.bottomDivider.setVisibility(position == getItemCount()-1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new holder captures the listener set at that moment. A listener set later would
            // not reach holders that already exist.
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.dating_frame_wish_item, parent, false),onItemClickListener);
        }

        class Holder extends RecyclerView.ViewHolder {
            EventRoundView photo;
            TextView title;
            TextView description;
            View bottomDivider;
            public Holder(View itemView,final OnRcItemClickListener itemClickListener) {
                super(itemView);
                photo = (EventRoundView) itemView.findViewById(R.id.evt_image_view);
                title = (TextView) itemView.findViewById(R.id.txt_title);
                description= (TextView) itemView.findViewById(R.id.txt_content);
                bottomDivider = itemView.findViewById(R.id.view_divider);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens rather than captured at bind
                        // time, so the tap follows the row's current place in mWishes.
                        if(itemClickListener != null)
                            itemClickListener.onItemClick(v,getPosition());
                    }
                });
            }
        }

    }


}
