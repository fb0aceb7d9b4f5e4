/*
 * Lists users with an optional trailing "more" row. The flag for that row changes only through
 * notifyDataSetChanged(boolean), and getCount, isMoreItem and getView all read it. getView
 * switches each row between the more view and the user layout.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.ImageLoaderUtils;

import java.util.List;

public class ShowUsersAdapter extends BusyAdapter {

    /**
     * Whether a trailing "more" row follows the users; false until notifyDataSetChanged(true).
     */
    private boolean more;
    private Context context;
    private List<User> mUserList;

    public ShowUsersAdapter(Context context, List<User> userList) {
        this.context = context;
        this.mUserList = userList;
    }

    @Override
    public int getCount() {
        // Adds one slot for the more row, so 5 users with more set give 6 rows. A null list gives
        // 0 even when more is set.
        return mUserList == null ? 0 : mUserList.size() + (more ? 1 : 0);
    }

    @Override
    public User getItem(int position) {
        // Returns null for the more slot instead of indexing past the list.
        return position >= mUserList.size() ? null : mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_show_users_layout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.head = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.moreView = (TextView) convertView.findViewById(R.id.moreView);
            viewHolder.userLayout = convertView.findViewById(R.id.user_layout);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // The user layout is hidden on the more row and shown again otherwise, since a recycled
        // view may come from either kind.
        if (isMoreItem(position)) {
            viewHolder.moreView.setVisibility(View.VISIBLE);
            viewHolder.userLayout.setVisibility(View.GONE);
        } else {
            viewHolder.moreView.setVisibility(View.GONE);
            viewHolder.userLayout.setVisibility(View.VISIBLE);
            User user = getItem(position);
            if (user != null) {
                ImageLoaderUtils.displayImage2(viewHolder.head, ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar()));
                viewHolder.name.setText(user.getName());
            }
        }
        return convertView;
    }

    public boolean isMoreItem(int position) {
        // True only for the slot right after the last user; with 5 users, that is position 5.
        return more && position == mUserList.size();
    }

    public void notifyDataSetChanged(boolean more) {
        // Set before the refresh so the new count is in effect when the list rebinds.
        this.more = more;
        super.notifyDataSetChanged();
    }

    class ViewHolder {
        private ImageView head;
        private TextView name;
        private TextView moreView;
        private View userLayout;
    }

}
