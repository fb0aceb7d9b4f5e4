/*
 * Lets the user pick a channel: with an empty search box the list shows the channels the user
 * follows, and while typing it shows server search results split into followed and other channels.
 * When no result's subject equals the typed key exactly, a row offering to create a channel with
 * that subject is placed first. Every data change goes through
 * ChannelAdapter.notifyDataSetChanged, which rebuilds the rows from mSearchKey, mHistoryChannels
 * and mSearchChannels. A picked channel is returned to the caller as JSON under "channel". A
 * created one comes back through onActivityResult and is passed on unchanged.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ChannelType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.SearchView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import java.util.ArrayList;
import java.util.List;

public class ImageChannelActivity extends BaseActivity {
    private ListView mListView;
    private TextView mCancelView;
    private SearchView mSearchView;
    private String mSearchKey;
    private ChannelAdapter mChannelAdapter;
    private List<Channel> mSearchChannels = new ArrayList<Channel>();
    private List<Channel> mHistoryChannels = new ArrayList<Channel>();

    /**
     * Each row holds both a search-mode layout and a list-mode layout, and getView shows only one
     * of them. The single ChannelListener per row view is rebound to the current channel on every
     * bind.
     */
    class ViewHolder {
        View searchLayout;
        TextView searchTypeView;
        SimpleDraweeView searchImageView;

        TextView searchNameView;
        View searchTypeLayout;
        View searchContentLayout;
        ChannelListener channelListener;

        View nosearchLayout;
        View nosearchTypeLayout;
        View nosearchContentLayout;
        TextView nosearchNameView;
        SimpleDraweeView nosearchImageView;
        TextView nosearchTypeView;
    }

    /**
     * Asks the server whether the user may create a channel. A code of 0 opens
     * CreateChannelTagsActivity with the subject in a RequestMap. Any other code shows the server
     * message in a dialog.
     */
    private void checkCreate(final String subject) {
        ChannelRequest.getInstance().checkCreate(new RequestMap(), new RequestManager.RequestListener<JSONData>() {

            @Override
            public void onError(String requestUrl, String errorTip, int errorID) {
                ToastUtils.showToast(mContext, requestUrl);
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(JSONData response, String requestUrl, int requestUrlId, Class cls) {
                // The response can arrive after the user has left, so no screen or dialog is
                // opened once the activity is finishing.
                if (!isFinishing()) {
                    if (response.getCode() == 0) {
                        Intent intent = new Intent(mContext, CreateChannelTagsActivity.class);
                        RequestMap map = new RequestMap();
                        map.put("subject", subject);
                        intent.putExtra("requestMap", map);
                        intent.putExtra("from", "associate");

                        // Request code 100 is the one onActivityResult checks to forward the
                        // created channel and close this screen.
                        SysApplication.startActivityForResult(mContext, intent, 100);
                    } else {
                        final int code = response.getCode();
                        new DialogWrapper(mContext).title(R.string.prompt).message(response.getMessage()).positiveText(android.R.string.ok)
                                .callback(new DialogWrapper.ButtonCallback() {
                                    @Override
                                    public void onPositive() {
                                        if (code == 70021) {

                                        } else if (code == 70022) {

                                        } else if (code == 70023) {
                                            // Of the codes handled here, only this one leads
                                            // anywhere when OK is pressed: it opens the user level
                                            // screen.
                                            SysApplication.startActivity(mContext, UserLevelActivity.class);
                                        }
                                    }
                                }).show();
                    }
                }
            }
        });
    }

    /**
     * Searches channels for the current mSearchKey; a response for a key that is no longer current
     * is ignored. The adapter rebuilds its rows from mSearchChannels whenever it is notified.
     */
    private void searchChannels() {
        // The key is captured when the request is sent and compared with mSearchKey when the
        // response arrives. For example, typing "ab" and then "abc" drops the late "ab" response.
        final String key = mSearchKey;
        ChannelRequest.getInstance().associateSearch(mSearchKey, new RequestManager.RequestListener<ChannelList>() {

            @Override
            public void onError(String requestUrl, String errorTip, int errorID) {
                // An error keeps the previous results, but rebuilding still refreshes the create
                // row's subject to the current key.
                mChannelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(ChannelList response, String requestUrl, int requestUrlId, Class cls) {
                if (!key.equals(mSearchKey)) {
                    return;
                }
                if (response.getCode() == 0) {
                    // The previous results are replaced, even by an empty result. Whether the
                    // create row appears is recomputed from these results.
                    mSearchChannels.clear();
                    if (response.getData().size() > 0) {
                        mSearchChannels.addAll(response.getData());
                    }

                    mChannelAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void updateFollowChannels() {
        ChannelRequest.getInstance().getMyChannels(1, "0", new RequestManager.RequestListener<ChannelList>() {

            @Override
            public void onError(String requestUrl, String errorTip, int errorID) {
                // A failed request empties the list, including anything loaded from the database
                // cache.
                mHistoryChannels.clear();
                mChannelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(ChannelList response, String requestUrl, int requestUrlId, Class cls) {
                if (response.getCode() == 0) {
                    // The server list replaces the cached list from the database.
                    mHistoryChannels.clear();
                    mHistoryChannels.addAll(response.getData());

                    mChannelAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

        // Slides the screen out to the bottom, matching the entry animation set in onCreate.
        overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
    }

    @Override
    protected void initEvents() {
        mSearchView.getInputView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input of only spaces counts as empty and brings back the
                // followed-channel list.
                mSearchKey = s.toString().trim();

                if (mSearchKey.length() > 0) {
                    searchChannels();
                } else {
                    // Clearing here means that after the box is emptied and typed in again, only
                    // the create row shows until the first response arrives.
                    mSearchChannels.clear();
                    mChannelAdapter.notifyDataSetChanged();
                }
            }
        });

        mCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        // The database cache fills the list right away. updateFollowChannels below then replaces
        // it with the server copy.
        mHistoryChannels = ObjectDBOperator.getInstance().getChannelList(ChannelType.MYCHANNEL);

        mListView = (ListView) findViewById(R.id.listView);

        mChannelAdapter = new ChannelAdapter();

        mListView.setAdapter(mChannelAdapter);

        mSearchView = (SearchView) findViewById(R.id.searchView);

        mSearchView.getInputView().setHint("请输入主题名称");
        mSearchView.getInputView().setBackgroundResource(R.drawable.img_search_bg);

        mCancelView = (TextView) findViewById(R.id.cancelView);

        // Called last because its callbacks call mChannelAdapter, which must already exist.
        updateFollowChannels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The result data from CreateChannelTagsActivity is handed back to this activity's
            // caller as it is.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);

        setContentView(R.layout.activity_image_channel_layout);

        // initEvents attaches listeners to mSearchView and mCancelView, so it must run after
        // initViews has looked them up.
        initActionBar();
        initViews();
        initEvents();
    }

    /**
     * onClick handles three cases. A channel with no id is the create row and starts checkCreate.
     * A blocked channel shows its block message. Any other channel is returned as the result.
     */
    class ChannelListener implements View.OnClickListener {
        Channel channel;
        Context context;

        public ChannelListener(Context context) {
            this.context = context;
        }

        public void bindChannel(Channel channel) {
            this.channel = channel;
        }

        @Override
        public void onClick(View v) {
            // The channel is null only if the view was never bound.
            if (channel != null) {
                if (channel.getChannelId() == null) {
                    checkCreate(channel.getSubject());
                } else if (channel.getBlock() != null && channel.getBlock().getIsBlocked() == 1) {
                    new DialogWrapper(mContext).title(R.string.prompt).message(channel.getBlock().getMsg())
                            .positiveText("确定").show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("channel", Utils.json(channel));
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            }
        }
    }

    /**
     * mChannels is the flat list of rows. mTypes maps a row position to the section header shown
     * above that row, and positions with no entry get no header.
     */
    class ChannelAdapter extends BaseAdapter {
        private SparseArray<String> mTypes = new SparseArray<String>();

        private List<Channel> mChannels = new ArrayList<Channel>();
        private boolean mShowSearch;

        private RelativeSizeSpan mSmallSpan = new RelativeSizeSpan(0.92f);

        /**
         * One instance is reused as the create row, and only its subject is changed. Rows are
         * treated as create rows wherever getChannelId() returns null.
         */
        private Channel mCreateChannel = new Channel();

        @Override
        public int getCount() {
            return mChannels.size();
        }

        @Override
        public Channel getItem(int position) {
            return mChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                // Inflating with a null parent means the layout's root layout parameters are not
                // applied from the list.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_channel_layout, null);

                holder.searchLayout = convertView.findViewById(R.id.searchLayout);
                holder.searchTypeView = (TextView) convertView.findViewById(R.id.searchTypeView);
                holder.searchImageView = (SimpleDraweeView) convertView.findViewById(R.id.searchImageView);
                holder.searchNameView = (TextView) convertView.findViewById(R.id.searchNameView);
                holder.searchTypeLayout = convertView.findViewById(R.id.searchTypeLayout);
                holder.searchContentLayout = convertView.findViewById(R.id.searchContentLayout);

                holder.nosearchLayout = convertView.findViewById(R.id.nosearchLayout);
                holder.nosearchTypeView = (TextView) convertView.findViewById(R.id.nosearchTypeView);
                holder.nosearchImageView = (SimpleDraweeView) convertView.findViewById(R.id.nosearchImageView);
                holder.nosearchNameView = (TextView) convertView.findViewById(R.id.nosearchNameView);
                holder.nosearchTypeLayout = convertView.findViewById(R.id.nosearchTypeLayout);
                holder.nosearchContentLayout = convertView.findViewById(R.id.nosearchContentLayout);

                // The listener is attached only once per new view. Later binds change only its
                // channel through bindChannel.
                holder.channelListener = new ChannelListener(mContext);
                holder.searchContentLayout.setOnClickListener(holder.channelListener);
                holder.nosearchContentLayout.setOnClickListener(holder.channelListener);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Channel channel = getItem(position);
            // Without rebinding, a recycled row would act on the channel it showed before.
            holder.channelListener.bindChannel(channel);

            String type = mTypes.get(position);

            // Both layouts are set on every bind, because a recycled view may come from the other
            // mode.
            holder.nosearchLayout.setVisibility(mShowSearch ? View.GONE : View.VISIBLE);
            holder.searchLayout.setVisibility(mShowSearch ? View.VISIBLE : View.GONE);

            if (mShowSearch) {
                if (type == null) {
                    holder.searchTypeLayout.setVisibility(View.GONE);
                } else {
                    holder.searchTypeLayout.setVisibility(View.VISIBLE);

                    holder.searchTypeView.setText(type);
                }

                // The create row gets a prefix before the typed subject and a different text
                // color.
                if (channel.getChannelId() == null) {
                    holder.searchNameView.setText("创建一个新主题：" + channel.getSubject());
                    holder.searchNameView.setTextColor(mContext.getResources().getColor(R.color.default_color));
                } else {
                    holder.searchNameView.setText(channel.getSubject());
                    holder.searchNameView.setTextColor(mContext.getResources().getColor(R.color.color_2b));
                }

                // Visibility is set in both branches so that a recycled row does not keep the
                // previous channel's image.
                if (channel.getIcon() == null) {
                    holder.searchImageView.setVisibility(View.GONE);
                } else {
                    holder.searchImageView.setVisibility(View.VISIBLE);
                    holder.searchImageView.setImageURI(Uri.parse(channel.getIcon()));
                }
            } else {
                if (type == null) {
                    holder.nosearchTypeLayout.setVisibility(View.GONE);
                } else {
                    holder.nosearchTypeLayout.setVisibility(View.VISIBLE);

                    // Text from the full-width opening parenthesis to the end is drawn at 0.92
                    // size. The followed-list header set in notifyDataSetChanged contains one, so
                    // its bracketed part is drawn smaller.
                    if (type.contains("（")) {
                        SpannableString spannableString = new SpannableString(type);
                        spannableString.setSpan(mSmallSpan, type.indexOf("（"), type.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.nosearchTypeView.setText(spannableString);
                    } else {
                        holder.nosearchTypeView.setText(type);
                    }
                }

                holder.nosearchNameView.setText(channel.getSubject());

                if (channel.getIcon() == null) {
                    holder.nosearchImageView.setVisibility(View.GONE);
                } else {
                    holder.nosearchImageView.setVisibility(View.VISIBLE);
                    holder.nosearchImageView.setImageURI(Uri.parse(channel.getIcon()));
                }
            }

            return convertView;
        }

        /**
         * Rebuilds the rows and headers before telling the list to redraw, so callers only need to
         * update the source lists and call this.
         */
        @Override
        public void notifyDataSetChanged() {
            mChannels.clear();
            mTypes.clear();

            if (mSearchKey == null || mSearchKey.length() == 0) {
                mChannels.addAll(mHistoryChannels);

                // The header is keyed at row 0 even when the list is empty, in which case there is
                // no row to show it.
                mTypes.put(0, "选择主题（已关注）");

                mShowSearch = false;
            } else {
                List<Channel> followChannels = new ArrayList<Channel>();
                List<Channel> searchChannels = new ArrayList<Channel>();

                boolean hasExactly = false;
                // A channel with an empty role goes to the other section, and any non-empty role
                // puts it under followed. The exact-match test compares the whole subject with the
                // trimmed key, case-sensitively.
                for (Channel channel : mSearchChannels) {
                    if (mSearchKey.equals(channel.getSubject())) {
                        hasExactly = true;
                    }

                    if (ToolUtils.isEmpty(channel.getRole())) {
                        searchChannels.add(channel);
                    } else {
                        followChannels.add(channel);
                    }
                }

                // no channel matches the key exactly: offer to create one at the top
                if (!hasExactly) {
                    mCreateChannel.setSubject(mSearchKey);
                    mChannels.add(0, mCreateChannel);
                }

                if (followChannels.size() > 0) {
                    // Headers are keyed by the index where their section starts. For example, with
                    // no exact match, 2 followed and 3 other results, the create row is 0,
                    // "followed" is at 1 (rows 1–2), "other" is at 3 (rows 3–5), and the create
                    // row has no header.
                    mTypes.put(mChannels.size(), "已关注主题");

                    mChannels.addAll(followChannels);
                }

                if (searchChannels.size() > 0) {
                    mTypes.put(mChannels.size(), "其他主题");

                    mChannels.addAll(searchChannels);
                }

                mShowSearch = true;
            }

            // The search mode gets a white list background, and the followed list gets a
            // translucent black one.
            mListView.setBackgroundResource(mShowSearch ? R.color.white : R.color.alpha_80_black);

            super.notifyDataSetChanged();
        }
    }
}
