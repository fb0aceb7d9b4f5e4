/*
 * Adds sticky channel headers to FollowBaseAdapter's flattened moment feed. Each row's header id
 * comes from its moment's channel id. Because the rows of one channel are adjacent, they share a
 * single header, which shows the subject and icon of the row's wrapped channel.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.stickylistheaders.StickyListHeadersAdapter;

public class FollowHeadAdapter extends FollowBaseAdapter implements StickyListHeadersAdapter {

    public FollowHeadAdapter(Context context) {
        super(context);

    }

    @Override
    public long getHeaderId(int i) {
        return Long.parseLong(mMomentList.get(i).getChannelMoment().getChannelId());
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_moment_header_item, viewGroup, false);
            holder = new HeaderViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // Any failure while binding is logged, and the header keeps whatever it showed before.
        try {
            ChannelMomentWrapper channelMomentWrapper = getItem(position);
            holder.categoryTitle.setText(channelMomentWrapper.getChannel().getSubject());
            holder.categoryIcon.setImageURI(Uri.parse(channelMomentWrapper.getChannel().getIcon()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class HeaderViewHolder {
        @InjectView(R.id.category_icon)
        SimpleDraweeView categoryIcon;
        @InjectView(R.id.category_title)
        TextView categoryTitle;
        @InjectView(R.id.category_layout)
        RelativeLayout categoryLayout;

        HeaderViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
