/*
 * Lists channels as rows, each showing the channel's subject and icon plus thumbnails of up to its
 * first six moments. setChannelList replaces the data and redraws. getView binds a new or recycled
 * row through ViewHolder and hands each thumbnail slot to bindView. Taps go to the listener given
 * to setHeadClickListener: the enter and head areas report the whole channel, and a thumbnail
 * reports its moment id.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelMoment;
import com.dalvinix.pair.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelExplodeHeadAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    /**
     * Empty until setChannelList is called, so no rows show before data arrives.
     */
    List<Channel> mChannelList = new ArrayList<>();
    /**
     * Null until setHeadClickListener is called; the enter and head handlers call it without a
     * check, so it must be set before rows can be tapped.
     */
    OnExplodeItemClickListener mHeadClickListener;

    public ChannelExplodeHeadAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mChannelList.size();
    }

    @Override
    public Channel getItem(int position) {
        return mChannelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_channel_explode_fresh, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click handlers below report the channel this row was bound to.
        final Channel fresh = getItem(position);
        holder.categoryTitle.setText(fresh.getSubject());
        holder.categoryIcon.setImageURI(Uri.parse(fresh.getIcon()));

        final List<ChannelMoment> channelMoments = getItem(position).getChannelMoments();
        // Slots map to moment indexes 0 to 5: with four moments, scrollImage01 to scrollImage04
        // get images, and scrollImage05 and scrollImage06 get a null uri and no click handler.
        bindView(channelMoments, 0, holder.scrollImage01);
        bindView(channelMoments, 1, holder.scrollImage02);
        bindView(channelMoments, 2, holder.scrollImage03);
        bindView(channelMoments, 3, holder.scrollImage04);
        bindView(channelMoments, 4, holder.scrollImage05);
        bindView(channelMoments, 5, holder.scrollImage06);

        holder.enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadClickListener.onHeadClick(v, fresh);
            }
        });
        holder.headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadClickListener.onHeadClick(v, fresh);
            }
        });

        return convertView;
    }

    /**
     * Takes getOne_third of the first image of moment number position. uri stays null when the
     * moment does not exist or any step of the lookup throws.
     */
    private void bindView(final List<ChannelMoment> channelMoments, final int position, SimpleDraweeView view) {

        Uri uri = null;
        try {
            if (channelMoments.size() > position) {
                uri = Uri.parse(channelMoments.get(position).getImage().get(0).getOne_third());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setImageURI(uri);

        if (uri != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the moment again at click time from the captured list; any exception
                    // here is printed and no callback fires.
                    try {
                        mHeadClickListener.onItemClick(v, channelMoments.get(position).getMomentId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Removing the listener stops a reused slot without an image from reporting a moment
            // of the channel the row showed before.
            view.setOnClickListener(null);
        }
    }

    static class ViewHolder {
        @InjectView(R.id.scroll_image01)
        SimpleDraweeView scrollImage01;
        @InjectView(R.id.scroll_image02)
        SimpleDraweeView scrollImage02;
        @InjectView(R.id.scroll_image03)
        SimpleDraweeView scrollImage03;
        @InjectView(R.id.scroll_image04)
        SimpleDraweeView scrollImage04;
        @InjectView(R.id.scroll_image05)
        SimpleDraweeView scrollImage05;
        @InjectView(R.id.scroll_image06)
        SimpleDraweeView scrollImage06;
        @InjectView(R.id.enter)
        LinearLayout enter;
        @InjectView(R.id.category_icon)
        SimpleDraweeView categoryIcon;
        @InjectView(R.id.category_title)
        TextView categoryTitle;
        @InjectView(R.id.head_layout)
        LinearLayout headLayout;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Keeps the given list itself rather than a copy and redraws. The list must not be null,
     * because getCount reads its size.
     */
    public void setChannelList(List<Channel> list) {
        this.mChannelList = list;
        notifyDataSetChanged();
    }

    public void setHeadClickListener(OnExplodeItemClickListener listener) {
        this.mHeadClickListener = listener;
    }

    /**
     * onHeadClick receives the tapped view and the row's Channel; onItemClick receives the tapped
     * thumbnail and the moment's id.
     */
    public interface OnExplodeItemClickListener {
        void onHeadClick(View view, Channel channel);

        void onItemClick(View view, String momentId);
    }
}
