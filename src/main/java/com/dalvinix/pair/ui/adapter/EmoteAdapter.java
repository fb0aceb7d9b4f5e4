package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.EmotionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter for one page of emotions: 20 emotion cells followed by one delete cell.
 */
public class EmoteAdapter extends BaseAdapter {
	class ViewHolder {
		ImageView mIvImage;
	}

	/**
	 * Emotions per page; each page has this many cells plus one for the delete button.
	 */
	public final static int mEmoteSize = 20;
	private int mCurrentPage;
	private Context mContext;
	private List<Integer> faceList = new ArrayList<Integer>();

	public EmoteAdapter(Context context, int currentPage) {
		super();

		mCurrentPage = currentPage;
		mContext = context;

		// Fills the list in the map's iteration order, so page contents follow that order.
		for (Map.Entry<String, Integer> emote : EmotionManager.getInstance()
				.getEmotionIdMap().entrySet()) {
			faceList.add(emote.getValue());
		}
	}

	@Override
	public int getCount() {
		// Always 21 cells, even on a page that has fewer emotions; the extra cells stay blank.
		return mEmoteSize + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource by position within the full list, not offset by page, and throws
		// past the list's end.
		return faceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.im_listitem_emote, null);

			holder = new ViewHolder();
			holder.mIvImage = (ImageView) convertView
					.findViewById(R.id.emote_item_iv_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last cell (position 20) is always the delete button.
		if (position == mEmoteSize) {
			holder.mIvImage.setImageResource(R.drawable.emotion_del_selector);
			holder.mIvImage.setBackgroundDrawable(null);
		} else {
			// only the first 40 emotions are shown
			if (mCurrentPage * mEmoteSize + position < 40) {
				holder.mIvImage.setImageResource(faceList.get(mCurrentPage
						* mEmoteSize + position));
			} else {
				// Clears the image so a reused cell shows no old emotion.
				holder.mIvImage.setImageDrawable(null);
			}
		}

		return convertView;
	}
}
