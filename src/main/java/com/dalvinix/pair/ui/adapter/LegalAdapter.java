/*
 * Backs a list with an array of LegalContent sections. getView fills one row per section, either a
 * freshly inflated item_legal_section or a recycled one, with the section's title, its body
 * paragraphs joined into one text, and an emphasis line.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvinix.core.model.common.LegalContent;
import com.dalvinix.pair.R;

/**
 * 用户协议: 每行一节, 标题、各段正文 (以空行分开) 和强调的一段.
 */
public class LegalAdapter extends BaseAdapter {

    private Context mContext;
    private LegalContent[] mSections;

    public LegalAdapter(Context context, LegalContent[] sections) {
        mContext = context;
        // A null array becomes an empty one, so getCount returns 0 and the list shows no rows
        // instead of failing on length.
        mSections = sections == null ? new LegalContent[0] : sections;
    }

    @Override
    public int getCount() {
        return mSections.length;
    }

    @Override
    public LegalContent getItem(int position) {
        return mSections[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle, so every field below must be
        // set on each call or a reused row would keep the previous section's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_legal_section, parent, false);
        }
        LegalContent section = getItem(position);
        TextView emphasize = (TextView) convertView.findViewById(R.id.legal_emphasize);
        ((TextView) convertView.findViewById(R.id.legal_title)).setText(section.getTitle());
        ((TextView) convertView.findViewById(R.id.legal_content)).setText(
                section.getContent() == null ? "" : TextUtils.join("\n\n", section.getContent()));
        emphasize.setText(section.getEmphasize());
        // GONE rather than INVISIBLE, so a section without emphasis leaves no blank gap; it is
        // reset on every call because rows are recycled.
        emphasize.setVisibility(TextUtils.isEmpty(section.getEmphasize()) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
