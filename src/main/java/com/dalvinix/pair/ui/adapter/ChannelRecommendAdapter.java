/*
 * Shows recommended channels in a sticky-header list. Each channel gets its own header with an
 * icon, its subject and a follow button, and a body of up to six moment thumbnails in two rows.
 * Clicks go to an optional RecommendItemClick: the follow button passes the channel, its position
 * and whether its role is empty, and a thumbnail passes its moment id. setChannels replaces the
 * list and redraws.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelMoment;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.ui.views.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChannelRecommendAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	
	protected List<Channel> mChannels = new ArrayList<Channel>();
	protected LayoutInflater mInflater;
	private RecommendItemClick recommendItemClick;
	/**
	 * A third of the screen width, used as the height of each thumbnail row; a width of 1080 gives
	 * 360.
	 */
	private int mImageWidth;
	
	public ChannelRecommendAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mImageWidth = NetworkUtil.getScreenWidth(context) / 3;
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}
	
	
	@Override
	public long getHeaderId(int position) {
		return position;
	}
	
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.layout_common_header_item, parent, false);
			holder = new HeaderViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder)convertView.getTag();
		}
		
		final Channel channel = getItem(position);
		holder.categoryTitle.setText(channel.getSubject());
		holder.categoryIcon.setImageURI(Uri.parse(channel.getIcon()));
		
		// An empty role picks the follow background and any other role picks the unfollow one. The
		// same test is repeated at click time and passed as the last argument.
		if (ToolUtils.isEmpty((CharSequence) channel.getRole())) {
			holder.channelFollow.setBackgroundResource(R.drawable.btn_recommend_channel_follow);
		} else {
			holder.channelFollow.setBackgroundResource(R.drawable.btn_recommend_channel_unfollow);
		}
		
		holder.channelFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != recommendItemClick) {
					recommendItemClick.onFollowClick(channel, position, ToolUtils.isEmpty((CharSequence) channel.getRole()));
				}
			}
		});
		
		return convertView;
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
		ViewHolder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.layout_moment_recommend_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			// Heights are set only when the row is inflated; recycled rows keep them because
			// mImageWidth never changes after construction.
			holder.line1.getLayoutParams().height = mImageWidth;
			holder.line2.getLayoutParams().height = mImageWidth;
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Slots 0 to 5 map to image1 to image6, and slots past the list's size are left blank.
		List<ChannelMoment> channelMoments = getItem(position).getChannelMoments();
		bindView(channelMoments, 0, holder.image1);
		bindView(channelMoments, 1, holder.image2);
		bindView(channelMoments, 2, holder.image3);
		bindView(channelMoments, 3, holder.image4);
		bindView(channelMoments, 4, holder.image5);
		bindView(channelMoments, 5, holder.image6);
		
		return convertView;
	}
	
	/**
	 * Shows the one-third-size image of the first picture of the moment at this index, or nothing.
	 * Any exception while reading it, such as an empty image list, is printed and leaves uri null.
	 * A null uri clears the view and removes its click listener, so a recycled view never keeps an
	 * old image or click target.
	 */
	private void bindView(final List<ChannelMoment> channelMoments, final int position, SimpleDraweeView imageView) {
		Uri uri = null;
		try {
			if (channelMoments.size() > position) {
				uri = Uri.parse(channelMoments.get(position).getImage().get(0).getOne_third());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageView.setImageURI(uri);
		if(null != uri){  //设置点击事件
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The moment is looked up again from the captured list at click time; any
						// exception here is printed and dropped.
						recommendItemClick.onImageClick(channelMoments.get(position).getMomentId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			imageView.setOnClickListener(null);
		}
	}
	
	/**
	 * Holds a body row's six thumbnails and the two LinearLayouts that hold them.
	 */
	class ViewHolder {
		@InjectView(R.id.image1)
		SimpleDraweeView image1;
		@InjectView(R.id.image2)
		SimpleDraweeView image2;
		@InjectView(R.id.image3)
		SimpleDraweeView image3;
		@InjectView(R.id.image4)
		SimpleDraweeView image4;
		@InjectView(R.id.image5)
		SimpleDraweeView image5;
		@InjectView(R.id.image6)
		SimpleDraweeView image6;
		@InjectView(R.id.line1)
		LinearLayout line1;
		@InjectView(R.id.line2)
		LinearLayout line2;
		
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Holds a header's icon, title, follow button and layout.
	 */
	class HeaderViewHolder {
		@InjectView(R.id.category_icon)
		SimpleDraweeView categoryIcon;
		@InjectView(R.id.category_title)
		TextView categoryTitle;
		@InjectView(R.id.channel_follow)
		Button channelFollow;
		@InjectView(R.id.category_layout)
		RelativeLayout categoryLayout;
		
		HeaderViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	public void setChannels(List<Channel> channels) {
		// The list is kept as given and must be non-null because getCount calls size on it.
		mChannels = channels;
		notifyDataSetChanged();
	}

	/**
	 * In onFollowClick, first is true when the clicked channel's role was empty.
	 */
	public interface RecommendItemClick {
		
		void onImageClick(String id);

		void onFollowClick(Channel channel, int position, boolean first);

	}
	
	public void setRecommendItemClick(RecommendItemClick recommendItemClick) {
		this.recommendItemClick = recommendItemClick;
	}
	
	
	
	
}
