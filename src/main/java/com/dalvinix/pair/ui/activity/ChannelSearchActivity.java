/*
 * Searches channels either by typed text or by a chosen category. On creation it requests the
 * category list and shows each entry as a tappable label in a flow layout. Tapping a label fills
 * the search box with that category name and submits it. Every submit opens ChannelListActivity
 * with either a category or a text search, and collapsing the search box closes the screen.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.pair.Classifies;
import com.dalvinix.core.model.pair.ClassifiesList;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.InfoItemView.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ChannelSearchActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    /**
     * Filled only by a successful category request. The list is cleared first so it holds one
     * response at a time.
     */
    private List<Classifies> mClassify = new ArrayList<Classifies>();
    private SearchView mSearchView;
    private Toolbar mToolbar;
    private FlowLayout mCategoryView;

    /**
     * This is true only after a category label is tapped. While true, a submit searches by
     * mCategory instead of by the typed text.
     */
    private boolean isCategory;
    private String mCategory;
    private String mCategoryName;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_search_layout);
        initViews();
        initEvents();

        updateClassify();
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("主题搜索");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCategoryView = (FlowLayout) findViewById(R.id.flowView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.channel_search_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        mSearchView.setQueryHint("输入主题名称");
        mSearchView.setBackgroundResource(R.drawable.img_search_bg);
        // The search box starts expanded, so the screen opens ready for typing.
        menuItem.expandActionView();
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search field, for example with its back action, finishes the
                // activity instead of leaving an empty toolbar.
                finish();
                return false;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(mContext, ChannelListActivity.class);
                // The search type, the key and a fixed "type" of "search" go together. A category
                // search sends the category code, not the name shown in the box.
                intent.putExtra("searchType", isCategory ? "classify" : "search");
                intent.putExtra("searchKey", isCategory ? mCategory : query.trim());
                intent.putExtra("type", "search");
                SysApplication.startActivity(mContext, intent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String text = newText.trim();
                if (isCategory) {
                    // Changing the text away from the tapped category name switches to a plain
                    // text search. Only another label tap switches it back.
                    isCategory = text.equals(mCategoryName);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {

    }

    private void updateClassify(){
        // The request uses "0" as its argument. Errors and the start callback are ignored, so no
        // labels appear if the request fails.
        ChannelRequest.getInstance().getClassifies("0", new RequestManager.RequestListener<ClassifiesList>() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(ClassifiesList classifiesList, String s, int i, Class aClass) {
                // The list is replaced only when the response code is 0 and at least one category
                // came back. Otherwise the previous list and labels stay.
                if(classifiesList.getCode()==0 && classifiesList.getData().size()>0){
                    mClassify.clear();
                    mClassify.addAll(classifiesList.getData());
                    initClassify();
                }
            }

            @Override
            public void onError(String error, String s1, int i) {

            }
        });
    }

    private void initClassify(){
        int padding = ToolUtils.dpToPx(mContext, 8);

        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = ToolUtils.dpToPx(mContext, 8);
        params.setMargins(margin, margin, margin, margin);
        params.height = ToolUtils.dpToPx(mContext, 30);
        for(int i=0; i<mClassify.size(); i++){
            TextView itemView = new TextView(mContext);
            // Each label gets its own id starting from 101010, offset by its position in the list.
            itemView.setId(101010+i);
            itemView.setBackgroundResource(R.drawable.img_search_plate_bg);
            itemView.setTextColor(getResources().getColor(R.color.color_2b));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            itemView.setText(mClassify.get(i).getCategory_name());
            itemView.setMaxEms(10);
            itemView.setSingleLine();
            itemView.setPadding(padding, 0, padding, 0);
            itemView.setGravity(Gravity.CENTER);
            // The Classifies entry is stored as the tag so the click listener can read the
            // category from the tapped view.
            itemView.setTag(mClassify.get(i));
            itemView.setOnClickListener(mCategoryClickListener);
            mCategoryView.addView(itemView, params);
        }
    }

    private View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            // The instanceof test also rejects a null tag, so only views built by initClassify act
            // on a click.
            if (object != null && object instanceof Classifies) {
                Classifies classifies = (Classifies) v.getTag();
                isCategory = true;
                mCategory = classifies.getCategory();
                mCategoryName = classifies.getCategory_name();
                // Passing true submits at once. onQueryTextChange keeps isCategory true because
                // the text equals mCategoryName, and then onQueryTextSubmit starts the category
                // search.
                mSearchView.setQuery(mCategoryName, true);
            }
        }
    };
}
