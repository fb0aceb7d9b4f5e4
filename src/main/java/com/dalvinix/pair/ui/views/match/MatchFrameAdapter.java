/*
 * Feeds a FrameContainer from a list of users, creating MatchFrame cards or refilling reused ones
 * so that each card shows the user at its index. The list is held by reference, so the count and
 * items follow whatever the caller's list contains.
 */
package com.dalvinix.pair.ui.views.match;

import android.content.Context;

import com.dalvinix.core.model.common.User;

import java.util.List;

public class MatchFrameAdapter extends FrameContainer.FrameAdapter {
    private List<User> mUsers;
    private Context mContext;
    private boolean mShowWish;

    public MatchFrameAdapter(Context context, List<User> users, boolean showWish) {
        super(context, 4);
        mUsers = users;
        mContext = context;
        mShowWish = showWish;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public User getItem(int index) {
        User user = null;
        // Out-of-range indexes, negatives included, return null instead of throwing.
        user = (index >= 0 && index < mUsers.size()) ? mUsers.get(index) : null;
        return user;
    }

    public User getShowUser() {
        // Looks up the user at the position reported by the base adapter, so the result is null
        // when that position lies outside the list.
        return getItem(getPosition());
    }

    @Override
    protected FrameContainer.Frame initFrame(int index, FrameContainer parent, FrameContainer.Frame frame) {
        MatchFrame matchFrame = null;
        // Reuses the recycled frame when it is a MatchFrame; loadUser then overwrites all of its
        // content.
        if (frame != null && frame instanceof MatchFrame)
            matchFrame = (MatchFrame) frame;
        else
            matchFrame = new MatchFrame(mContext, parent, mShowWish);
        matchFrame.loadUser(mUsers.get(index));
        return matchFrame;
    }
}
