/*
 * Lets the user pick a tag and hands it back to the calling screen as a JSON string in the result
 * intent. With an empty search box the list shows the current user's tags, fetched once at
 * creation. Typing fires a tag search and shows its results, with a row to create the typed text
 * as a tag when no result matches it exactly. The activity keeps the search key, search results
 * and history in shared fields. LabelAdapter.notifyDataSetChanged rebuilds the visible rows from
 * them, so every data change goes through that call. Tapping a row returns that tag, first
 * offering to cut names longer than 15 characters.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.model.pair.TagList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.model.enums.TagType;
import com.dalvinix.pair.request.api.TagRequest;
import com.dalvinix.pair.ui.views.SearchView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import java.util.ArrayList;
import java.util.List;

public class ImageLabelActivity extends BaseActivity {
    private ListView mListView;
    private TextView mCancelView;
    private SearchView mSearchView;
    private LabelAdapter mLabelAdapter;
    private String mSearchKey;
    /**
     * Results for the latest search key; emptied when the box is cleared. The adapter copies this
     * list instead of reading it directly.
     */
    private List<Tag> mSearchTags = new ArrayList<Tag>();
    /**
     * Tags fetched for the current user, shown when there is no search key.
     */
    private List<Tag> mHistoryTags = new ArrayList<Tag>();

    private void searchTags() {
        // The key is captured so a late response for an older key can be dropped at the check
        // below. For example, the user types "ca" then "cat", and the "ca" response arrives after
        // the key is already "cat".
        final String key = mSearchKey;
        TagRequest.getInstance().searchTags(mSearchKey, TagType.MOMENT.getType(), "", new RequestManager.RequestListener<TagList>() {
            @Override
            public void onError(String s, String s2, int i) {
                // Keeps the previous results but rebuilds rows, so the create row still follows
                // the current key.
                mLabelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(TagList tagList, String s, int i, Class tagListClass) {
                // 请求成功，但返回码不为0
                if (tagList.getCode() != 0) {
                    // A nonzero code leaves the current results and rows untouched.
                    return;
                }
                if (!key.equals(mSearchKey)) {
                    return;
                }
                // An empty result empties the list. The create row is still recomputed against
                // the current key.
                mSearchTags.clear();
                if (tagList.getData().size() > 0) {
                    mSearchTags.addAll(tagList.getData());
                }
                mLabelAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateHistoryTags() {
        // Needs a current user in AppCache. The fetch runs once, from initViews.
        TagRequest.getInstance().getUserTags(AppCache.instance().getCurUser().getUid(), new RequestManager.RequestListener<TagList>() {
            @Override
            public void onError(String s, String s2, int i) {
                // On failure the history is emptied, so the no-search view shows no rows and no
                // header.
                mHistoryTags.clear();
                mLabelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(TagList tagList, String s, int i, Class tagListClass) {
                // 请求成功，但返回码不为0
                if (tagList.getCode() != 0) {
                    return;
                }

                mHistoryTags.clear();
                mHistoryTags.addAll(tagList.getData());
                mLabelAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the slide-in in onCreate so the screen leaves downward however it is closed.
        overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
        setContentView(R.layout.activity_image_label_layout);
        initActionBar();
        // initViews must run first because initEvents uses mSearchView and mCancelView, which are
        // only set there.
        initViews();
        initEvents();
    }

    @Override
    protected void initEvents() {
        mSearchView.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes whitespace-only input count as empty, which switches back to the
                // history view.
                mSearchKey = editable.toString().trim();
                if (mSearchKey.length() > 0) {
                    searchTags();
                    // Refreshes at once, before the response, so the create row shows the new key
                    // while the previous results are still listed.
                    mLabelAdapter.notifyDataSetChanged();
                } else {
                    // Clearing here stops old results from showing again when the next key is
                    // typed, before its own response arrives.
                    mSearchTags.clear();
                    mLabelAdapter.notifyDataSetChanged();
                }
            }
        });

        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.listView);
        mLabelAdapter = new LabelAdapter();
        // The adapter must exist before updateHistoryTags, because its callbacks call
        // notifyDataSetChanged on it.
        mListView.setAdapter(mLabelAdapter);

        mSearchView = (SearchView) findViewById(R.id.searchView);
        mSearchView.getInputView().setHint("请输入标签名称");
        mSearchView.getInputView().setBackgroundResource(R.drawable.img_search_bg);
        mCancelView = (TextView) findViewById(R.id.cancelView);

        updateHistoryTags();
    }

    /**
     * Caches one row's sub-views for reuse: one layout for search mode and one for history mode,
     * plus that row's click listener.
     */
    class ViewHolder {
        TextView searchNameView;
        View searchContentLayout;
        View searchLayout;
        TextView nosearchTypeView;
        TextView nosearchNameView;
        View nosearchTypeLayout;
        View nosearchContentLayout;
        View nosearchLayout;

        LabelListener labelListener;
    }

    /**
     * Rows come from mTags, a snapshot that notifyDataSetChanged rebuilds from the activity's
     * lists on every call.
     */
    class LabelAdapter extends BaseAdapter {
        private List<Tag> mTags = new ArrayList<Tag>();
        /**
         * Header text keyed by row position; only position 0 is ever set, and only in history
         * mode.
         */
        private SparseArray<String> mTypes = new SparseArray<String>();
        /**
         * A single reused create-row tag whose name is reset to the search key on each rebuild;
         * getView recognises it by its null tag id.
         */
        private Tag mCreateTag = new Tag();
        private boolean mShowSearch;

        public LabelAdapter() {
            mCreateTag.setType("tag");
        }

        @Override
        public int getCount() {
            return mTags.size();
        }

        @Override
        public Tag getItem(int i) {
            return mTags.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int num, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // One listener is made per inflated row and rebound on every bind, so a recycled row
            // returns its current tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_label_layout, null);
                viewHolder.searchNameView = (TextView) convertView.findViewById(R.id.searchNameView);
                viewHolder.searchContentLayout = convertView.findViewById(R.id.searchContentLayout);
                viewHolder.searchLayout = convertView.findViewById(R.id.searchLayout);
                viewHolder.nosearchTypeView = (TextView) convertView.findViewById(R.id.nosearchTypeView);
                viewHolder.nosearchNameView = (TextView) convertView.findViewById(R.id.nosearchNameView);
                viewHolder.nosearchTypeLayout = convertView.findViewById(R.id.nosearchTypeLayout);
                viewHolder.nosearchContentLayout = convertView.findViewById(R.id.nosearchContentLayout);
                viewHolder.nosearchLayout = convertView.findViewById(R.id.nosearchLayout);

                viewHolder.labelListener = new LabelListener(mContext);
                viewHolder.searchContentLayout.setOnClickListener(viewHolder.labelListener);
                viewHolder.nosearchContentLayout.setOnClickListener(viewHolder.labelListener);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Tag label = getItem(num);
            viewHolder.labelListener.bindLabel(label);
            // A null entry here means the row gets no section header.
            String type = mTypes.get(num);

            viewHolder.nosearchLayout.setVisibility(mShowSearch ? View.GONE : View.VISIBLE);
            viewHolder.searchLayout.setVisibility(mShowSearch ? View.VISIBLE : View.GONE);

            if (mShowSearch) {
                // A row with no tag id is drawn as the prompt to add the typed text as a new tag,
                // in the default colour.
                if (label.getTagId() == null) {
                    viewHolder.searchNameView.setText("添加一个新标签：" + label.getTag());
                    viewHolder.searchNameView.setTextColor(mContext.getResources().getColor(R.color.default_color));
                } else {
                    viewHolder.searchNameView.setText(label.getTag());
                    viewHolder.searchNameView.setTextColor(mContext.getResources().getColor(R.color.color_2b));
                }
            } else {
                if (type == null) {
                    viewHolder.nosearchTypeLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.nosearchTypeLayout.setVisibility(View.VISIBLE);
                    viewHolder.nosearchTypeView.setText(type);
                }

                viewHolder.nosearchNameView.setText(label.getTag());
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Both lists are cleared and rebuilt on each call, then super notifies the ListView
            // last.
            mTags.clear();
            mTypes.clear();

            // Example: key "cat" with results ["cats", "cat"] gives rows [cats, cat]. With results
            // ["cats"] it gives [create "cat", cats]. The match is exact and case-sensitive.
            if (mSearchKey != null && mSearchKey.length() != 0) {
                // 添加新标签
                boolean exist = false;

                for (Tag tag : mSearchTags) {
                    if (mSearchKey.equals(tag.getTag())) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    // Renames the shared instance, so any row still bound to it shows the new key.
                    mCreateTag.setTag(mSearchKey);
                    mTags.add(mCreateTag);
                }

                mTags.addAll(mSearchTags);

                mShowSearch = true;
            } else {
                // 常用标签
                mTags.addAll(mHistoryTags);
                // The header is only added when there is at least one history tag to place it
                // over.
                if (mTags.size() > 0) {
                    mTypes.put(0, "曾用标签");
                }

                mShowSearch = false;
            }

            // White behind search results, translucent black behind history.
            mListView.setBackgroundResource(mShowSearch ? R.color.white : R.color.alpha_80_black);
            super.notifyDataSetChanged();
        }
    }

    class LabelListener implements View.OnClickListener {
        Tag tag;
        Context context;

        public LabelListener(Context context) {
            this.context = context;
        }

        public void bindLabel(Tag tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View view) {
            if (tag != null) {
                // The length counts UTF-16 units. A 20-character tag opens the dialog: the
                // positive button keeps the first 15 and returns it, and the negative button only
                // closes the dialog and leaves the screen open.
                if (tag.getTag().length() > 15) {
                    new DialogWrapper(mContext)
                            .title(R.string.prompt)
                            .message("标签最长15个字，系统自动截取还是重新输入？")
                            .positiveText("截取")
                            .negativeText("重选")
                            .callback(new DialogWrapper.ButtonCallback() {
                                public void onNegative() {
                                    super.onNegative();
                                }

                                public void onPositive() {
                                    super.onPositive();
                                    // Cuts the Tag object itself, which is the same instance held
                                    // in the adapter's lists.
                                    tag.setTag(tag.getTag().substring(0, 15));
                                    returnTag();
                                }
                            })
                            .show();
                } else {
                    returnTag();
                }

            }
        }

        private void returnTag() {
            Intent intent = new Intent();
            // Every returned tag gets type "tag", including search and history results.
            tag.setType("tag");
            // The caller receives RESULT_OK with the tag as a JSON string under the key "tag".
            intent.putExtra("tag", Utils.json(tag));
            setResult(Activity.RESULT_OK, intent);

            // Calls the overridden finish, so the slide-out animation plays.
            finish();
        }
    }
}
