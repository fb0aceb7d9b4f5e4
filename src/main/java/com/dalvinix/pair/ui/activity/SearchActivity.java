/*
 * Lets the user search either channels or tags by a typed key, with a radio group switching
 * between the two modes. On open it loads hot channels for the cached current city and hot tags,
 * and renders each as clickable chips in two flow layouts. While the key is empty, the current
 * mode's chip area is shown. Otherwise a list of live results is shown. Each text change or mode
 * switch goes through onKeyChanged, which fires a search request. SearchAdapter reads mShowChannel
 * on every call to decide which result list it presents, and in channel mode its first row offers
 * to create a channel named by the key, after a server check.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.model.pair.TagList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.enums.TagType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.request.api.TagRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.views.InfoItemView.FlowLayout;
import com.dalvinix.pair.ui.views.SearchView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the search state in fields shared by the text and mode listeners, the request callbacks
 * and SearchAdapter; the callbacks update the lists and then notify the adapter.
 */
public class SearchActivity extends BaseActivity {
    private ListView mListView;
    private SearchView mSearchView;
    private TextView mCancelView;

    private RadioGroup mRadioGroup;
    private View mHotLabelLayout, mHotChannelLayout;
    private FlowLayout mLabelFlowLayout, mChannelFlowLayout;

    private SearchAdapter mSearchAdapter;
    /**
     * True selects channel mode, false tag mode; it decides which list the adapter counts and
     * draws, and which hot layout is shown, so it must be set before onKeyChanged runs.
     */
    private boolean mShowChannel = true;
    /**
     * Trimmed text of the input, null until the first text change; for example "  tea " is stored
     * as "tea".
     */
    private String mSearchKey;

    /**
     * Hot tags are filled once by updateHotLabel and then turned into chips by initHotLabel.
     */
    private List<Tag> mHotTags = new ArrayList<Tag>();
    /**
     * Search result lists are reused across queries. They are cleared when the key becomes empty,
     * or when a successful response for the current key arrives.
     */
    private List<Tag> mSearchTags = new ArrayList<Tag>();
    /**
     * Hot channels are filled once by updateHotChannel and then turned into chips by
     * initHotChannel.
     */
    private List<Channel> mHotChannels = new ArrayList<Channel>();
    private List<Channel> mSearchChannels = new ArrayList<Channel>();

    /**
     * Handles clicks on hot tag chips; each chip carries its Tag as the view tag, which is sent to
     * LabelMomentActivity as JSON under the key "tag".
     */
    private View.OnClickListener mLabelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();

            if (object != null && object instanceof Tag) {
                Tag tag = (Tag) v.getTag();

                Intent intent = new Intent(mContext, LabelMomentActivity.class);
                intent.putExtra("tag", Utils.json(tag));

                SysApplication.startActivity(mContext, intent);
            }
        }
    };

    /**
     * Handles clicks on hot channel chips; the Channel stored as the chip's view tag is sent to
     * ChannelActivity as JSON under the key "channel".
     */
    private View.OnClickListener mChannelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && object instanceof Channel) {
                Channel channel = (Channel) v.getTag();

                Intent intent = new Intent(mContext, ChannelActivity.class);
                intent.putExtra("channel", Utils.json(channel));

                SysApplication.startActivity(mContext, intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_layout);

        // Views must be looked up before initEvents attaches listeners to them, and the flow
        // layouts must exist before the hot-item callbacks add chips.
        initActionBar();
        initViews();
        initEvents();

        // Both hot lists load asynchronously; if no current city is cached, updateHotChannel opens
        // the city chooser instead of loading channels.
        updateHotChannel();
        updateHotLabel();

        showKeyBoard();
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.listView);
        mSearchAdapter = new SearchAdapter();
        mListView.setAdapter(mSearchAdapter);

        mSearchView = (SearchView) findViewById(R.id.searchView);
        // The starting hint belongs to channel mode, which matches the default value of
        // mShowChannel.
        mSearchView.getInputView().setHint("请输入社区名称");
        mSearchView.getInputView().setBackgroundResource(R.drawable.img_search_bg);

        mCancelView = (TextView) findViewById(R.id.cancelView);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        mHotLabelLayout = findViewById(R.id.hotLabelLayout);
        mHotChannelLayout = findViewById(R.id.hotChannelLayout);

        mLabelFlowLayout = (FlowLayout) findViewById(R.id.labelFlowView);
        mChannelFlowLayout = (FlowLayout) findViewById(R.id.channelFlowView);
    }

    @Override
    protected void initEvents() {
        // Switching modes sets the hint and shows the new mode's hot layout, then calls
        // onKeyChanged. With a non-empty key, onKeyChanged hides that layout again and reruns the
        // search for the new mode with the same key.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.channel:
                        mShowChannel = true;
                        mSearchView.getInputView().setHint("请输入社区名称");
                        mHotLabelLayout.setVisibility(View.INVISIBLE);
                        mHotChannelLayout.setVisibility(View.VISIBLE);
                        onKeyChanged();
                        break;
                    case R.id.label:
                        mShowChannel = false;
                        mSearchView.getInputView().setHint("请输入标签名称");
                        mHotLabelLayout.setVisibility(View.VISIBLE);
                        mHotChannelLayout.setVisibility(View.INVISIBLE);
                        onKeyChanged();
                        break;
                }
            }
        });
        mSearchView.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input that is only spaces counts as an empty key and brings back
                // the hot layout.
                mSearchKey = s.toString().trim();
                // Runs on every edit, so each keystroke that leaves a non-empty key sends a new
                // request.
                onKeyChanged();
            }
        });
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds one chip per hot channel, all sharing one LayoutParams: 32dp tall, with an 8dp margin
     * on each side. This is called once, after the hot channels arrive.
     */
    private void initHotChannel() {
        int margin = ToolUtils.dpToPx(mContext, 8);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        params.height = ToolUtils.dpToPx(mContext, 32);
        params.setMargins(margin, margin, margin, margin);
        for (int i = 0; i < mHotChannels.size(); i++) {
            TextView itemView = new TextView(mContext);
            // Chip ids start at 102010 and increase with the index, so the third chip gets 102012.
            itemView.setId(102010 + i);
            itemView.setBackgroundResource(R.drawable.img_search_hot_bg);
            itemView.setTextColor(getResources().getColorStateList(R.color.search_hot_text_color));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            // The channel subject is wrapped in # marks and is not shortened, unlike tag text.
            itemView.setText("#" + mHotChannels.get(i).getSubject() + "#");
            itemView.setSingleLine();
            itemView.setGravity(Gravity.CENTER);
            itemView.setTag(mHotChannels.get(i));
            itemView.setOnClickListener(mChannelListener);

            mChannelFlowLayout.addView(itemView, params);
        }
    }

    /**
     * Builds the hot tag chips in the same way as the channel chips, with ids starting at 101010
     * and each chip linked to mLabelListener.
     */
    private void initHotLabel() {
        int margin = ToolUtils.dpToPx(mContext, 8);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        params.height = ToolUtils.dpToPx(mContext, 32);
        params.setMargins(margin, margin, margin, margin);

        for (int i = 0; i < mHotTags.size(); i++) {
            TextView itemView = new TextView(mContext);
            itemView.setId(101010 + i);
            itemView.setBackgroundResource(R.drawable.img_search_hot_bg);
            itemView.setTextColor(getResources().getColorStateList(R.color.search_hot_text_color));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            String tag = mHotTags.get(i).getTag();
            // Tag text longer than 15 characters is cut to its first 15, so a 20-character tag
            // shows characters 0 to 14 between # marks; a null tag is left as it is.
            if (tag != null && tag.length() > 15) {
                tag = tag.substring(0, 15);
            }
            itemView.setText("#" + tag + "#");
            itemView.setSingleLine();
            itemView.setGravity(Gravity.CENTER);
            itemView.setTag(mHotTags.get(i));
            itemView.setOnClickListener(mLabelListener);

            mLabelFlowLayout.addView(itemView, params);
        }
    }

    /**
     * Applies the current key and mode. A search request fires on every text change, and only
     * responses for the current key update the shared lists.
     */
    private void onKeyChanged() {
        // A non-empty key shows the result list for the current mode and hides only that mode's
        // hot layout; the other mode's hot layout was already set by the radio listener.
        if (mSearchKey != null && mSearchKey.length() > 0) {
            // Refreshes the list right away, so that after a mode switch it shows the other list's
            // rows before the new response arrives.
            mSearchAdapter.notifyDataSetChanged();
            if (mShowChannel) {
                mHotChannelLayout.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.VISIBLE);
                searchChannels();
            } else {
                mHotLabelLayout.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.VISIBLE);
                searchTags();
            }
        } else {
            // With no key, both result lists are emptied. In channel mode the adapter still
            // reports one row, the create row, but the list is hidden.
            mSearchTags.clear();
            mSearchChannels.clear();
            mSearchAdapter.notifyDataSetChanged();
            if (mShowChannel) {
                mHotChannelLayout.setVisibility(View.VISIBLE);
            } else {
                mHotLabelLayout.setVisibility(View.VISIBLE);
            }
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    private void searchChannels() {
        // Each successful result set replaces the previous results, even when it is empty. A
        // response for a key that is no longer current is ignored.
        final String key = mSearchKey;
        ChannelRequest.getInstance().associateSearch(mSearchKey, new RequestManager.RequestListener<ChannelList>() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(ChannelList object, String oriJson, int statusCode, Class cls) {
                // The key captured when the request was sent is compared with the latest key; for
                // example, a response for "te" arriving after the user typed "tea" is dropped.
                if (!key.equals(mSearchKey)) {
                    return;
                }
                // A non-zero code leaves the previous channel results in place, but the list is
                // still refreshed.
                if (object.getCode() == 0) {
                    mSearchChannels.clear();
                    mSearchChannels.addAll(object.getData());
                }
                mSearchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorInfo, String oriJson, int statusCode) {
                // On failure the old results stay and the list is only redrawn.
                mSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    private void searchTags() {
        final String key = mSearchKey;
        // Searches tags of the moment type for the key, passing an empty string as the third
        // argument.
        TagRequest.getInstance().searchTags(mSearchKey, TagType.MOMENT.getType(), "", new RequestManager.RequestListener<TagList>() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(TagList object, String oriJson, int statusCode, Class cls) {
                // Stale responses are dropped by the same key comparison used for channel search.
                if (!key.equals(mSearchKey)) {
                    return;
                }
                if (object.getCode() == 0) {
                    // As with channels, each result set replaces the previous tags, even when empty.
                    mSearchTags.clear();
                    mSearchTags.addAll(object.getData());
                }
                mSearchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorInfo, String oriJson, int statusCode) {
                // As with channels, an error keeps the previous tag results.
                mSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateHotChannel() {
        CityInfo cityInfo = AppCache.instance().getCurCityInfo();
        // Without a cached city there is no city code to query, so the user is sent to choose one
        // and no hot channels load.
        if (cityInfo == null) {
            SysApplication.startActivity(mContext, ChooseCityActivity.class);
            return;
        }

        ChannelRequest.getInstance().searchHotChannels(cityInfo.getCityCode(), new RequestManager.RequestListener<ChannelList>() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(ChannelList object, String oriJson, int statusCode, Class cls) {
                if (object.getCode() == 0) {
                    // Results are appended and chips are added rather than replaced; this is
                    // called only from onCreate, so the list starts empty.
                    mHotChannels.addAll(object.getData());
                    initHotChannel();
                }
            }

            @Override
            public void onError(String errorInfo, String oriJson, int statusCode) {
                ToastUtils.showToast(mContext, errorInfo);
            }
        });
    }

    private void updateHotLabel() {
        TagRequest.getInstance().getHotTags(new RequestManager.RequestListener<TagList>() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(TagList object, String oriJson, int statusCode, Class cls) {
                if (object.getCode() == 0) {
                    // Same single load as hot channels: append the tags, then build their chips.
                    mHotTags.addAll(object.getData());
                    initHotLabel();
                }
            }

            @Override
            public void onError(String errorInfo, String oriJson, int statusCode) {
                ToastUtils.showToast(mContext, errorInfo);
            }
        });
    }

    private void showKeyBoard() {
        // Posts through the search view and runs 200 ms later on the UI thread, after onCreate has
        // returned. The input is focused before the soft keyboard is requested for it.
        mSearchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchView.getInputView().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchView.getInputView(), 0);
            }
        }, 200);
    }

    /**
     * Asks the server whether the user may create a channel, then either opens the create screen
     * with the given subject or shows the server's message. A waiting dialog covers the request.
     */
    private void checkCreate(final String subject) {

        ChannelRequest.getInstance().checkCreate(new RequestMap(), new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onRequest() {
                // The waiting dialog opens when the request starts and is dismissed in both
                // onSuccess and onError, so it closes whether the call succeeds or fails.
                WaitingDialog.showWaitingDialog(mContext);
            }

            @Override
            public void onSuccess(JSONData object, String oriJson, int statusCode, Class cls) {
                WaitingDialog.dismissWaitingDialog();
                // If the activity is closing by the time the response arrives, nothing is started
                // or shown.
                if (!isFinishing()) {
                    if (object.getCode() == 0) {
                        Intent intent = new Intent(mContext, CreateChannelActivity.class);
                        intent.putExtra("from", "search");
                        intent.putExtra("subject", subject);
                        SysApplication.startActivity(mContext, intent);
                    } else {
                        // The code is copied into a final local so that the dialog's anonymous
                        // callback can read it after onSuccess returns.
                        final int code = object.getCode();
                        new DialogWrapper(mContext).title(R.string.prompt)
                                .message(object.getMessage())
                                .positiveText(android.R.string.ok)
                                .callback(new DialogWrapper.ButtonCallback() {
                                    @Override
                                    public void onPositive() {
                                        // only code 70023 leads on to the user level page
                                        if (code == 70021) {
                                        } else if (code == 70022) {

                                        } else if (code == 70023) {
                                            SysApplication.startActivity(mContext, UserLevelActivity.class);
                                        }
                                    }
                                })
                                .show();
                    }
                }
            }

            @Override
            public void onError(String errorInfo, String oriJson, int statusCode) {
                ToastUtils.showToast(mContext, errorInfo);
                WaitingDialog.dismissWaitingDialog();
            }
        });
    }

    /**
     * Adapts whichever result list the current mode selects. Every method reads mShowChannel, so
     * the adapter must be notified whenever the mode or the lists change.
     */
    class SearchAdapter extends BaseAdapter {
        /**
         * A single CreateListener is shared by every row, because it acts on the current key
         * rather than on row data.
         */
        private CreateListener mCreateListener = new CreateListener();

        public SearchAdapter() {
        }

        @Override
        public int getCount() {
            if (mShowChannel) {
                // Channel mode adds the create row at position 0, so 3 channels give 4 rows; tag
                // mode has no extra row.
                return mSearchChannels.size() + 1;
            } else {
                return mSearchTags.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (mShowChannel) {
                // Positions shift down by one for the create row; for example, position 2 maps to
                // mSearchChannels.get(1), and position 0 gives null.
                return (position == 0) ? null : mSearchChannels.get(position - 1);
            } else {
                return mSearchTags.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A new row is inflated only when no recycled view is given; its child views and
                // listeners are cached in a ViewHolder stored as the view's tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_layout, null);
                holder.searchImageView = (SimpleDraweeView) convertView.findViewById(R.id.searchImageView);
                holder.searchNameView = (TextView) convertView.findViewById(R.id.searchNameView);
                holder.searchContentLayout = convertView.findViewById(R.id.searchContentLayout);
                holder.createView = (TextView) convertView.findViewById(R.id.createView);
                // Each row owns one ResultListener, which getView rebinds to whatever item the row
                // currently shows.
                holder.resultListener = new ResultListener(mContext);

                holder.createView.setOnClickListener(mCreateListener);
                holder.searchContentLayout.setOnClickListener(holder.resultListener);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            if (mShowChannel) {
                // Row 0 shows only the create text and hides the result content, so its click
                // listener, which is never bound for that row, cannot be reached.
                holder.createView.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
                holder.searchContentLayout.setVisibility((position == 0) ? View.GONE : View.VISIBLE);

                if (position == 0) {
                    holder.createView.setText("+新建主题社区并征集内容");
                } else {
                    Channel channel = (Channel) getItem(position);
                    holder.searchNameView.setText(channel.getSubject());
                    // Both branches set the image visibility, because a recycled row may have been
                    // hidden by an earlier item with no icon.
                    if (channel.getIcon() == null) {
                        holder.searchImageView.setVisibility(View.GONE);
                    }else{
                        holder.searchImageView.setVisibility(View.VISIBLE);
                        holder.searchImageView.setImageURI(Uri.parse(channel.getIcon()));
                    }

                    // Rebinding here ties a recycled row's clicks to the channel it now displays.
                    holder.resultListener.bindResult(channel);
                }
            } else {
                holder.createView.setVisibility(View.GONE);
                holder.searchContentLayout.setVisibility(View.VISIBLE);

                Tag tag = (Tag) getItem(position);
                holder.searchNameView.setText(tag.getTag());
                // Tag rows never show an image.
                holder.searchImageView.setVisibility(View.GONE);

                holder.resultListener.bindResult(tag);
            }
            return convertView;
        }
    }

    /**
     * Opens the detail screen for the item bound to a row: tags go to LabelMomentActivity and
     * channels to ChannelActivity, each passed as JSON.
     */
    class ResultListener implements View.OnClickListener {
        Context context;
        Object object;

        public ResultListener(Context context) {
            this.context = context;
        }

        /**
         * Called by getView on every draw, so the listener follows the row's current item.
         */
        public void bindResult(Object object) {
            this.object = object;
        }

        @Override
        public void onClick(View v) {
            // If no item has been bound yet, the click does nothing.
            if (object == null) {
            } else if (object instanceof Tag) {
                Intent intent = new Intent(mContext, LabelMomentActivity.class);
                intent.putExtra("tag", Utils.json(object));
                SysApplication.startActivity(mContext, intent);
            } else if (object instanceof Channel) {
                Intent intent = new Intent(mContext, ChannelActivity.class);
                intent.putExtra("channel", Utils.json(object));
                SysApplication.startActivity(mContext, intent);
            }
        }
    }

    /**
     * Handles taps on the create row and uses the live key as the subject of the new channel.
     */
    class CreateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An empty or null key starts no creation check.
            if (mSearchKey != null && mSearchKey.length() > 0) {
                checkCreate(mSearchKey);
            }
        }
    }

    /**
     * Caches the row's child views and its listener, so that recycled rows skip findViewById.
     */
    class ViewHolder {
        SimpleDraweeView searchImageView;
        TextView searchNameView;
        View searchContentLayout;
        TextView createView;

        ResultListener resultListener;
    }
}
