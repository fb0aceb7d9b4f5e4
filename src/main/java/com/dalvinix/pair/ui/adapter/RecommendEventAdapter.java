/*
 * Shows recommended events in a list. Each row loads the event image into an EventRoundView with
 * shared Universal Image Loader options and fills in title, time and address text. The options
 * round corners by 5 dp and show one default drawable while loading, for an empty URI and on
 * failure. They also cache in memory and on disk and decode at RGB_565. The event list is used by
 * reference and may be null, which gives zero rows.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.avatar.EventRoundView;
import com.dalvinix.pair.ui.views.displayer.CornerBitmapDisplayer;

import java.util.List;

public class RecommendEventAdapter extends BaseAdapter {
    private DisplayImageOptions mOptions;
    private Context context;
    private List<Event> events;
    private CornerBitmapDisplayer.CornerDrawable shadowDrawable;

    public RecommendEventAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
        // Corner radius of the shadow drawable: 3 dp converted to pixels so it scales with screen
        // density.
        int radius = ToolUtils.dpToPx(context, 3);
        CornerBitmapDisplayer.CornerDrawable drawable = new CornerBitmapDisplayer(radius).generateCornerDrawable(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_recommend_shadow)
        );
        shadowDrawable = drawable;

        initOptions(context);
    }

    /**
     * Synchronized with a null check so the options are built at most once per adapter; later
     * calls keep the first set.
     */
    private synchronized void initOptions(Context context) {
        if (mOptions == null) {
            // RGB_565 uses two bytes per pixel instead of four for ARGB_8888 and drops alpha;
            // considerExifParams applies the photo's EXIF orientation.
            mOptions = new DisplayImageOptions.Builder()
                    .displayer(new CornerBitmapDisplayer(ToolUtils.dpToPx(context, 5)))
                    .showImageOnLoading(R.drawable.ic_recommend_default)
                    .showImageForEmptyUri(R.drawable.ic_recommend_default)
                    .showImageOnFail(R.drawable.ic_recommend_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }

    @Override
    public int getCount() {
        // Only the count guards against a null list; getItem and getView index it directly, so
        // they run only once a row exists.
        return events == null ? 0 : events.size();
    }

    @Override
    public Event getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_event_layout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = (EventRoundView) convertView.findViewById(R.id.imageView);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.nameView);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.timeView);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.addressView);
            convertView.setTag(viewHolder);
        }
        // Read from the tag on both paths, so fresh and recycled rows go through the same binding
        // code.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Event event = events.get(position);

        viewHolder.imageView.showHead(event.getImage_lmobile(), mOptions);

        // Visibility is set both ways because a recycled row may have had its title hidden for an
        // earlier event.
        if (ToolUtils.isEmpty(event.getTitle())) {
            viewHolder.nameView.setVisibility(View.GONE);
        } else {
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(event.getTitle());
        }

        viewHolder.timeView.setText(event.getSimpleTime());

        viewHolder.addressView.setText(event.getAddress());

        return convertView;
    }

    private class ViewHolder {
        private EventRoundView imageView;
        private TextView nameView;
        private TextView timeView;
        private TextView addressView;
    }
}
