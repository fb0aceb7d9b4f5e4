/*
 * Backs a moment feed list where each row shows a moment's first image with its tags, its text,
 * distance, author, comment count, like and favorite state and an optional delete button. Rows are
 * recycled through a ViewHolder kept in the view tag. The image hierarchy and the tag and image
 * listeners are attached once when a row is inflated, while the like, comment, favorite and author
 * handlers are rebound on every getView call. Likes, comments, favorites, author taps and delete
 * taps go to the MomentOptionClickListener given to setOnItemOptionClick and are silently dropped
 * while none is set. Tag taps open the label moment screen, and image taps open the image viewer
 * with the image's on-screen geometry. setMoments swaps the data and refreshes, and
 * setChannelAdminId turns on the delete button.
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
import com.dalvinix.core.model.pair.Image;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.MomentOptionClickListener;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ImageShowActivity;
import com.dalvinix.pair.ui.activity.LabelMomentActivity;
import com.dalvinix.pair.ui.views.LabelControllView;
import com.dalvinix.pair.ui.views.LabelView;
import com.dalvinix.pair.ui.views.ProgressDrawable;

import java.util.ArrayList;
import java.util.List;

public class MomentBaseAdapter extends BaseAdapter {

    /**
     * setMoments stores the caller's list reference itself, so later changes to that list appear
     * after the next notifyDataSetChanged.
     */
    protected List<Moment> mMoments = new ArrayList();
    protected LayoutInflater mInflater;
    private int mProgressColor;
    private Drawable placeholderImage;
    private Context mContext;
    protected MomentOptionClickListener mOnItemOptionClick;

    /**
     * Read once in the constructor and used only to decide whether the current user may delete a
     * moment.
     */
    private User mCurrUser;

    private TagListener tagListener;
    private ImageListener imageListener;

    /**
     * Stays false until setChannelAdminId is called, and no delete button shows before then.
     */
    private boolean mShowDel;
    /**
     * True when the current user's uid is in the admin list, which lets them delete any moment
     * rather than only their own.
     */
    private boolean mIsAdmin;

    public MomentBaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        tagListener = new TagListener();
        imageListener = new ImageListener();
        // The same drawable is the placeholder and the failure image for every row's main picture.
        placeholderImage = context.getResources().getDrawable(R.color.div_bar_color);
        mProgressColor = context.getResources().getColor(R.color.default_color);

        mCurrUser = AppCache.instance().getCurUser();
    }

    @Override
    public int getCount() {
        return mMoments.size();
    }

    @Override
    public Moment getItem(int position) {
        return mMoments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_moment_item, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

            // Built only for freshly inflated rows; recycled rows keep the hierarchy and listeners
            // they were given here.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources()).
                    setPlaceholderImage(placeholderImage)
                    .setFailureImage(placeholderImage)
                    .setProgressBarImage(new ProgressDrawable(mProgressColor))
                    .build();
            holder.momentImage.getImageView().setHierarchy(hierarchy);
            holder.momentImage.setTouchable(true);
            holder.momentImage.setMode(1);
            holder.momentImage.setOnLabelClickListener(tagListener);
            holder.momentImage.getImageView().setOnClickListener(imageListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any failure while binding, such as a moment with no images or no author, is printed and
        // the row keeps whatever a recycled view last showed, except that the delete button stays
        // hidden.
        try {
            holder.delete.setVisibility(View.GONE);
            Moment moment = getItem(position);
            if(ToolUtils.isEmpty(moment.getText())){
                holder.subject.setVisibility(View.GONE);
            } else{
                holder.subject.setText(moment.getText());
                holder.subject.setVisibility(View.VISIBLE);
            }

            User author = moment.getFromUser();

            if (!ToolUtils.isEmpty(moment.getDistance())) {
                holder.distanceText.setText(moment.getDistance());
                holder.distanceLayout.setVisibility(View.VISIBLE);
            } else {
                holder.distanceLayout.setVisibility(View.GONE);
            }

            // Clearing first keeps a recycled row from showing the previous moment's tags on top
            // of this one's.
            holder.momentImage.removeAllLabels();
            holder.momentImage.addLabels(moment.getImages().get(0).getTags());
            holder.momentImage.setImageURI(Uri.parse(moment.getImages().get(0).getLarge()));
            // Tagging the image view with its moment lets the single shared ImageListener find the
            // moment without knowing the row position.
            holder.momentImage.getImageView().setTag(moment);

            holder.userAvatar.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(author.getUid(), author.getAvatar())));
            holder.userName.setText(author.getName());

            // Caps the shown count at "99+" and leaves it blank at zero, so 150 shows "99+", 7
            // shows "7" and 0 shows nothing.
            holder.commentCount.setText(moment.getComments_count() > 99 ? "99+" :
                    (moment.getComments_count() > 0 ? moment.getComments_count() + "" : ""));

            holder.praiseLayout.setSelected(moment.getLikeStatus());

            holder.favoriteView.setSelected(moment.getFavorite());

            holder.delete.setTag(moment);
            // The delete button shows only once deletion is enabled, and then only for admins or
            // for moments whose uid equals the current user's uid.
            if(mShowDel && (mIsAdmin || moment.getUid().equals(mCurrUser.getUid()))){
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(onClickListener);
            } else {
                holder.delete.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // These handlers are recreated on each bind because each one captures this call's final
        // position; a recycled row would otherwise report the position it was first built for.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemOptionClick != null) {
                    mOnItemOptionClick.onLikeClick(getItem(position), v, position);
                }
            }
        });
        // The comment callback gets only the view and position, so the listener has to look up the
        // moment itself.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemOptionClick != null) {
                    mOnItemOptionClick.onCommentClick(v, position);
                }
            }
        });

        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemOptionClick != null) {
                    mOnItemOptionClick.onFavorite(v, getItem(position));
                }
            }
        });

        holder.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemOptionClick != null) {
                    // Failures while reading the author, such as a moment with no author, are
                    // printed and the tap is ignored.
                    try {
                        mOnItemOptionClick.onUserAvatarClick(v, getItem(position).getFromUser());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Always enables the delete button, but a null or empty list leaves mIsAdmin as it was, so
     * only owners can delete unless an earlier call made the user an admin.
     */
    public void setChannelAdminId(List<String> admins){
        mShowDel = true;
        if(admins != null && !admins.isEmpty()){
            mIsAdmin = admins.contains(mCurrUser.getUid());
        }
    }

    /**
     * One listener is shared by every delete button and reads the moment from the view tag set
     * during binding instead of relying on a position.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null && view.getTag() instanceof Moment) {
                if (mOnItemOptionClick != null) {
                    mOnItemOptionClick.onMenuClick(view, (Moment) view.getTag());
                }
            }
        }
    };

    /**
     * Replaces the backing list and redraws at once, so callers don't need a separate notify call.
     */
    public void setMoments(List<Moment> moments) {
        mMoments = moments;
        notifyDataSetChanged();
    }

    public void setOnItemOptionClick(MomentOptionClickListener listener) {
        this.mOnItemOptionClick = listener;
    }

    /**
     * Fields are bound by ButterKnife from the row layout when the holder is constructed.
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

        @InjectView(R.id.distanceLayout)
        LinearLayout distanceLayout;
        @InjectView(R.id.distance_text)
        TextView distanceText;
        @InjectView(R.id.delete)
        FrameLayout delete;

        @InjectView(R.id.user_info_layout)
        LinearLayout userLayout;

        @InjectView(R.id.favorite_layout)
        ImageView favoriteView;

        ViewHolder(View convertView) {
            ButterKnife.inject(this, convertView);
        }
    }

    /**
     * Tapping a tag serialises its label to JSON, passes it as the "tag" extra and opens the label
     * moment screen.
     */
    class TagListener implements LabelControllView.OnLabelClickListener {

        @Override
        public void onLabelClick(LabelView label) {
            if (label.getLabel() != null) {
                Intent labelIntent = new Intent(mContext, LabelMomentActivity.class);
                labelIntent.putExtra("tag", Utils.json(label.getLabel()));
                SysApplication.startActivity(mContext, labelIntent);
                // When the tap comes from a label moment screen, that screen is finished so label
                // pages replace one another rather than piling up.
                if (mContext instanceof LabelMomentActivity) {
                    ((LabelMomentActivity) mContext).finish();
                }
            }
        }
    }

    /**
     * Opens the image viewer for the tapped moment's first image and passes the view's size and
     * vertical centre in window coordinates.
     */
    class ImageListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof SimpleDraweeView && v.getTag() != null && v.getTag() instanceof Moment) {
                Moment m = (Moment) v.getTag();
                Intent intent = new Intent(mContext, ImageShowActivity.class);
                intent.putExtra("uri", m.getImages().get(0).getLarge());
                int[] location = new int[2];
                v.getLocationInWindow(location);
                // For example, a view whose top is at window y 300 and whose height is 400 gives a
                // centerY of 500.
                intent.putExtra("centerY", location[1] + v.getHeight() / 2);
                intent.putExtra("width", v.getWidth());
                intent.putExtra("height", v.getHeight());
                mContext.startActivity(intent);
            }
        }
    }

}
