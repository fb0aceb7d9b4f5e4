package com.dalvinix.pair.model;

import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.pair.tool.PinyinUtils;

/**
 * 排序
 */
public class SortChannel implements Comparable<SortChannel> {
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
    /** 频道*/
    private Channel channel;
	
	/**
	 * Order: "#" buckets go last, then initials ascending, then subject. A constructor that
	 * failed leaves sortLetters "#" and sortPYHead empty at worst.
	 */
	@Override
	public int compareTo(SortChannel another) {
		// #字段排在最后
		boolean bool1 = ((this.getSortLetters().equals(another.getSortLetters()))) ? true : false;
		// Only reached when the buckets differ, so two "#" items fall through to the initials.
		if (!bool1 && this.getSortLetters().equals("#")) {
			return 1;
		}else if (!bool1 && another.getSortLetters().equals("#")) {
			return -1;
		}else {
		    // 所有首字母比较
			bool1 = ((this.getSortPYHead().equals(another.getSortPYHead()))) ? true : false;
			if (!bool1) {
                // Plain String order, so "AB" sorts before "B".
                return this.getSortPYHead().compareTo(another.getSortPYHead());
            } else {
                // 频道名比较
                return this.getChannel().getSubject()
                        .compareTo(another.getChannel().getSubject());
            }
		}
	}
	
    /**
     * Derives sort keys from the subject. Any exception is printed and swallowed; a missing
     * initials key becomes empty and a missing letter key becomes "#".
     */
    public SortChannel(Channel channel) {
        this.channel = channel;
        try {
            sortPYHead = PinyinUtils.toPinyinInitials(channel.getSubject())
                    .toUpperCase();
            sortPYTagFull = PinyinUtils.convertToPinyin(channel.getSubject(),
                    true);
            // Drops the separators, e.g. "bei-jing" becomes "beijing".
            sortPYFull = sortPYTagFull.replaceAll("-", "");
            // Empty initials throw here; the catch then puts the item in the "#" bucket.
            sortLetters = sortPYHead.substring(0, 1);
            // Any first initial other than one letter A-Z, such as a digit, goes into the "#"
            // bucket.
            if (!sortLetters.matches("[A-Z]")) {
                sortLetters = "#";
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (sortPYHead == null) {
                sortPYHead = "";
            }
            if (sortLetters == null) {
                sortLetters = "#";
            }
        }
    }
    
    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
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
