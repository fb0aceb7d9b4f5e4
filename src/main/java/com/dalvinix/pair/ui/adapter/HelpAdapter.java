/*
 * Shows help questions as expandable groups with their answers as children, taking both from two
 * parallel arrays passed to the constructor. groups[i] is the question and children[i] lists its
 * answer rows, so children needs at least as many rows as groups. Group and child rows both show
 * one line of text in a built-in platform layout.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * 常见问题列表: 每组一个问题, 子项是它的回答; groups[i] 的回答在 children[i].
 */
public class HelpAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private String[] mGroups;
    private String[][] mChildren;

    public HelpAdapter(Context context, String[] groups, String[][] children) {
        mContext = context;
        mGroups = groups;
        mChildren = children;
    }

    @Override
    public int getGroupCount() {
        return mGroups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if children has fewer rows than groups, so the two arrays must line up.
        return mChildren[groupPosition].length;
    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroups[groupPosition];
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mChildren[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids; they stay stable only because the arrays are never changed
        // after construction.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group, which is all an expandable list needs for child ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Must match the position-based ids above; both hold while the arrays stay fixed.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition));
    }

    private View bindText(View convertView, ViewGroup parent, int layout, String text) {
        // A recycled row is reused without inflating; both layouts contain android.R.id.text1,
        // which is set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets answer rows receive click events.
        return true;
    }
}
