/*
 * Fills a list of channel potluck events, one row per DataEntity. Each row shows the event's
 * owner, images, title, date, address and category, plus the users who recommended it. getView
 * reuses rows through a ViewHolder stored as the row's tag and wires the share, praise and row
 * clicks to an optional ShareListener by position. buildLinkUser turns the recommending users into
 * coloured @name links, and clicking one opens UserInfoActivity with that user serialized to JSON.
 * setData replaces the list, and setChannelAdminUid picks which uid is drawn in the highlight
 * colour.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.linkbuilder.Link;
import com.dalvinix.library.linkbuilder.LinkBuilder;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.model.bean.ChannelPotluckEntity;
import com.dalvinix.pair.ui.activity.UserInfoActivity;
import com.dalvinix.pair.ui.views.MaterialImageView;

import java.util.ArrayList;
import java.util.List;

public class ChannelPotluckAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 before setData. setData replaces this reference with the
     * caller's list rather than copying it.
     */
    protected List<ChannelPotluckEntity.DataEntity> mPotluckList = new ArrayList<>();
    protected LayoutInflater mInflater;
    protected ShareListener mListener;
    /**
     * Uid whose links get the highlight colour. It stays null until setChannelAdminUid is called,
     * and equals(null) is false, so no uid matches while it is null.
     */
    private String mChannelAdminUid;
    /**
     * Kept so link clicks can start UserInfoActivity.
     */
    private Context mContext;

    public ChannelPotluckAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mPotluckList.size();
    }

    /**
     * Returns the live list itself; changes made through it show only after notifyDataSetChanged.
     */
    public List<ChannelPotluckEntity.DataEntity> getData() {
        return mPotluckList;
    }

    @Override
    public ChannelPotluckEntity.DataEntity getItem(int position) {
        return mPotluckList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mPotluckList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no convertView is offered; otherwise the holder kept in its
        // tag is reused. Every view below must therefore be set on each call, or a recycled row
        // keeps the previous event's content.
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.layout_potluck_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChannelPotluckEntity.DataEntity entity = getItem(position);
        Potluck potluck = entity.getShareEvent();
        holder.title.setText(potluck.getTitle());
        // The address, time and category lines each put a fixed text prefix before the value.
        holder.address.setText("地址: " + potluck.getLocation());
        // The 1000L literal makes the multiplication long, so an stime of 1,500,000,000 gives
        // 1,500,000,000,000 instead of overflowing int.
        holder.time.setText("时间: " + DateUtils2.formatDate(potluck.getStime() * 1000L, "MM月-dd日"));
        holder.category.setText("类型: " + potluck.getCategory_name());

        // Without an owner, the avatar and name are hidden with INVISIBLE, which keeps their
        // space. Both branches set visibility, so a recycled row is restored either way.
        User user = potluck.getOwner();
        if (null != user) {
            holder.userAvatar.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar())));
            holder.userName.setText(user.getName());
            holder.userAvatar.setVisibility(View.VISIBLE);
            holder.userName.setVisibility(View.VISIBLE);
        } else {
            holder.userAvatar.setVisibility(View.INVISIBLE);
            holder.userName.setVisibility(View.INVISIBLE);
        }

        // With no image or background the view is cleared, so a recycled row shows nothing from
        // its previous event.
        if (!ToolUtils.isEmpty((CharSequence) potluck.getImage())) {
            holder.image.setImageURI(Uri.parse(potluck.getImage()));
        } else {
            holder.image.setImageURI((Uri) null);
        }
        if (!ToolUtils.isEmpty((CharSequence) potluck.getBackground())) {
            holder.background.setImageURI(Uri.parse(potluck.getBackground()));
        } else {
            holder.background.setImageURI((Uri) null);
        }

        // The praise layout's selected state follows hasShared, letting its drawable reflect
        // whether the entity was shared.
        holder.praiseLayout.setSelected(entity.hasShared());
        // Listeners are replaced on every bind and capture this call's position, so a recycled row
        // reports its current item. mListener is read at click time, so a listener set later still
        // receives clicks, and with none set a click does nothing.
        holder.topShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.share(position);
                }
            }
        });
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // The entity is read again from the current list at click time rather than
                    // captured at bind time.
                    mListener.doPraise(v, getItem(position), position);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.itemClick(v, getItem(position));
                }
            }
        });

        // Both are forced visible first because buildLinkUser hides shareContent with GONE when
        // there are no users.
        holder.shareBottomLayout.setVisibility(View.VISIBLE);
        holder.shareContent.setVisibility(View.VISIBLE);

        buildLinkUser(holder.shareContent, entity.getUsers());
        return convertView;
    }


    public void setData(List<ChannelPotluckEntity.DataEntity> list) {
        // The list is kept as given, not copied, and must be non-null because getCount calls size
        // on it.
        mPotluckList = list;
        notifyDataSetChanged();
    }

    public void setShareListener(ShareListener listener) {
        mListener = listener;
    }

    private void buildLinkUser(TextView tv, List<User> users) {
        if (null != users && !users.isEmpty()) {
            tv.setVisibility(View.VISIBLE);
            List<Link> links = new ArrayList<>();
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                String name = "@" + user.getName();
                text.append(name + "  ");
                Link link = new Link(name);
                link.setObject(users.get(i));
                link.setUnderlined(false);

                // Color.parseColor takes this #RRGGBB form; the second colour replaces it for the
                // matching users below.
                String color = "#4052A0";
                //特殊用户 频道管理员变成红色
                if (user.isSpecial() || user.getUid().equals(mChannelAdminUid)) {
                    color = "#f02d52";
                }

                link.setTextColor(Color.parseColor(color));
                link.setOnClickListener(mLinkListener);
                links.add(link);
            }

            if (!links.isEmpty()) {
                // The user list is also kept as the view's tag.
                tv.setTag(users);
                tv.setText("推荐：" + text.toString());
                LinkBuilder.on(tv).addLinks(links).build();
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * For a link whose object is a User, opens UserInfoActivity with that user as JSON under the
     * key "user". The clicked text is logged whether or not a user was found.
     */
    private Link.OnClickListener mLinkListener = new Link.OnClickListener() {

        @Override
        public void onClick(View clickedView, Object object, String text) {

            if (object instanceof User) {
                User user = (User) object;
                Bundle extras = new Bundle();
                extras.putString("user", Utils.json(user));
                SysApplication.startActivity(mContext, UserInfoActivity.class, extras);
            }
            Logger.log(text);

        }

    };


    public void setChannelAdminUid(String mChannelAdminUid) {
        this.mChannelAdminUid = mChannelAdminUid;
    }

    /**
     * Holds one row's views; the ButterKnife.inject call in the constructor fills the annotated
     * fields by id.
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

        @InjectView(R.id.praise_layout)
        LinearLayout praiseLayout;
        @InjectView(R.id.share_bottom_layout)
        FrameLayout shareBottomLayout;
        @InjectView(R.id.root_layout)
        FrameLayout rootLayout;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    /**
     * Receives row events: itemClick for the whole row, share with the position for the top share
     * button, and doPraise with the view, entity and position for the praise layout.
     */
    public interface ShareListener {

        void itemClick(View v, ChannelPotluckEntity.DataEntity entity);

        void share(int position);

        void doPraise(View v, ChannelPotluckEntity.DataEntity entity, int position);

    }

}
