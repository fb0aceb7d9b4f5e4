package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.HisMessageInfo;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.avatar.AvatarHeadView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * RecyclerView adapter for the conversation history list; each row shows the other user of the
 * last message, its text, send time and an unread badge.
 */
public class ChatHisListAdapter extends
		RecyclerView.Adapter<ChatHisListAdapter.ViewHolder> {
	private ArrayList<HisMessageInfo> mHisMessageInfos;
	private LayoutInflater mInflater;
	private HeadClickListener mItemClickListener;

	public ChatHisListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the backing list itself, so changes made through it show only after a notify call.
	 */
	public ArrayList<HisMessageInfo> getData() {
		return mHisMessageInfos;
	}

	/**
	 * Throws if setData has not been called, since the list starts as null.
	 */
	public HisMessageInfo getItem(int position) {
		return mHisMessageInfos.get(position);
	}

	@Override
	public int getItemCount() {
		// Before setData the list is null, which counts as an empty list.
		return mHisMessageInfos == null ? 0 : mHisMessageInfos.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		HisMessageInfo hisMessageInfo = mHisMessageInfos.get(position);
		// Picks the participant whose uid differs from the signed-in user, so the row shows who
		// the user talked with.
		ChatUser otherUser = hisMessageInfo.getLastMessage().getOtherUser(
				AppCache.instance().getCurUser().getUid());
		holder.userHead.showNormalHeadImage(ToolUtils.getAvatarUrl(
				otherUser.getUid(), otherUser.getAvatar()), true);

		holder.title.setText(otherUser.getName());
		holder.content.setText(hisMessageInfo.getLastMessage().getContent());
		holder.messageTime.setText(ServerTimeManager.formatTime(hisMessageInfo
				.getLastMessage().getSendTime()));

		// The badge text caps at "99+" for 100 or more unread; for example 7 shows "7" and 150
		// shows "99+". Zero or less hides it.
		if (hisMessageInfo.getUnReadCount() > 0) {
			holder.messageSize
					.setText((hisMessageInfo.getUnReadCount() < 100 ? hisMessageInfo
							.getUnReadCount() : "99+") + "");
			holder.messageSize.setVisibility(View.VISIBLE);
		} else {
			holder.messageSize.setVisibility(View.GONE);
		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_his_list_layout, parent,
				false);
		ViewHolder viewHolder = new ViewHolder(view, mItemClickListener);
		viewHolder.userHead = (AvatarHeadView) view
				.findViewById(R.id.user_head);
		viewHolder.title = (TextView) view.findViewById(R.id.tv_forum_title);
		viewHolder.content = (TextView) view
				.findViewById(R.id.tv_message_content);
		viewHolder.messageTime = (TextView) view.findViewById(R.id.tv_time);
		viewHolder.messageSize = (TextView) view
				.findViewById(R.id.tv_message_size);
		return viewHolder;
	}

	/**
	 * Keeps the caller's list and sorts it in place by the natural order of HisMessageInfo, so the
	 * caller's list order changes too.
	 */
	public void setData(ArrayList<HisMessageInfo> data) {
		mHisMessageInfos = data;
		Collections.sort(mHisMessageInfos);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(HeadClickListener l) {
		mItemClickListener = l;
	}

	public interface HeadClickListener {
		public void onItemClick(View view, int position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private TextView content;
		private TextView messageSize;
		private TextView messageTime;
		private AvatarHeadView userHead;
		HeadClickListener mHeadClickListener;

		public ViewHolder(View itemView, HeadClickListener clickListener) {
			super(itemView);
			this.mHeadClickListener = clickListener;
			// The listener is captured when the holder is created, so a listener set after rows
			// exist is not seen by those rows.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHeadClickListener != null) {
						mHeadClickListener.onItemClick(v, getPosition());
					}
				}
			});
		}
	}
}
