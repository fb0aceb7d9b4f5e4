/*
 * Binds the five row views of ChooseChannelActivity.ViewHolder when its constructor calls
 * ButterKnife.inject(this, view), using the row view as the source. Each view is required, and a
 * missing id fails with the field name in the message.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class ChooseChannelActivity$ViewHolder$$ViewInjector<T extends ChooseChannelActivity.ViewHolder>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The divider field is a plain View, so it is assigned without a type check, unlike the
        // other fields.
        target.divider = (View) finder.findRequiredView(source, R.id.divider,
                "field 'divider'");
        target.letter = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.letter, "field 'letter'"), R.id.letter, "field 'letter'");
        target.channelIcon = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source,
                R.id.channel_icon, "field 'channelIcon'"), R.id.channel_icon,
                "field 'channelIcon'");
        target.channelTitle = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.channel_title, "field 'channelTitle'"), R.id.channel_title,
                "field 'channelTitle'");
        target.letterLayout = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.letter_layout,
                        "field 'letterLayout'"), R.id.letter_layout,
                "field 'letterLayout'");
    }

    /**
     * Clears all five row references so the holder no longer refers to its views.
     */
    @Override
    public void reset(T target) {
        target.divider = null;
        target.letter = null;
        target.channelIcon = null;
        target.channelTitle = null;
        target.letterLayout = null;
    }
}
