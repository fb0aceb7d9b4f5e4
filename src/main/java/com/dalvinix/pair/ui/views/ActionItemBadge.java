/*
 * Builds a custom action view for a menu item and installs it with setActionView. The view is a
 * FrameLayout holding an optional icon and an optional text badge styled by BadgeStyle. Add
 * creates the MenuItem and then calls update. update can be called again on the same item to
 * replace the whole view, for example to change the badge text.
 */
package com.dalvinix.pair.ui.views;

import com.dalvinix.pair.R;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Toolbar menu items drawn as an optional icon plus a text badge. Tapping the item goes to the
 * activity's onOptionsItemSelected, as for a plain menu item.
 */
public class ActionItemBadge {

    /**
     * TEXT is plain white text, LARGE white text on a rounded translucent box, RED white text on
     * a small red dot over the icon's corner.
     */
    public enum BadgeStyle {
        /**
         * The first value is the badge background fill and the second the text size in sp; LARGE's
         * 0x33FFFFFF is white at alpha 0x33, about 20%.
         */
        TEXT(Color.TRANSPARENT, 14), LARGE(0x33FFFFFF, 14), RED(Color.parseColor("#f75549"), 10);

        final int color;
        final int textSize;

        BadgeStyle(int color, int textSize) {
            this.color = color;
            this.textSize = textSize;
        }
    }

    /**
     * Builder that adds a new badge item to a menu.
     */
    public static class Add {
        private Activity mActivity;
        private Menu mMenu;
        private String mTitle;
        /**
         * These stay 0 unless itemDetails is called, which is the same as Menu.NONE for group, id
         * and order.
         */
        private int mGroupId, mItemId, mOrder;
        private int mShowAsAction;

        public Add act(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Add menu(Menu menu) {
            mMenu = menu;
            return this;
        }

        public Add title(String title) {
            mTitle = title;
            return this;
        }

        public Add itemDetails(int groupId, int itemId, int order) {
            mGroupId = groupId;
            mItemId = itemId;
            mOrder = order;
            return this;
        }

        public Add showAsAction(int showAsAction) {
            mShowAsAction = showAsAction;
            return this;
        }

        /**
         * Requires menu and act to be set first: mMenu is dereferenced here and mActivity inside
         * update.
         */
        public MenuItem build(BadgeStyle style, String badge) {
            MenuItem item = mMenu.add(mGroupId, mItemId, mOrder, mTitle);
            item.setShowAsAction(mShowAsAction);
            update(mActivity, item, null, style, badge);
            return item;
        }
    }

    /**
     * Sets the item's icon (may be null) and badge text (null for none).
     */
    public static void update(final Activity activity, final MenuItem item, Drawable icon,
                              BadgeStyle style, String badge) {
        // A null item returns before anything is built; activity must not be null, since its
        // resources are read next.
        if (item == null) return;
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout layout = new FrameLayout(activity);
        // 8dp in pixels: at density 2 this gives 16px side padding for the layout and 8px by 4px
        // padding inside the badge.
        int padding = (int) (8 * density);
        layout.setPadding(padding, 0, padding, 0);
        if (icon != null) {
            ImageView iconView = new ImageView(activity);
            iconView.setImageDrawable(icon);
            layout.addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (badge != null) {
            TextView badgeView = new TextView(activity);
            badgeView.setId(R.id.menu_badge_text);
            badgeView.setText(badge);
            badgeView.setTextColor(Color.WHITE);
            // SP units make the badge text follow the user's font scale like other text.
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
            badgeView.setGravity(Gravity.CENTER);
            GradientDrawable background = new GradientDrawable();
            background.setColor(style.color);
            background.setCornerRadius(12 * density);
            badgeView.setBackgroundDrawable(background);
            badgeView.setPadding(padding / 2, padding / 4, padding / 2, padding / 4);
            // With an icon, the badge sits in the top right corner over it; without one, it is
            // centered in the item.
            layout.addView(badgeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    icon != null ? Gravity.TOP | Gravity.RIGHT : Gravity.CENTER));
        }
        // Once an action view is set, taps land on that view rather than the menu item, so without
        // this listener they would not reach the activity.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onOptionsItemSelected(item);
            }
        });
        // This replaces any earlier action view, so repeated update calls do not stack badges.
        item.setActionView(layout);
    }
}
