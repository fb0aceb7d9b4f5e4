/*
 * Callbacks raised on moment clicks; T is the item type, while onMenuClick takes a Moment
 * directly.
 */
package com.dalvinix.pair.model;

import android.view.View;

import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Moment;

public interface MomentOptionClickListener<T> {
    void onCommentClick(View img, int position);

    void onFavorite(View view, T item);

    void onLikeClick(T item, View view, int position);

    void onMenuClick(View menu, Moment item);

    void onUserAvatarClick(View img, User user);
}
