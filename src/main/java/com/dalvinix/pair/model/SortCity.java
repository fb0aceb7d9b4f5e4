/*
 * Wraps a CityInfo with pinyin sort keys so a city list can be ordered and grouped by letter. The
 * constructor first looks the name up in three parallel string arrays. These are loaded once from
 * resources into static fields that every instance shares, and PinyinUtils computes the keys only
 * when no preset initials are found. compareTo then orders by letter bucket, initials and name,
 * and relies on sortLetters and sortPYHead being non-null, which the catch block ensures.
 */
package com.dalvinix.pair.model;

import android.content.Context;
import android.text.TextUtils;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.PinyinUtils;

/**
 * 排序
 *
 */
public class SortCity implements Comparable<SortCity> {
    /** 拼音的首字母 */
    private String sortPYHead;
    /** 拼音的全字母，spearate by - */
    private String sortPYTagFull;
    /** 拼音的全字母，无分隔 */
    private String sortPYFull;
    /** 拼音A-Z*/
    private String sortLetters;
    /** 高亮*/
    private String highlight;
    /** 城市*/
    private CityInfo city;
    /** 城市*/
    private static String[] CITY_NAME;
    /** 首字母*/
    private static String[] HEAD_NAME;
    /** 全拼音*/
    private static String[] PINYIN;
	
	/**
	 * Same order as the other Sort classes: "#" last, then initials, then city name. A
	 * constructor that failed leaves sortLetters "#" and sortPYHead empty at worst.
	 */
	@Override
	public int compareTo(SortCity another) {
		// #字段排在最后
		boolean bool1 = ((this.getSortLetters().equals(another.getSortLetters()))) ? true : false;
		if (!bool1 && this.getSortLetters().equals("#")) {
			return 1;
		}else if (!bool1 && another.getSortLetters().equals("#")) {
			return -1;
		}else {
		    // 所有首字母比较
			bool1 = ((this.getSortPYHead().equals(another.getSortPYHead()))) ? true : false;
			if (!bool1) {
                // Example: heads "BJ" and "BD" compare as strings, so "BD" sorts first; equal
                // heads fall through to the city names.
                return this.getSortPYHead().compareTo(another.getSortPYHead());
            } else {
                // 城市名比较
                return this.getCity().getName()
                        .compareTo(another.getCity().getName());
            }
		}
	}
	
    public SortCity(Context context, CityInfo city) {
        this.city = city;
        try {
            // 优先使用资源中预置的城市拼音
            if (CITY_NAME == null) {
                // The arrays load only while CITY_NAME is null, so the Context is consulted on the
                // first construction and later instances reuse the static arrays. HEAD_NAME and
                // PINYIN are read at the same index as CITY_NAME.
                CITY_NAME = context.getResources().getStringArray(
                        R.array.city_name);
                HEAD_NAME = context.getResources().getStringArray(
                        R.array.head_name);
                PINYIN = context.getResources().getStringArray(R.array.pinyin);
            }
            // The loop has no break, so if a name appears more than once, the last matching
            // entry's keys win. A tag such as "bei-jing" yields a sortPYFull of "beijing".
            for (int i = 0; i < CITY_NAME.length; i++) {
                if (city.getName().equals(CITY_NAME[i])) {
                    sortPYHead = HEAD_NAME[i];
                    sortPYTagFull = PINYIN[i];
                    sortPYFull = sortPYTagFull.replaceAll("-", "");
                }
            }
            // 未预置时转换计算
            if (TextUtils.isEmpty(sortPYHead)) {
                // Reached when no preset matched or the preset initials were empty. Computed
                // initials are upper-cased, while preset HEAD_NAME values are used exactly as
                // stored.
                sortPYHead = PinyinUtils.toPinyinInitials(city.getName())
                        .toUpperCase();
                sortPYTagFull = PinyinUtils.convertToPinyin(city.getName(),
                        true);
                sortPYFull = sortPYTagFull.replaceAll("-", "");
            }
            // Empty initials throw here; the catch below falls back to "#".
            sortLetters = sortPYHead.substring(0, 1);
            // Only an uppercase ASCII letter keeps its own bucket, so a lowercase preset initial
            // or a digit goes to "#".
            if (!sortLetters.matches("[A-Z]")) {
                sortLetters = "#";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The null checks keep any key computed before the exception; only keys that are still
            // missing get the defaults compareTo needs.
            if (sortPYHead == null) {
                sortPYHead = "";
            }
            if (sortLetters == null) {
                sortLetters = "#";
            }
        }
    }
    
    public CityInfo getCity() {
        return city;
    }

    public void setCity(CityInfo city) {
        this.city = city;
    }
    
    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }
    public String getSortPYHead() {
        return sortPYHead;
    }
    public void setSortPYHead(String sortPYHead) {
        this.sortPYHead = sortPYHead;
    }
    public String getSortPYTagFull() {
        return sortPYTagFull;
    }
    public void setSortPYTagFull(String sortPYTagFull) {
        this.sortPYTagFull = sortPYTagFull;
    }
    public String getSortPYFull() {
        return sortPYFull;
    }
    public void setSortPYFull(String sortPYFull) {
        this.sortPYFull = sortPYFull;
    }
    public String getSortLetters() {
        return sortLetters;
    }
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
