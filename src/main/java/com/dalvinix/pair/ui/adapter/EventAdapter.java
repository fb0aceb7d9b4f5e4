/*
 * Supplies event rows to a list view in one of three modes chosen at construction. bindData takes
 * a list of events. In message mode it first appends newly stored pair-state events from the
 * message database into that same list. It then sorts the list by Event's own ordering and
 * refreshes the view. getView fills a recycled row holder: message mode shows a hint and a state
 * icon, the other modes show time and address lines, and every mode shows the image, title, count
 * and category fields. The mode is fixed once the adapter is built, so every row of one adapter
 * takes the same branch.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.avatar.AvatarHeadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventAdapter extends BaseAdapter {


    /**
     * Mode values passed to the constructor. Only MESSAGE changes loading and binding; DISCOVER
     * and SELF behave identically.
     */
    public static final int DISCOVER=0x00;
    public static final int MESSAGE=0x01;
    public static final int SELF=0x02;

    /**
     * The caller's list, held by reference. bindData adds to it and sorts it in place, so the
     * caller sees the merged, sorted contents.
     */
    private List<Event> events;
    private Context context;
    private int type;
    public EventAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Until this is called, getCount reports 0 and no rows are shown.
     */
    public void bindData(List<Event> events) {
        this.events = events;
        switch (type){
            case MESSAGE:
                // A null result merges nothing. A non-null result is appended to the caller's list
                // before sorting, so database events end up interleaved with the given ones by
                // Event's ordering.
                ArrayList<Event> pairStateEvents = MessageDBOperator.getInstance().getNewPairStateEvent();
                if(pairStateEvents != null){
                    events.addAll(pairStateEvents);
                }
                break;
            case DISCOVER:
                break;
            case SELF:
                break;
        }
        // Event must be comparable, and the row order is whatever its comparison defines.
        Collections.sort(events);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events == null ? 0 : events.size();
    }

    @Override
    public Event getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A fresh row is inflated without a parent and its child views are looked up once.
        // Recycled rows reuse the holder stored in the view's tag, which avoids repeating the
        // lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.event_item_details_layout, null);
            holder = new ViewHolder();
            holder.image_thumb = (AvatarHeadView) view.findViewById(R.id.image_thumb);
            holder.title = (TextView) view.findViewById(R.id.forum_title);
            holder.eventTime=(TextView) view.findViewById(R.id.event_time);
            holder.eventAddress=(TextView) view.findViewById(R.id.event_address);
            holder.hotLevel = (TextView) view.findViewById(R.id.hot_level);
            holder.category = (TextView) view.findViewById(R.id.category);
            holder.timeTitle = (TextView) view.findViewById(R.id.time_title);
            holder.addressTitle = (TextView) view.findViewById(R.id.address_title);
            holder.hintContent = (TextView) view.findViewById(R.id.hint_content);
            holder.timeAddressLayout = (LinearLayout) view.findViewById(R.id.time_address_layout);
            holder.state = (ImageView) view.findViewById(R.id.state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Event event = events.get(i);
        if (type == MESSAGE) {
            // Message rows replace the time and address block with the hint text.
            holder.timeAddressLayout.setVisibility(View.GONE);
            holder.hintContent.setText(event.getHintContent());
            // State 1 shows the like icon, state 2 shows the apply icon, and any other value hides
            // the icon. Visibility is set in each case because a recycled row may still carry the
            // previous row's setting.
            switch (event.getShowState()) {
                case 1:
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setBackgroundResource(R.drawable.ic_like);
                    break;
                case 2:
                    holder.state.setBackgroundResource(R.drawable.ic_event_apply);
                    holder.state.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.state.setVisibility(View.GONE);
                    break;
            }

        } else {
            holder.timeAddressLayout.setVisibility(View.VISIBLE);
            holder.hintContent.setVisibility(View.GONE);
            // Address and time each hide both their value and their label when empty, so a row
            // with no address shows only the time pair. Both are set on every bind because rows
            // are recycled.
            if (ToolUtils.isEmpty(event.getAddress())) {
                holder.eventAddress.setVisibility(View.GONE);
                holder.addressTitle.setVisibility(View.GONE);
            } else {
                holder.eventAddress.setVisibility(View.VISIBLE);
                holder.addressTitle.setVisibility(View.VISIBLE);
            }
            if (ToolUtils.isEmpty(event.getSimpleTime())) {
                holder.eventTime.setVisibility(View.GONE);
                holder.timeTitle.setVisibility(View.GONE);
            } else {
                holder.eventTime.setVisibility(View.VISIBLE);
                holder.timeTitle.setVisibility(View.VISIBLE);
            }
            holder.eventAddress.setText(event.getAddress());
            holder.eventTime.setText(event.getSimpleTime());

        }
        // These fields are bound in every mode.
        holder.image_thumb.showDubanCornerPhoto(event.getImage_middle());
        holder.title.setText(event.getTitle());
        holder.hotLevel.setText(event.getWisher_count());
        holder.category.setText(event.getCategory_name());
        return view;
    }

    private class ViewHolder {
        private AvatarHeadView image_thumb;
        private TextView eventTime;
        private TextView title;
        private TextView eventAddress;
        private TextView hotLevel;
        private TextView category;  //活动主题类型
        private TextView timeTitle;
        private TextView addressTitle;
        private TextView hintContent;
        private LinearLayout timeAddressLayout;
        private ImageView state;
    }
}
