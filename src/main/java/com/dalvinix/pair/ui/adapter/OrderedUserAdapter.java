/*
 * Lists users grouped under section letters and implements SectionIndexer so positions and letter
 * sections can be mapped both ways. notifyDataSetChanged(List<User>) wraps each user in a
 * SortUser, sorts them and refreshes. getView then shows the letter heading only on the first row
 * of each section and shows a divider on every other row. The SortUser ordering and sort letters
 * come from SortUser itself.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.R;
import com.dalvinix.pair.model.SortUser;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.avatar.AvatarHeadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderedUserAdapter extends BusyAdapter implements SectionIndexer {
    private Context context;
    private List<SortUser> mSortUserList = new ArrayList<SortUser>();
    /**
     * One holder field is shared across calls and is reassigned at the start of each getView.
     */
    private ViewHolder viewHolder;

    public OrderedUserAdapter(Context context) {
        this.context = context;
    }

    /**
     * Scans from the top and returns the first index whose upper-cased first sort letter equals
     * the section character, or -1 when none matches.
     */
    @Override
    public int getPositionForSection(int section) {

        for (int i = 0; i < mSortUserList.size(); i++) {
            if (mSortUserList.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The section is the first sort letter's char value used as an int, for example 'B' gives 66.
     */
    @Override
    public int getSectionForPosition(int position) {
        return mSortUserList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getCount() {
        return mSortUserList.size();
    }

    @Override
    public SortUser getItem(int position) {
        return mSortUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row is inflated without a parent, and the holder looks up each child view once and stays
     * in the view tag for reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_city_list, null);
            viewHolder.headimage = (AvatarHeadView) convertView.findViewById(R.id.user_head);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.letterView = (TextView) convertView
                    .findViewById(R.id.letter);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.headimage.setVisibility(View.VISIBLE);
        viewHolder.nameView.setVisibility(View.VISIBLE);

        // 该position下的用户对象
        SortUser sortUser = mSortUserList.get(position);

        // 获取该position下的拼音sortletter
        int section = getSectionForPosition(position);

        // With sorted letters A, A, B, positions 0 and 2 each start a section and show the letter,
        // while position 1 shows the divider.
        if (position == getPositionForSection(section)) {
            viewHolder.letterView.setVisibility(View.VISIBLE);
            viewHolder.letterView.setText(sortUser.getSortLetters());
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.letterView.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // A SortUser without a user leaves the avatar and name as a recycled row last set them.
        if (sortUser.getUser() != null) {
            viewHolder.headimage.showNormalHeadImage(ToolUtils.getAvatarUrl(sortUser.getUser().getUid(),sortUser.getUser().getAvatar()),false);
            viewHolder.nameView.setText(sortUser.getUser().getName());
        }

        viewHolder.checkBox.setClickable(position % 2 == 0);
        return convertView;
    }

    class ViewHolder {
        TextView letterView;
        View divider;
        AvatarHeadView headimage;
        TextView nameView;
        CheckBox checkBox;
    }

    /**
     * Clears and rebuilds the sorted list from the given users, so the adapter shows only the
     * latest call's data. A null argument throws before anything is added.
     */
    public void notifyDataSetChanged(List<User> listData) {
        mSortUserList.clear();
        for (int i = 0; i < listData.size(); i++) {
            SortUser sortUser = new SortUser(listData.get(i));
            mSortUserList.add(sortUser);
        }

        // Sorting comes before the refresh so the first-row-of-section check in getView sees
        // grouped letters.
        Collections.sort(mSortUserList);
        notifyDataSetChanged();
    }
}
