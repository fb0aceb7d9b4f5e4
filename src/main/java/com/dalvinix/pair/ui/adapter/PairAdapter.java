/*
 * Lists pairing records, each built from a SystemPairedMessage whose Pair is the row's item. A
 * pair with a wish shows a wish title and an icon picked from the wish verb, while any other pair
 * shows its event's image, title and time span. Every row also shows when the pairing happened.
 * The state label and end-time line depend on whether the pair's deadline is already past the
 * server time from ServerTimeManager.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.model.im.SystemPairedMessage;
import com.dalvinix.pair.R;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.ui.views.avatar.AvatarHeadView;
import com.dalvinix.pair.util.DateUtils2;

import java.util.List;

public class PairAdapter extends BaseAdapter {

	private Context context;
	private List<SystemPairedMessage> pairedMessages;
	/**
	 * Child views are looked up once per inflated row and kept in the view tag.
	 */
	private class ViewHolder{
		private AvatarHeadView image;	   // 头像
		private TextView title;
		private TextView time;
		private TextView pairTime; 	  // 邂逅时间
		private TextView endTime; 	  // 结束时间
		private TextView state; 	  // 状态
		private View wishLayout;
		private View wish;
	}
	
	public PairAdapter(Context context, List<SystemPairedMessage> pairedMessages) {
		this.context = context;
		this.pairedMessages = pairedMessages;
	}

	@Override
	public int getCount() {
		// A null message list counts as empty, but getItem does not check for null.
		return pairedMessages == null ? 0 : pairedMessages.size();
	}

	@Override
	public Pair getItem(int position) {
		// Items are the Pair inside each message, not the message itself.
		return pairedMessages.get(position).getPair();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pair_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (AvatarHeadView) convertView.findViewById(R.id.image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.pairTime = (TextView) convertView.findViewById(R.id.pairTime);
			viewHolder.endTime = (TextView) convertView.findViewById(R.id.endTime);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);
			viewHolder.wishLayout = convertView.findViewById(R.id.wishLayout);
			viewHolder.wish = convertView.findViewById(R.id.wishView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Pair pair = getItem(position);

		// A pair with a wish takes this branch; otherwise the pair's event is used and must be
		// non-null.
		if (pair.getWish() != null) {
			final Wish wish = pair.getWish();
			// INVISIBLE keeps the time line's space in the layout, while the avatar is removed
			// with GONE.
			viewHolder.time.setVisibility(View.INVISIBLE);
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.wishLayout.setVisibility(View.VISIBLE);
			viewHolder.title.setText("周末陪我" + wish.getVerb());
			// The icon is chosen by the first substring the verb contains, checked in this order.
			if (wish.getVerb().contains("电影")) {
				viewHolder.wish.setBackgroundResource(R.drawable.ic_movie_icon);
			} else if (wish.getVerb().contains("唱K")) {
				viewHolder.wish.setBackgroundResource(R.drawable.ic_ktv_icon);
			} else if (wish.getVerb().contains("吃饭")) {
				viewHolder.wish.setBackgroundResource(R.drawable.ic_dine_icon);
			}

		} else {
			final Event event = pair.getEvent();

			viewHolder.image.setVisibility(View.VISIBLE);
			viewHolder.wishLayout.setVisibility(View.GONE);
			viewHolder.time.setVisibility(View.VISIBLE);
			// Each visibility is set explicitly in both branches because a recycled row may last
			// have shown the other kind of pair.
			viewHolder.image.showDubanCornerPhoto(event.getImage());
			viewHolder.title.setText(event.getTitle());
			viewHolder.time.setText("活动时间："+ DateUtils2.formatDate(event.getBegin_time())+"   --   "+DateUtils2.formatDate(event.getEnd_time()));
		}

		viewHolder.pairTime.setText("邂逅时间：" + DateUtils2.formatDate(pair.getCtime()));
		// A deadline earlier than the current server time marks the pair as ended and hides the
		// end time; otherwise the deadline is shown as the end time.
		if (pair.getDeadline() < ServerTimeManager.getInstance().getServerTime()) {
			viewHolder.state.setText("已结束");
			viewHolder.endTime.setVisibility(View.GONE);
		} else {
			viewHolder.endTime.setVisibility(View.VISIBLE);
			viewHolder.endTime.setText(DateUtils2.formatDate(pair.getDeadline()));
			viewHolder.state.setText("结束");
		}
		return convertView;
	}

}
