/*
 * Shows a fixed set of event category buttons and keeps exactly one marked as checked, drawn
 * through the button's pressed state. The constructor checks the first category. A tap posts a
 * MessageEvent carrying the tapped position on the default EventBus, then calls changeState, which
 * moves the check to that position and triggers a redraw so getView repaints every button from
 * mCheckVector. mCheckVector and mCategory run in parallel by index.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalvinix.pair.R;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.model.event.EventCategory;

import de.greenrobot.event.EventBus;

import java.util.Vector;

public class CategoryAdapter extends BaseAdapter {
    /**
     * One flag per entry of mCategory at the same index; getView reads it to choose the pressed
     * look.
     */
    private Vector<Boolean> mCheckVector = new Vector<>();
    private Context mContext;

    private class ViewHolder {
        private Button categoryName;
    }

    private ViewHolder mViewHolder;

    /**
     * Display order of the categories; a row's position is its index here and is also the value
     * sent with the change event.
     */
    EventCategory[] mCategory = {EventCategory.全部, EventCategory.音乐, EventCategory.戏剧, EventCategory.讲座, EventCategory.聚会, EventCategory.电影,
            EventCategory.展览, EventCategory.运动, EventCategory.公益, EventCategory.旅行};

    public CategoryAdapter(Context context) {
        this.mContext = context;
        for (int i = 0; i < mCategory.length; i++) {
            // only the first category starts checked
            if (i == 0) {
                mCheckVector.add(i, true);
            } else {
                mCheckVector.add(i, false);
            }
        }
    }

    /**
     * Clears every flag and then flips the one at position, so that flag always ends true: with
     * four flags and position 2 the result is false, false, true, false. A position at or past the
     * size is ignored and nothing is redrawn.
     */
    public void changeState(int position) {
        if (position < mCheckVector.size()) {
            for (int j = 0; j < mCheckVector.size(); ++j) {
                mCheckVector.setElementAt(false, j);
            }
            boolean oldValue = mCheckVector.elementAt(position);
            oldValue = !oldValue;
            mCheckVector.setElementAt(oldValue, position);
            notifyDataSetChanged();
        }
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.event_category_item_layout, null);
            mViewHolder = new ViewHolder();
            mViewHolder.categoryName = (Button) convertView.findViewById(R.id.category_name);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.categoryName.setText(mCategory[position].getZhValues());
        // Reapplied on each bind so a reused button does not keep a background colour set by an
        // earlier click.
        mViewHolder.categoryName.setBackgroundResource(R.drawable.pop_douban_category_item_bg);
        if (mCheckVector.get(position)) {
            mViewHolder.categoryName.setPressed(true);
        } else {
            mViewHolder.categoryName.setPressed(false);
        }
        mViewHolder.categoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the tapped button, so the colour lands on this row's button.
                v.setBackgroundColor(mContext.getResources().getColor(R.color.color_11));
                // The tapped position travels as the event's values, and the event is posted
                // before changeState updates the flags.
                MessageEvent event = new MessageEvent("android.intent.action.EVENT_CATEGORY_CHANGE_ACTION");
                event.setValues(position);
                EventBus.getDefault().post(event);
                changeState(position);
            }
        });
        return convertView;
    }
}
