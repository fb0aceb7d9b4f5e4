/*
 * Supplies three fixed entries, each a title string with an icon, to an AdapterView. The entries
 * are built once in the constructor. getView reuses recycled rows through a holder kept in the
 * view's tag and rewrites both the icon and the text each time.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinix.pair.R;

import java.util.ArrayList;
import java.util.List;

public class PlusGridViewrAdapter extends BaseAdapter {
	private List<PlusGridViewrAdapter.PulsItem> mPulsList = new ArrayList<>();

	/**
	 * Scratch reference to the entry being built in the constructor.
	 */
	private PlusGridViewrAdapter.PulsItem mPulsItem;
	/**
	 * Shared across calls and reassigned in each getView, so it only refers to the row being bound
	 * in the current call.
	 */
	private ViewHolder viewHolder;

	private Context context;

	/**
	 * Pairs titles[i] with drawable[i], so the two arrays must keep the same length and order;
	 * titles are resolved to strings here, once.
	 */
	public PlusGridViewrAdapter(Context context, int clubUserCount) {
		this.context = context;

		Integer[] titles;
		Integer[] drawable;

		titles = new Integer[]{R.string.plus_picture, R.string.plus_camera, R.string.plus_location};

		drawable = new Integer[]{R.drawable.btn_chat_plug_photo_bg, R.drawable.btn_chat_plug_camera_bg, R.drawable.btn_chat_plug_location_bg};

		for (int i = 0; i < titles.length; i++) {
			mPulsItem = new PlusGridViewrAdapter.PulsItem();
			mPulsItem.setDrawable(drawable[i]);
			mPulsItem.setText(context.getString(titles[i]));
			mPulsList.add(mPulsItem);
		}
	}

	@Override
	public int getCount() {
		return mPulsList.size();
	}

	@Override
	public PlusGridViewrAdapter.PulsItem getItem(int position) {
		return mPulsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.im_message_plus_adapter_item, null);

			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) view.findViewById(R.id.plug_image_item);
			viewHolder.text = (TextView) view.findViewById(R.id.plug_text_item);
			// The tag lets a recycled view skip the findViewById lookups.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Both fields are set on every call because a recycled view still shows the entry it last
		// held.
		viewHolder.img.setImageResource(mPulsList.get(position).getDrawable());
		viewHolder.text.setText(mPulsList.get(position).getText());

		return view;
	}

	public class PulsItem {
		private String text;
		private int drawable;

		public int getDrawable() {
			return drawable;
		}

		public String getText() {
			return text;
		}

		public void setDrawable(int drawable) {
			this.drawable = drawable;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	private class ViewHolder {
		private ImageView img;
		private TextView text;
	}
}
