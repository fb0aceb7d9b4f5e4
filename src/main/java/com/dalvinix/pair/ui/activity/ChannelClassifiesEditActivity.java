/*
 * Shows a list of topic categories to pick from while editing, and returns the chosen category to
 * the caller. The list is first filled from the categories cached in AppCache, then page mPage is
 * requested through ChannelRequest. A successful, non-empty reply replaces the list for page 1,
 * appends to it for later pages, and refreshes the cache. Tapping a row sends that Classifies back as JSON in the "content" result extra with
 * RESULT_OK. The adapter reads mData directly and shows in bold the row whose name matches
 * mContent.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.Classifies;
import com.dalvinix.core.model.pair.ClassifiesList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.PullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题分类选择Activity （编辑模式下）
 */
public class ChannelClassifiesEditActivity extends BaseActivity {

    /**
     * Page number sent with each category request; starts at 1 and is only ever incremented, once
     * per footer click.
     */
    private int mPage = 1;

    @InjectView(R.id.actionBar)Toolbar toolbar;
    @InjectView(R.id.list_view)PullListView listView;

    /**
     * Rows shown by the adapter; filled from the cache in initEvents, then replaced by the first
     * successful load and extended by later pages.
     */
    private List<Classifies> mData = new ArrayList<Classifies>();
    private ClassifiesAdapter mClassifiesAdapter;
    /**
     * Category name passed in under "content"; if it is null, no row is bolded because
     * equals(null) is false.
     */
    public String mContent;//编辑态下获取分类内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_classifies_edit);
        // Binding must run right after setContentView and before the init methods, since they use
        // toolbar and listView.
        ButterKnife.inject(this);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    protected void initViews() {
        mContent = getIntent().getStringExtra("content");
    }

    @Override
    protected void initActionBar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("选择分类");
    }

    @Override
    protected void initEvents() {
        // Cached categories are shown before the network reply arrives; a null cache leaves mData
        // empty until a load succeeds.
        List<Classifies> classifiesList = AppCache.instance().getClassifiesList();
        if (classifiesList != null) {
            mData.addAll(classifiesList);
        }
        mClassifiesAdapter = new ClassifiesAdapter();
        // Only the footer is active, so loading another page is driven by the bottom click.
        listView.setMode(PullListView.Mode.ONLY_FOOTER);
        listView.setAdapter(mClassifiesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The whole Classifies object is returned as JSON, not just its name, so the
                // caller must parse it from the "content" extra.
                intent.putExtra("content", Utils.json(mClassifiesAdapter.getItem(position)));
                //分类编辑态
                setResult(Activity.RESULT_OK, intent);
                // The result is set before leaving so the calling screen receives it.
                onBackPressed();
            }
        });

        // First request uses page 1.
        loadCClassifiesData();

        listView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView pullListView) {
                // The page is advanced before the request, so each footer click asks for the
                // following page.
                mPage++;
                loadCClassifiesData();
            }
        });
    }

    /**
     * 加载主题分类
     */
    private void loadCClassifiesData() {
        ChannelRequest.getInstance().getClassifies(String.valueOf(mPage), new RequestManager.RequestListener<ClassifiesList>() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(ClassifiesList classifiesList, String response, int requestId, Class ClassifiesListClass) {
                // A successful, non-empty page 1 replaces mData; later pages are appended. An
                // empty reply or a nonzero code keeps the current rows and the cache.
                if (classifiesList.getCode() == 0 && !classifiesList.isEmpty()) {
                    if (mPage == 1) {
                        mData.clear();
                    }
                    mData.addAll(classifiesList.getData());
                    mClassifiesAdapter.notifyDataSetChanged();
                    //加载分类数据后缓存至本地
                    AppCache.instance().setClassifiesList(new ArrayList<Classifies>(mData));
                }
                // Runs for every reply, passing the reply's hasMore flag to the list.
                listView.onOperateComplete(classifiesList.isHasMore());
            }

            @Override
            public void onError(String response, String requestUrl, int requestId) {
                // On error the list is told there is nothing more; mData and mPage keep their
                // values.
                listView.onOperateComplete(false);
            }
        });
    }

    /**
     * Adapter over the outer mData list; it holds no data of its own.
     */
    public class ClassifiesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Classifies getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses its tagged ViewHolder; only new rows are inflated and bound.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_channel_classifies_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.channelClassifies.setText(mData.get(position).getCategory_name());
            // The row matching the passed-in category is bold and every other row is set back to
            // normal. The else branch matters because a recycled row may still carry bold styling.
            if (mData.get(position).getCategory_name().equals(mContent)) {
                holder.channelClassifies.setTextAppearance(mContext, R.style.TextBoldStyle);
            } else {
                holder.channelClassifies.setTextAppearance(mContext, R.style.TextNormalStyle);
            }
            String icon = mData.get(position).getIcon();
            // When an item's icon is empty, the image view is left unchanged.
            if (!ToolUtils.isEmpty(icon)) {
                holder.icon.setImageURI(Uri.parse(icon));
            }
            return convertView;
        }

        /**
         * Holds a row's two views, bound by ButterKnife from the inflated row view.
         */
        public class ViewHolder {

            @InjectView(R.id.channel_classifies)TextView channelClassifies;
            @InjectView(R.id.icon)SimpleDraweeView icon;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
