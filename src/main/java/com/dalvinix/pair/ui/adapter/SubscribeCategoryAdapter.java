/*
 * Shows nine fixed event categories, each with a follow toggle. Followed categories are kept as
 * their getUsValues strings in the list passed to the constructor. A tap adds or removes that
 * string in place and rebinds, and getSubscribe returns the same list. The list must be non-null
 * and modifiable, since contains, add and remove are called on it.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.model.event.EventCategory;

import java.util.ArrayList;
import java.util.List;

public class SubscribeCategoryAdapter extends BaseAdapter {
    /**
     * Display order; a position indexes straight into this array.
     */
    EventCategory[] mCategory = {EventCategory.展览, EventCategory.音乐, EventCategory.电影, EventCategory.聚会,
            EventCategory.运动, EventCategory.旅行, EventCategory.公益, EventCategory.戏剧,
            EventCategory.讲座};
    private Context mContext;
    /**
     * Replaced by the constructor argument, so the caller's list and this field are the same
     * object.
     */
    private List<String> mFollows = new ArrayList<>();

    /**
     * Shared across calls and reassigned in each getView.
     */
    private ViewHolder mViewHolder;

    public SubscribeCategoryAdapter(Context context, List<String> follows) {
        this.mContext = context;
        this.mFollows = follows;
    }

    @Override
    public int getCount() {
        return mCategory.length;
    }

    @Override
    public EventCategory getItem(int position) {
        return mCategory[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<String> getSubscribe() {
        return mFollows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.subscribe_category_item_layout, null);
            mViewHolder = new ViewHolder();
            mViewHolder.icon = convertView.findViewById(R.id.icon);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.doFollow = (TextView) convertView.findViewById(R.id.doFollow);
            mViewHolder.followed = convertView.findViewById(R.id.followed);
            mViewHolder.followView = convertView.findViewById(R.id.followView);
            convertView.setTag(mViewHolder);
        } else
            mViewHolder = (ViewHolder) convertView.getTag();
        mViewHolder.icon.setBackgroundResource(mCategory[position].getIcon());
        mViewHolder.name.setText(mCategory[position].getZhValues());
        // Membership is a string match of getUsValues against the followed list.
        boolean isFollow = mFollows.contains(mCategory[position].getUsValues());
        mViewHolder.followView.setSelected(isFollow);
        mViewHolder.followed.setVisibility(isFollow ? View.VISIBLE : View.GONE);
        mViewHolder.doFollow.setVisibility(isFollow ? View.GONE : View.VISIBLE);
        // The tag carries the category value, so the listener reads it from the tapped view
        // instead of from the position.
        mViewHolder.followView.setTag(mCategory[position].getUsValues());
        mViewHolder.followView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The selected flag was set from membership at bind time. A selected view
                // therefore means followed, and the tap removes the value; otherwise it is added.
                if (view.isSelected())
                    mFollows.remove(view.getTag());
                else
                    mFollows.add((String) view.getTag());
                // Rebinding redraws the selected state and switches the followed and doFollow
                // views for the changed entry.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private View icon;
        private TextView name;
        private TextView doFollow;
        private View followed;
        private View followView;
    }

}
