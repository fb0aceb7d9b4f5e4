package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvinix.pair.R;
import com.dalvinix.pair.model.SortUser;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.avatar.AvatarHeadView;

import java.util.List;

/**
 * RecyclerView adapter that shows one avatar per chosen user.
 */
public class ChooseUserHeadAdapter extends RecyclerView.Adapter<ChooseUserHeadAdapter.ViewHolder> {

	private List<SortUser> mUrls;
	private LayoutInflater mInflater;
	private HeadClickListener mItemClickListener;

	public ChooseUserHeadAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public SortUser getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public int getItemCount() {
		// Before setData the list is null, which counts as an empty list.
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.mImg.showNormalHeadImage(ToolUtils.getAvatarUrl(mUrls.get(position).getUser().getUid(), mUrls.get(position).getUser().getAvatar()), false);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_choose_user_head, parent, false);
		ViewHolder viewHolder = new ViewHolder(view, mItemClickListener);
		viewHolder.mImg = (AvatarHeadView) view.findViewById(R.id.user_head);
		return viewHolder;
	}

	/**
	 * Keeps the caller's list by reference; later changes to it show only after a notify call.
	 */
	public void setData(List<SortUser> data) {
		mUrls = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(HeadClickListener l) {
		this.mItemClickListener = l;
	}

	public interface HeadClickListener {
		public void onItemClick(View view, int position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		AvatarHeadView mImg;
		HeadClickListener mHeadClickListener;

		public ViewHolder(View itemView, HeadClickListener clickListener) {
			super(itemView);
			this.mHeadClickListener = clickListener;
			// The listener is captured when the holder is created, so setOnItemClickListener must
			// come before rows are created.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHeadClickListener != null) {
						// The reported position is where the holder is now placed, so callers
						// should look it up again with getItem.
						mHeadClickListener.onItemClick(v, getPosition());
					}
				}
			});
		}
	}
}
