/*
 * Fills the annotated view fields of ChooseChannelActivity when ButterKnife.inject(activity) runs,
 * and clears them again in reset. Each id is looked up as a required view, so a layout that lacks
 * one fails with a message naming the field. castView then checks that the found view has the
 * field's type before the assignment.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.widget.SideBar;

public class ChooseChannelActivity$$ViewInjector<T extends ChooseChannelActivity>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The field name is passed in twice so that both a missing view and a view of the wrong
        // type produce an error naming the field.
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source,
                R.id.actionBar, "field 'toolbar'"), R.id.actionBar,
                "field 'toolbar'");
        target.listView = (ListView) finder.castView((View) finder.findRequiredView(source,
                R.id.list_view, "field 'listView'"), R.id.list_view,
                "field 'listView'");
        target.hintText = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.hint_text, "field 'hintText'"), R.id.hint_text,
                "field 'hintText'");
        target.emptyView = (LinearLayout) finder.castView((View) finder.findRequiredView(source,
                R.id.empty_view, "field 'emptyView'"), R.id.empty_view,
                "field 'emptyView'");
        target.dialog = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.dialog, "field 'dialog'"), R.id.dialog, "field 'dialog'");
        target.sidebar = (SideBar) finder.castView((View) finder.findRequiredView(source,
                R.id.sidebar, "field 'sidebar'"), R.id.sidebar, "field 'sidebar'");
    }

    /**
     * Sets all six fields back to null so the activity stops holding its views.
     */
    @Override
    public void reset(T target) {
        target.toolbar = null;
        target.listView = null;
        target.hintText = null;
        target.emptyView = null;
        target.dialog = null;
        target.sidebar = null;
    }
}
