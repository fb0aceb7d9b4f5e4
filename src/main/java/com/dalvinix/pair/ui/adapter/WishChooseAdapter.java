/*
 * Fills one list row per Wish, using the view-holder pattern. A row is inflated once, its child
 * views are looked up and cached in the row's tag, and recycled rows reuse that cache. Each row
 * shows the pairing and paired counts, a description and an image. Its title and hint are chosen
 * from the wish's alias.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvinix.core.model.common.Wish;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.avatar.EventRoundView;

import java.util.List;

public class WishChooseAdapter extends BaseAdapter {
	private Context mContext;
	private List<Wish> mWishes;

	public WishChooseAdapter(Context context, List<Wish> wishes) {
		this.mContext = context;
		this.mWishes = wishes;
	}

	@Override
	public int getCount() {
		return mWishes.size();
	}

	@Override
	public Wish getItem(int position) {
		return mWishes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order and do not stay with a wish if
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated with a null parent, so the layout params on the XML root are not applied.
			convertView = inflater.inflate(R.layout.wish_item_layout, null);
			vh.itemLayout = convertView.findViewById(R.id.itemLayout);
			vh.wishIcon = (EventRoundView) convertView
					.findViewById(R.id.wishIcon);
			vh.wishTitle = (TextView) convertView.findViewById(R.id.wishTitle);
			vh.topicHint = (TextView) convertView
					.findViewById(R.id.topic_hint);
			vh.des = (TextView) convertView.findViewById(R.id.des);
			vh.joinCount = (TextView) convertView.findViewById(R.id.joinCount);
			vh.doneCount = (TextView) convertView.findViewById(R.id.doneCount);
			// The holder is stored on the row so that the else branch can recover it without
			// repeating the findViewById calls.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Wish wish = mWishes.get(position);
		vh.joinCount.setText("寻找中：" + wish.getPairingCount());
		vh.doneCount.setText("已找到：" + wish.getPairedCount());
		vh.des.setText(wish.getDes());
		// The alias checks run in order. An alias containing both "movie" and "food" gets the
		// movie texts. Any other alias gets a title built from the verb and an empty hint, so a
		// recycled row does not keep a previous row's hint.
		if (wish.getAlias().contains("movie")) {
			vh.wishTitle.setText("周末相约看电影");
			vh.topicHint.setText("本周热映");
		} else if (wish.getAlias().contains("food")) {
			vh.wishTitle.setText("周末相约去吃饭");
			vh.topicHint.setText("本周推荐菜系");
		} else {
			vh.wishTitle.setText("陪我" + wish.getVerb());
			vh.topicHint.setText("");
		}
		vh.wishIcon.showHead(wish.getImage());
		return convertView;
	}

	/**
	 * Holds the cached child views of one row, and lives as long as that row view does.
	 */
	class ViewHolder {
		private View itemLayout;
		private EventRoundView wishIcon;
		private TextView wishTitle;
		private TextView topicHint;
		private TextView des;
		private TextView joinCount;
		private TextView doneCount;
	}
}
