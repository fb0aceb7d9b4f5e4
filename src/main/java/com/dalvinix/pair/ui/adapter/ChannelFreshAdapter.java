/*
 * Lists channels with icon, subject and a last-update label. setChannels swaps in a new list and
 * redraws. getView binds each row through ViewHolder. showTime compares the channel's update time
 * with the server time from ServerTimeManager and picks either a fixed label or a
 * DateUtils2-formatted time.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.pair.R;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class ChannelFreshAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected List<Channel> mChannels = new ArrayList<>();
    private Context mContext;

    /**
     * Threshold for the fixed label, in the same unit that getServerTime and getUpdate_time share.
     */
    private static final int TIME_INTERVAL = 180;

    public ChannelFreshAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public Channel getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mChannels.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_fresh_channel_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A failure while binding is printed and the row is still returned; fields not yet set
        // keep what the reused view showed before.
        try {
            viewHolder.categoryIcon.setImageURI(Uri.parse(mChannels.get(position).getIcon()));
            viewHolder.nameView.setText(mChannels.get(position).getSubject());
            showTime(viewHolder.timeView, mChannels.get(position).getUpdate_time());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void showTime(TextView tv, long time) {
        long curTime = ServerTimeManager.getInstance().getServerTime();
        // Example: server time 1000 and update time 900 give 100, which is under 180, so the fixed
        // label shows; 1200 against 900 gives 300, so the formatted time shows. An update time
        // later than server time gives a negative gap and also counts as recent.
        boolean isIn = (curTime - time) < TIME_INTERVAL;
        if (isIn) {
            tv.setText("\u521a\u521a");
        } else {
            String mTimestamp = DateUtils2.formatTime(time);
            tv.setText(mTimestamp);
        }
    }

    /**
     * Keeps the given list itself; it must not be null, because getCount reads its size.
     */
    public void setChannels(List<Channel> channels) {
        this.mChannels = channels;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        @InjectView(R.id.category_icon)
        SimpleDraweeView categoryIcon;
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.timeView)
        TextView timeView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
