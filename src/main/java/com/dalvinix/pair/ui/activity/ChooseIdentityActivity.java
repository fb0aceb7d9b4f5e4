/*
 * Lets the user pick one identity from a list received as a JSON string in the "identityList"
 * extra, which is parsed with Gson type information into a list of Identity. Each row shows the
 * identity's name, and tapping a row returns that identity serialized back to JSON in the
 * "identity" extra with RESULT_OK, then closes the screen. onCreate calls initViews first because
 * it sets the content view and creates the list, which initActionBar and initEvents then use.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalvinix.core.model.common.Identity;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseIdentityActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Filled once from the intent; both the adapter and item clicks index into it by list
     * position.
     */
    List<Identity> mIdentityList;
    private IdentityAdapter    mIdentityAdapter;
    private ListView           mListView;

    @Override protected void initActionBar() {
        super.initActionBar();
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.icon_menu_left_back);
        toolbar.setTitle("选择学校");
    }

    @Override protected void initEvents() {
        mListView.setOnItemClickListener(this);
    }

    @Override protected void initViews() {
        String identitylist = getIntent().getStringExtra("identityList");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Identity
        // objects instead of generic maps.
        mIdentityList = (List<Identity>) Utils.parse(identitylist, new TypeToken<ArrayList<Identity>>() {
        }.getType());

        setContentView(R.layout.activity_choose_identity);
        mListView = (ListView)findViewById(R.id.identity_list);
        mIdentityAdapter = new IdentityAdapter();
        mListView.setAdapter(mIdentityAdapter);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The list position is the index into mIdentityList, so the returned identity matches the
        // tapped row.
        intent.putExtra("identity", Utils.json(mIdentityList.get(position)));
        setResult(RESULT_OK, intent);
        finish();
    }

    private static class ViewHolder {
        TextView name;
    }

    private class IdentityAdapter extends BaseAdapter {

        @Override public int getCount() {
            return mIdentityList.size();
        }

        @Override public Identity getItem(int position) {
            return mIdentityList.get(position);
        }

        /**
         * Ids are just positions; no stable id is taken from Identity.
         */
        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its text view cached in the tag only
            // when no view is offered for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_identity, null);
                holder.name = (TextView)convertView.findViewById(R.id.identity_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            Identity item = getItem(position);
            holder.name.setText(item.getName());

            return convertView;
        }
    }
}
