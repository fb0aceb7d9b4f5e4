/*
 * Binds the eleven view fields of PotluckAdapter.ViewHolder to their views by resource id, and
 * clears them again. ButterKnife.inject, called from the holder's constructor, reaches inject with
 * the row view as source. reset nulls the same eleven fields, so a field added to the holder needs
 * a line in both methods.
 */
package com.dalvinix.pair.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.MaterialImageView;

public class PotluckAdapter$ViewHolder$$ViewInjector<T extends PotluckAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The cast type must match the view class in the layout; for example, user_avatar has to
        // be a SimpleDraweeView.
        view = (View) finder.findRequiredView(source, R.id.user_avatar, "field \'userAvatar\'");
        target.userAvatar = (SimpleDraweeView) finder.castView(view, R.id.user_avatar, "field \'userAvatar\'");
        view = (View) finder.findRequiredView(source, R.id.user_name, "field \'userName\'");
        target.userName = (TextView) finder.castView(view, R.id.user_name, "field \'userName\'");
        view = (View) finder.findRequiredView(source, R.id.user_info_layout, "field \'userInfoLayout\'");
        target.userInfoLayout = (LinearLayout) finder.castView(view, R.id.user_info_layout, "field \'userInfoLayout\'");
        view = (View) finder.findRequiredView(source, R.id.background, "field \'background\'");
        target.background = (SimpleDraweeView) finder.castView(view, R.id.background, "field \'background\'");
        view = (View) finder.findRequiredView(source, R.id.image, "field \'image\'");
        target.image = (MaterialImageView) finder.castView(view, R.id.image, "field \'image\'");
        view = (View) finder.findRequiredView(source, R.id.title, "field \'title\'");
        target.title = (TextView) finder.castView(view, R.id.title, "field \'title\'");
        view = (View) finder.findRequiredView(source, R.id.time, "field \'time\'");
        target.time = (TextView) finder.castView(view, R.id.time, "field \'time\'");
        view = (View) finder.findRequiredView(source, R.id.address, "field \'address\'");
        target.address = (TextView) finder.castView(view, R.id.address, "field \'address\'");
        // The id and the field name differ here: category_name feeds the field category.
        view = (View) finder.findRequiredView(source, R.id.category_name, "field \'category\'");
        target.category = (TextView) finder.castView(view, R.id.category_name, "field \'category\'");
        view = (View) finder.findRequiredView(source, R.id.share_content, "field \'shareContent\'");
        target.shareContent = (TextView) finder.castView(view, R.id.share_content, "field \'shareContent\'");
        view = (View) finder.findRequiredView(source, R.id.top_share, "field \'topShare\'");
        target.topShare = (FrameLayout) finder.castView(view, R.id.top_share, "field \'topShare\'");
    }

    @Override
    public void reset(T target) {
        target.userAvatar = null;
        target.userName = null;
        target.userInfoLayout = null;
        target.background = null;
        target.image = null;
        target.title = null;
        target.time = null;
        target.address = null;
        target.category = null;
        target.shareContent = null;
        target.topShare = null;
    }
}
