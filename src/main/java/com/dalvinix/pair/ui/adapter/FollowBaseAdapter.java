/*
 * Shows a flat feed of moments grouped by channel. setChannelList flattens each channel's moments
 * into wrapper rows, and each wrapper remembers its channel and whether it holds that channel's
 * last moment. getView binds a wrapper into a recycled row: the moment text, the first image with
 * its labels, the author, the comment count, the like and favorite state, and the channel's unread
 * count. Taps go two ways: like, comment, author and favorite taps are handed to a listener set
 * through setOnItemOptionClick, while label, image and load-more taps start activities directly.
 * The header subclass reads the same wrapper list through the protected fields.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelMoment;
import com.dalvinix.core.model.pair.Image;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.MomentOptionClickListener;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ImageShowActivity;
import com.dalvinix.pair.ui.activity.LabelMomentActivity;
import com.dalvinix.pair.ui.views.LabelControllView;
import com.dalvinix.pair.ui.views.LabelView;
import com.dalvinix.pair.ui.views.ProgressDrawable;

import java.util.ArrayList;
import java.util.List;

public class FollowBaseAdapter extends BaseAdapter {

    /**
     * The last list passed to setChannelList, held by reference.
     */
    protected List<Channel> mChannelList = new ArrayList<Channel>();
    /**
     * Flattened rows, rebuilt from scratch by each setChannelList call. getCount and getItem read
     * this list directly.
     */
    protected List<ChannelMomentWrapper> mMomentList = new ArrayList<ChannelMomentWrapper>();
    protected LayoutInflater mInflater;
    /**
     * Optional; while it is null, like, comment, author and favorite taps do nothing.
     */
    protected MomentOptionClickListener mOnItemOptionClick;
    private User mCurrUser;
    private Context mContext;
    private int mProgressColor;
    /**
     * A single drawable made from a color resource, used as both the placeholder and the failure
     * image for every row's moment image.
     */
    private Drawable placeholderImage;
    /**
     * Shared listener instances, attached once when a row view is created rather than on each
     * bind.
     */
    private TagListener tagListener;
    private String mChannelId;
    private ImageListener imageListener;

    public FollowBaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        tagListener = new TagListener();
        imageListener = new ImageListener();
        placeholderImage = context.getResources().getDrawable(R.color.div_bar_color);
        mProgressColor = context.getResources().getColor(R.color.default_color);
        mCurrUser = AppCache.instance().getCurUser();
    }

    @Override
    public int getCount() {
        return mMomentList.size();
    }

    @Override
    public ChannelMomentWrapper getItem(int position) {
        return mMomentList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return mMomentList.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated against the parent without attaching it, so the layout's own parameters
            // apply.
            view = mInflater.inflate(R.layout.layout_follow_moment_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
            // The image hierarchy, touch mode, display mode and label and image listeners are set
            // only on first inflation, and recycled rows keep them. Per-row data reaches the image
            // listener through the image view's tag.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources()).setPlaceholderImage(placeholderImage).setFailureImage(placeholderImage).setProgressBarImage(new ProgressDrawable(mProgressColor)).build();
            holder.momentImage.getImageView().setHierarchy(hierarchy);
            holder.momentImage.setTouchable(true);
            holder.momentImage.setMode(1);
            holder.momentImage.setOnLabelClickListener(tagListener);
            holder.momentImage.getImageView().setOnClickListener(imageListener);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ChannelMomentWrapper channelMomentWrapper = getItem(position);

        // A null user or an empty image list leaves those parts of the row empty. Any other exception
        // is logged, and the rest of the row keeps the values from its previous binding.
        try {
            final ChannelMoment channelMoment = channelMomentWrapper.getChannelMoment();
            holder.subject.setText(channelMoment.getText());
            User user = channelMoment.getFromUser();
            // Labels are cleared first so a recycled row does not keep the previous moment's
            // labels.
            holder.momentImage.removeAllLabels();
            List<Image> images = channelMoment.getImage();
            // Only the first image is shown. A null or empty image list yields null, which clears
            // both the image and its tag.
            Image image = images != null && !images.isEmpty() ? images.get(0) : null;
            if (image != null) {
                holder.momentImage.addLabels(image.getTags());
            }
            holder.momentImage.setImageURI(image != null ? Uri.parse(image.getLarge()) : null);
            // The image listener opens the viewer only when this tag is a ChannelMoment, so taps
            // on rows without an image do nothing.
            holder.momentImage.getImageView().setTag(image != null ? channelMoment : null);
            holder.userAvatar.setImageURI(user != null ? Uri.parse(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar())) : null);
            holder.userName.setText(user != null ? user.getName() : "");
            // More than 99 shows "99+", zero or less shows nothing, and anything else shows the
            // number: 150 gives "99+", 0 gives "", and 7 gives "7".
            holder.commentCount.setText(channelMoment.getComments_count() > 99 ? "99+" : channelMoment.getComments_count() <= 0 ? "" : channelMoment.getComments_count() + "");
            holder.praiseLayout.setSelected(channelMoment.getLikeStatus());
            holder.favoriteView.setSelected(channelMoment.getFavorite());
            // An empty unread value hides the badge; otherwise the value is shown with a fixed
            // suffix appended.
            if(ToolUtils.isEmpty(channelMomentWrapper.getChannel().getUnreaded())){
                holder.unreaded.setVisibility(View.GONE);
            }else{
                holder.unreaded.setVisibility(View.VISIBLE);
                holder.unreaded.setText(channelMomentWrapper.getChannel().getUnreaded()+"条未读");
            }
            // The load-more block appears only under the last moment of each channel.
            holder.loadMoreLayout.setVisibility(getItem(position).isShowDiv() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Click listeners are replaced on every bind, so a recycled row acts for its current
        // position rather than the position it was first built for.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemOptionClick != null) {
                    mOnItemOptionClick.onLikeClick(getItem(position).getChannelMoment(), view, position);
                }
            }
        });
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemOptionClick != null) {
                    mOnItemOptionClick.onCommentClick(view, position);
                }
            }
        });
        holder.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mOnItemOptionClick != null) {
                        mOnItemOptionClick.onUserAvatarClick(view, getItem(position).getChannelMoment().getFromUser());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Uses the wrapper captured in this bind and opens the channel screen with that channel
        // serialized to JSON under "channel". Any failure is logged.
        holder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(mContext, ChannelActivity.class);
                    intent.putExtra("channel", Utils.json(channelMomentWrapper.getChannel()));
                    SysApplication.startActivity(mContext,intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mOnItemOptionClick != null)
                        mOnItemOptionClick.onFavorite(v, getItem(position).getChannelMoment());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;

    }

    public void setChannel(String channelId) {
        mChannelId = channelId;
    }

    /**
     * Flattens the channels in order, and each channel's moments keep their own order. For
     * example, channel A with 3 moments and channel B with 2 give 5 rows, and rows 2 and 4
     * (counting from 0) get showDiv. A channel whose moment list is null or empty contributes no
     * rows. The view is notified once, after the rebuild.
     */
    public void setChannelList(List<Channel> channelList) {
        mChannelList = channelList;
        mMomentList.clear();
        for (int i = 0; i < mChannelList.size(); i++) {
            List<ChannelMoment> cm = mChannelList.get(i).getChannelMoments();
            if (cm != null) {
                for (int j = 0; j < cm.size(); j++) {
                    Channel channel = channelList.get(i);
                    mMomentList.add(new ChannelMomentWrapper(cm.get(j), channel, j == cm.size() - 1));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemOptionClick(MomentOptionClickListener onItemOptionClick) {
        mOnItemOptionClick = onItemOptionClick;
    }

    /**
     * Row model that pairs a moment with its owning channel; showDiv marks that channel's last
     * moment.
     */
    public class ChannelMomentWrapper {

        ChannelMoment channelMoment;
        Channel channel;
        boolean showDiv;

        public ChannelMomentWrapper(ChannelMoment channelMoment, Channel channel, boolean showDiv) {
            this.channelMoment = channelMoment;
            this.channel = channel;
            this.showDiv = showDiv;
        }

        public Channel getChannel() {
            return channel;
        }

        public ChannelMoment getChannelMoment() {
            return channelMoment;
        }

        public boolean isShowDiv() {
            return showDiv;
        }

        public void setChannelMoment(ChannelMoment channelMoment) {
            this.channelMoment = channelMoment;
        }
    }

    /**
     * Fields are filled by ButterKnife injection from the row view passed to the constructor.
     */
    class ViewHolder {
        @InjectView(R.id.moment_image)
        LabelControllView momentImage;
        @InjectView(R.id.subject)
        TextView subject;
        @InjectView(R.id.user_avatar)
        SimpleDraweeView userAvatar;
        @InjectView(R.id.user_name)
        TextView userName;
        @InjectView(R.id.comment_count)
        TextView commentCount;
        @InjectView(R.id.comment_layout)
        FrameLayout commentLayout;
        @InjectView(R.id.praise)
        ImageView praise;
        @InjectView(R.id.praise_layout)
        LinearLayout praiseLayout;
        @InjectView(R.id.delete)
        FrameLayout delete;
        @InjectView(R.id.distanceLayout)
        LinearLayout distanceLayout;
        @InjectView(R.id.distance_text)
        TextView distanceText;
        @InjectView(R.id.user_info_layout)
        View userLayout;
        @InjectView(R.id.favorite_layout)
        ImageView favoriteView;
        @InjectView(R.id.follow_load_more_layout)
        FrameLayout loadMoreLayout;
        @InjectView(R.id.unreaded)
        TextView unreaded;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Opens the label's moment list with the label serialized to JSON under "tag". A view without
     * a label does nothing.
     */
    class TagListener implements LabelControllView.OnLabelClickListener {

        @Override
        public void onLabelClick(LabelView labelView) {
            if (labelView.getLabel() != null) {
                Intent intent = new Intent(mContext, LabelMomentActivity.class);
                intent.putExtra("tag", Utils.json(labelView.getLabel()));
                SysApplication.startActivity(mContext,intent);
                // When the current screen is already a label moment screen, it is finished after
                // the new one starts, so label taps replace that screen rather than stacking new
                // ones on top.
                if (mContext instanceof LabelMomentActivity) {
                    ((LabelMomentActivity) mContext).finish();
                }
            }
        }
    }

    class ImageListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag check skips rows whose tag was cleared because they have no image.
            if (view instanceof SimpleDraweeView && view.getTag() != null && view.getTag() instanceof ChannelMoment) {
                ChannelMoment channelMoment = (ChannelMoment) view.getTag();
                Intent intent = new Intent(mContext, ImageShowActivity.class);
                intent.putExtra("uri", channelMoment.getImage().get(0).getLarge());
                // The viewer receives the image's vertical center in window coordinates plus its
                // size. For example, a view whose top is at 300 with height 200 sends centerY 400.
                int[] location = new int[2];
                view.getLocationInWindow(location);
                intent.putExtra("centerY", location[1] + view.getHeight() / 2);
                intent.putExtra("width", view.getWidth());
                intent.putExtra("height", view.getHeight());
                mContext.startActivity(intent);
            }
        }
    }
}
