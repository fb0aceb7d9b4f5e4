/*
 * Binds ShareActivity's annotated view fields to its inflated layout and wires its four share rows
 * to itemClick. inject looks up each id in source through the finder, casts the view to the
 * field's type and stores it on target, and reset clears those fields. ShareActivity calls inject
 * through ButterKnife.inject right after setContentView, so every lookup needs the activity_share
 * layout to be in place already.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.widget.materialswipeprogressbar.CircleProgressBar;

public class ShareActivity$$ViewInjector<T extends ShareActivity> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView throws when an id is absent, and the quoted description names the field and
     * method in the error. A layout missing any of these eight ids therefore fails here rather
     * than later through a null field.
     */
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.progressBar = (CircleProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'"), R.id.progressBar, "field 'progressBar'");
        target.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'titleView'"), R.id.title, "field 'titleView'");
        // The single view variable is reused for each clickable row, holding the found view just
        // long enough to assign the field and attach the listener.
        View view = (View) finder.findRequiredView(source, R.id.wechat, "field 'wechatView' and method 'itemClick'");
        target.wechatView = (LinearLayout) finder.castView(view, R.id.wechat, "field 'wechatView'");
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so a double tap cannot start two shares. All four rows forward the clicked view
        // to itemClick, which tells them apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.itemClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.timeline, "field 'timelineView' and method 'itemClick'");
        target.timelineView = (LinearLayout) finder.castView(view, R.id.timeline, "field 'timelineView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.itemClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.qq, "field 'qqView' and method 'itemClick'");
        target.qqView = (LinearLayout) finder.castView(view, R.id.qq, "field 'qqView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.itemClick(clickedView);
            }
        });
        target.shareLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.share_layout, "field 'shareLayout'"), R.id.share_layout, "field 'shareLayout'");
        target.shareImage = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.share_image, "field 'shareImage'"), R.id.share_image, "field 'shareImage'");
        view = (View) finder.findRequiredView(source, R.id.potluck, "field 'mPotluckView' and method 'itemClick'");
        target.mPotluckView = (LinearLayout) finder.castView(view, R.id.potluck, "field 'mPotluckView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.itemClick(clickedView);
            }
        });
    }

    /**
     * Only the fields are nulled; the click listeners stay attached to the views.
     */
    public void reset(T target) {
        target.progressBar = null;
        target.titleView = null;
        target.wechatView = null;
        target.timelineView = null;
        target.qqView = null;
        target.shareLayout = null;
        target.shareImage = null;
        target.mPotluckView = null;
    }
}
