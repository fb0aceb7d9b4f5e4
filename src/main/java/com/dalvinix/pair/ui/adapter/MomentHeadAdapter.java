/*
 * Turns the moment adapter into a sticky-header adapter that groups moments by channel. Each
 * moment's header id is its channel id read as a number, and the header view shows that channel's
 * subject and icon. Row views come unchanged from MomentBaseAdapter.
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
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.stickylistheaders.StickyListHeadersAdapter;

public class MomentHeadAdapter extends MomentBaseAdapter implements
	 StickyListHeadersAdapter {

    public MomentHeadAdapter(Context context) {
	 super(context);
    }

    @Override
    public long getHeaderId(int position) {
	 // Moments with equal channel ids share one header id, so "12" becomes 12. A non-numeric id
	 // makes Long.parseLong throw NumberFormatException.
	 return Long.parseLong(mMoments.get(position).getChannelId());
    }

    @Override
    public View getHeaderView(final int position, View convertView,
				  ViewGroup parent) {
	 HeaderViewHolder holder;
	 if (convertView == null) {
	     convertView = mInflater.inflate(R.layout.layout_moment_header_item, parent, false);
	     holder = new HeaderViewHolder(convertView);
	     convertView.setTag(holder);
	 } else {
	     holder = (HeaderViewHolder) convertView.getTag();
	 }
	 // Failures such as a moment with no channel are printed, and a recycled header keeps its
	 // previous title and icon.
	 try {
	     Moment moment = getItem(position);

	     holder.categoryTitle.setText(moment.getChannel().getSubject());
	     holder.categoryIcon.setImageURI(Uri.parse(moment.getChannel()
		     .getIcon()));
	 } catch (Exception e) {
	     e.printStackTrace();
	 }
	 return convertView;
    }

    class HeaderViewHolder {
	 @InjectView(R.id.category_icon)
	 SimpleDraweeView categoryIcon;
	 @InjectView(R.id.category_title)
	 TextView categoryTitle;
	 @InjectView(R.id.category_layout)
	 RelativeLayout categoryLayout;

	 HeaderViewHolder(View convertView) {
	     ButterKnife.inject(this, convertView);
	 }
    }
}
