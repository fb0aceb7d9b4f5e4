/*
 * Shows a static FAQ as an expandable list: five question titles, each expanding to one answer
 * string, all read from string resources. `onCreate` must run `initViews` first, because it sets
 * the content view whose toolbar and list the later steps look up. The click and expand listeners
 * only log and return false, so the list keeps its default expand and collapse behaviour.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.ui.adapter.HelpAdapter;

/**
 * 类描述：常见问题页面
 */
public class HelpActivity extends BaseActivity {

    private HelpAdapter mHelpAdapter;
    private ExpandableListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.help_layout);
        mListView = (ExpandableListView) findViewById(R.id.help_list);
    }

    @Override
    protected void initActionBar() {
        // The toolbar is configured here but not set as the support action bar, so its navigation
        // listener alone handles back.
        Toolbar toolbar = (Toolbar)findViewById(R.id.actionBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("常见问题");
    }

    @Override
    protected void initEvents() {
        // Five group titles, indexed to match the rows of `directionLists`.
        String[] regionList = {
                mContext.getString(R.string.help_first_row_title),
                mContext.getString(R.string.help_second_row_title),
                mContext.getString(R.string.help_three_row_title),
                mContext.getString(R.string.help_fourthly_row_title),
                mContext.getString(R.string.help_five_row_title)};

        // Each inner array holds the single child of the group at the same index, so
        // `directionLists[2]` belongs to `regionList[2]`.
        String[][] directionLists = {{mContext.getString(R.string.help_first_row_disable)},
                {mContext.getString(R.string.help_second_row_disable)},
                {mContext.getString(R.string.help_three_row_disable)},
                {mContext.getString(R.string.help_fourthly_row_disable)},
                {mContext.getString(R.string.help_five_row_disable)}};

        mHelpAdapter = new HelpAdapter(mContext, regionList, directionLists);

        mListView.setAdapter(mHelpAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("onItemClick ");
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Logger.log("onItemClick ");
                // Returning false marks the child click as unhandled.
                return false;
            }
        });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Logger.log("onGroupClick ");
                //这个地方，这里可以对数据的第一层点击处理，如果有是true，则不打开第二层。
                return false;
            }
        });

        //展开ExpandableListView的监听器：
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Logger.log("onGroupExpand ");
            }
        });
    }

}
