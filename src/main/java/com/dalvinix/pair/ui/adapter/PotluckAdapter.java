/*
 * Renders a ListView of potlucks: title, labelled address, date and category lines, the owner's
 * avatar and name, a cover and a background picture, and a share tap target. The list starts empty
 * and is replaced wholesale by setData, so the adapter can be attached before data arrives. Rows
 * are recycled, with a ButterKnife-bound holder kept in each view's tag. A tap on the share target
 * passes the row position to the listener, if one is set.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Potluck;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.MaterialImageView;
import com.dalvinix.pair.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class PotluckAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    /**
     * Initially empty, so getCount is 0 before setData; setData swaps in the caller's list by
     * reference.
     */
    protected List<Potluck> mPotluckList = new ArrayList<>();
    /**
     * May stay null; it is checked at click time, so it can be set after rows are bound.
     */
    protected ShareListener mListener;

    private Context mContext;
    private ColorDrawable mTransparentDrawable;
    private Drawable placeholderImage;
    private int mProgressColor;
    private boolean mIsShareMode;

    public PotluckAdapter(Context context, boolean isShareMode) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        placeholderImage = context.getResources().getDrawable(R.color.div_bar_color);
        mProgressColor = context.getResources().getColor(R.color.default_color);
        // One transparent drawable, shared by every row, blanks the cover when a potluck has no
        // image.
        mTransparentDrawable = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        mIsShareMode = isShareMode;
    }

    @Override
    public int getCount() {
        return mPotluckList.size();
    }

    @Override
    public Potluck getItem(int position) {
        return mPotluckList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mPotluckList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with attach set to false keeps the layout params of the item's
            // root without adding it; the ListView adds the row itself.
            convertView = mInflater.inflate(R.layout.layout_potluck_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Potluck potluck = getItem(position);
        viewHolder.title.setText(potluck.getTitle());
        // Each detail line gets a fixed Chinese label prefix before its value.
        viewHolder.address.setText("地址: " + potluck.getLocation());
        // The start time is in seconds, and 1000L keeps the conversion to milliseconds in long
        // arithmetic. The pattern prints month and day, so 5 March gives "03月-05日".
        viewHolder.time.setText("时间: " + DateUtils2.formatDate(potluck.getStime() * 1000L, "MM月-dd日"));
        viewHolder.category.setText("类型: " + potluck.getCategory_name());
        User user = potluck.getOwner();
        // Visibility is set in both branches because a recycled row keeps the state of its
        // previous potluck. INVISIBLE keeps the avatar's space, so the row layout does not shift.
        if (user != null) {
            viewHolder.userAvatar.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar())));
            viewHolder.userName.setText(user.getName());
            viewHolder.userAvatar.setVisibility(View.VISIBLE);
            viewHolder.userName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.userAvatar.setVisibility(View.INVISIBLE);
            viewHolder.userName.setVisibility(View.INVISIBLE);
        }
        // Only the image field is tested. When it is empty, the cover is blanked and the
        // background URI cleared, so a recycled row drops its old pictures.
        if (!ToolUtils.isEmpty(potluck.getImage())) {
            viewHolder.background.setImageURI(Uri.parse(potluck.getBackground()));
            viewHolder.image.setImageURI(Uri.parse(potluck.getImage()));
        } else {
            viewHolder.image.setImageDrawable(mTransparentDrawable);
            viewHolder.background.setImageURI(null);
        }

        // A new listener is set on every bind so it captures this row's position, replacing the
        // one from the row's previous use.
        viewHolder.topShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.share(position);
                }
            }
        });
        return convertView;
    }

    public void setData(List<Potluck> potluckList) {
        mPotluckList = potluckList;
        notifyDataSetChanged();
    }

    public void setShareListener(ShareListener shareListener) {
        mListener = shareListener;
    }

    public static interface ShareListener {
        public void share(int position);
    }

    /**
     * Its fields are package-private because the injector assigns them directly.
     */
    class ViewHolder {

        @InjectView(R.id.user_avatar)
        SimpleDraweeView userAvatar;
        @InjectView(R.id.user_name)
        TextView userName;
        @InjectView(R.id.user_info_layout)
        LinearLayout userInfoLayout;

        @InjectView(R.id.background)
        SimpleDraweeView background;

        @InjectView(R.id.image)
        MaterialImageView image;

        @InjectView(R.id.title)
        TextView title;

        @InjectView(R.id.time)
        TextView time;

        @InjectView(R.id.address)
        TextView address;

        @InjectView(R.id.category_name)
        TextView category;

        @InjectView(R.id.share_content)
        TextView shareContent;

        @InjectView(R.id.top_share)
        FrameLayout topShare;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
