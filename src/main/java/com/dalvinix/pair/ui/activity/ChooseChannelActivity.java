/*
 * Lets the user pick a channel to share an item into, where the item is named by the "source" and
 * "sourceId" intent extras. On start it shows the channel list saved in ObjectDBOperator right
 * away, then asks the server for the list for the current city code; a successful answer is saved
 * again and replaces the rows. ChannelAdapter keeps the channels sorted and maps a letter to its
 * first row, so touching a letter on the SideBar scrolls the list there. Tapping a row sends the
 * share request. When that succeeds, the activity opens ChannelActivity for the chosen channel,
 * drops ShareActivity through SysApplication and finishes itself.
 */
package com.dalvinix.pair.ui.activity;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ChannelAssociate;
import com.dalvinix.pair.model.ObjectType;
import com.dalvinix.pair.model.SortChannel;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.ui.views.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseChannelActivity extends BaseActivity {
    public static final int CHOOSE_CHANNEL = 6;
    /**
     * Cache key for the last successful channel response; initEvents reads it back so the list can
     * fill before the network answers.
     */
    public static final String CHOOSE_CHANNEL_KEY = "choose_channel";
    @InjectView(R.id.actionBar)
    Toolbar toolbar;
    @InjectView(R.id.list_view)
    ListView listView;
    @InjectView(R.id.hint_text)
    TextView hintText;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    @InjectView(R.id.dialog)
    TextView dialog;
    @InjectView(R.id.sidebar)
    SideBar sidebar;
    /**
     * Both values come from intent extras in onCreate and are passed unchanged to
     * shareEventToChannel; either is null if its extra is absent.
     */
    private String mSourceId;
    private String mSource;
    private ChannelAdapter mChannelAdapter;

    /**
     * Uses only the follows of the first data entry. A null argument, an empty data list or a null
     * follows list throws inside the try and is printed, leaving the rows that are already shown
     * untouched.
     */
    private void bindData(ChannelAssociate channelAssociate) {
        try {
            List<Channel> data = channelAssociate.getData().get(0).getFollows();
            ArrayList<SortChannel> users = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                users.add(new SortChannel(data.get(i)));
            }
            // The adapter's list overload copies and sorts the rows, so they are not sorted here.
            mChannelAdapter.notifyDataSetChanged(users);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the channels of the cached city code. onError and onRequest do nothing, so a failed
     * refresh leaves the cached rows on screen.
     */
    private void getChannels() {
        RequestMap param = new RequestMap();
        param.put("cityCode", AppCache.instance().getCityCode());
        ChannelRequest.getInstance().getChannelAssociate(param, new RequestManager.RequestListener<ChannelAssociate>() {
            @Override
            public void onError(String statusCode, String message, int requestCode) {
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(ChannelAssociate channelAssociate, String message, int requestCode, Class orginClz) {
                // Only code 0 is saved and shown; any other code is dropped silently.
                if (channelAssociate.getCode() == 0) {
                    ObjectDBOperator.getInstance().putObject(CHOOSE_CHANNEL_KEY, channelAssociate, ObjectType.OBJECT_TYPE, Long.MAX_VALUE);
                    ChooseChannelActivity.this.bindData(channelAssociate);
                }
            }
        });
    }

    /**
     * channelId is final because the success callback reuses it to open the chosen channel.
     */
    private void shareToChannel(final String channelId) {
        ChannelRequest.getInstance().shareEventToChannel(channelId, mSource, mSourceId, new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onError(String error, String message, int requestCode) {
                ToastUtils.showToast(mContext, error);
            }

            @Override
            public void onSuccess(JSONData jsonData, String message, int requestCode, Class orginClz) {
                // A non-zero code shows the server message and keeps this screen open so the user
                // can pick another channel.
                if (jsonData.getCode() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("channelId", channelId);
                    // Opens the channel, removes ShareActivity from SysApplication's activities
                    // and then closes this screen, so the user lands on the channel that was just
                    // shared to.
                    SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
                    SysApplication.getInstance().removeActivity(ShareActivity.class.getName());
                    finish();
                } else {
                    ToastUtils.showToast(mContext, jsonData.getMessage());
                }
            }
        });
    }

    @Override
    public void finish() {
        // The transition is set before super.finish(), so every close goes through this exit
        // animation, including back presses that end in finish().
        overridePendingTransition(R.anim.out_to_left, R.anim.stay);
        super.finish();
    }

    @Override
    protected void initActionBar() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("请选择一个社区,将活动推荐给他们");
    }

    @Override
    protected void initEvents() {
        // The adapter must exist before bindData runs below and before any SideBar touch asks it
        // for a position.
        mChannelAdapter = new ChannelAdapter();
        listView.setAdapter(mChannelAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Channel channel = mChannelAdapter.getItem(position).getChannel();
                shareToChannel(channel.getChannelId());
            }
        });

        // Cached data goes in first for an instant list; getChannels then refreshes it, and
        // bindData replaces the rows when the answer arrives.
        ChannelAssociate channelAssociate = ObjectDBOperator.getInstance().getObject(CHOOSE_CHANNEL_KEY, ObjectType.OBJECT_TYPE, ChannelAssociate.class);
        bindData(channelAssociate);
        getChannels();
    }

    @Override
    protected void initViews() {
        sidebar.setTextView(dialog);
        sidebar.setTypeface(Typeface.DEFAULT);
        sidebar.setTextColor(getResources().getColor(R.color.color_ac));
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()

                                                   {
                                                       @Override
                                                       public void onTouchingLetterChanged(String s) {
                                                           // The letter's char code is passed as the section
                                                           // index. For example, touching "B" passes 66 and
                                                           // gets back the first row whose sort letters start
                                                           // with B, or -1 if there is none, in which case the
                                                           // list does not scroll.
                                                           int position = mChannelAdapter.getPositionForSection(s.charAt(0));
                                                           if (position != -1) {
                                                               int headerCount = listView.getHeaderViewsCount();
                                                               // If the list has header views, the adapter index is
                                                               // shifted by one to get the ListView position.
                                                               listView.setSelection(headerCount > 0 ? position + 1 : position);
                                                           }
                                                       }
                                                   }

        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_channel);
        ButterKnife.inject(this);

        // The extras are read before initEvents, so they are ready when a row is tapped.
        mSourceId = getIntent().getStringExtra("sourceId");
        mSource = getIntent().getStringExtra("source");
        // Views are set up first, then the toolbar, then events. initEvents needs listView ready
        // to attach the adapter and load data.
        initViews();
        initActionBar();
        initEvents();
    }

    /**
     * Holds two lists that end up with the same sorted content after each update. mSortCityList
     * backs the rows and the section lookups, and mOriginalUserList is returned by
     * getSortUserList.
     */
    public class ChannelAdapter extends BaseAdapter implements SectionIndexer {
        private List<SortChannel> mSortCityList = new ArrayList<SortChannel>();
        private List<SortChannel> mOriginalUserList = new ArrayList<SortChannel>();
        /**
         * Shared across getView calls; it only refers to the holder of the row bound most
         * recently.
         */
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            return mSortCityList.size();
        }

        @Override
        public SortChannel getItem(int position) {
            return mSortCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Scans linearly and returns the first row whose upper-cased first sort letter equals the
         * given char code, or -1 if no row matches.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < mSortCityList.size(); i++) {
                String sortStr = mSortCityList.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the first sort letter as its char code, for example 65 for "A", which
            // getView then feeds to getPositionForSection.
            return mSortCityList.get(position).getSortLetters().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        public List<SortChannel> getSortUserList() {
            return mOriginalUserList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The holder is stored as the view's tag, so recycled rows skip the view lookups.
                convertView = getLayoutInflater().inflate(R.layout.item_choose_channel_layout, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The first row hides its whole letter area; every other row shows it, and the letter
            // or divider inside is chosen below.
            if (position == 0) {
                viewHolder.letterLayout.setVisibility(View.GONE);
            } else {
                viewHolder.letterLayout.setVisibility(View.VISIBLE);
            }

            final SortChannel mContent = mSortCityList.get(position);
            // Example: with sort letters A, A, B, row 2 is the first B, so it shows the letter
            // "B", while row 1 shows a divider.
            int currentLetter = getSectionForPosition(position);
            // Show the letter header only on the first item of each section
            if (position == getPositionForSection(currentLetter)) {

                viewHolder.letter.setVisibility(View.VISIBLE);
                viewHolder.letter.setText(mContent.getSortLetters());
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.letter.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            // Rows without a channel skip setting the title and icon.
            if (mContent.getChannel() != null) {
                viewHolder.channelTitle.setText(mContent.getChannel().getSubject());
                // The icon string is parsed into a Uri and handed to the Fresco view, which loads
                // the image.
                viewHolder.channelIcon.setImageURI(Uri.parse(mContent.getChannel().getIcon()));
            }
            return convertView;
        }

        /**
         * Replaces both lists with the new rows sorted by SortChannel's natural order, then calls
         * the base notifyDataSetChanged to redraw.
         */
        public void notifyDataSetChanged(List<SortChannel> sortUserList) {
            mOriginalUserList.clear();
            mOriginalUserList.addAll(sortUserList);
            Collections.sort(mOriginalUserList);
            mSortCityList.clear();
            mSortCityList.addAll(mOriginalUserList);
            notifyDataSetChanged();
        }

        /**
         * Null observers are ignored instead of being passed to BaseAdapter.
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Row views are bound by ButterKnife.inject(this, view) in the constructor. The class is
     * static, so it holds no reference to the activity.
     */
    static class ViewHolder {
        @InjectView(R.id.divider)
        View divider;
        @InjectView(R.id.letter)
        TextView letter;
        @InjectView(R.id.channel_icon)
        SimpleDraweeView channelIcon;
        @InjectView(R.id.channel_title)
        TextView channelTitle;
        @InjectView(R.id.letter_layout)
        LinearLayout letterLayout;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
