/*
 * Wraps a User with pinyin sort keys plus a selection flag, so a user list can be ordered and
 * grouped by initial letter. setUser derives all the keys, the constructor calls setUser, and
 * compareTo reads the keys. The isPress flag is separate and never affects ordering.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.tool.PinyinUtils;

/**
 * 排序
 */
public class SortUser implements Comparable<SortUser> {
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
    /** 标记是否选中了 */
    private boolean isPress;
    /** 用户 */
    private User user;
	
	/**
	 * When the buckets differ and one side is "#", that side goes last. Otherwise initials compare
	 * as strings, e.g. "ZS" before "ZSF", and equal initials fall back to the user names.
	 */
	@Override
	public int compareTo(SortUser another) {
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
                return this.getSortPYHead().compareTo(another.getSortPYHead());
            } else {
                // 所有姓名比较
                return this.getUser().getName()
                        .compareTo(another.getUser().getName());
            }
		}
	}
	
    public SortUser(User user) {
        this.user = user;
        setUser(user);
    }
    
    public User getUser() {
        return user;
    }

    /**
     * Recomputes every sort key from the name. The key fields have no setters of their own, so
     * changing the user is the only way they change and stay consistent.
     */
    public void setUser(User user) {
        this.user = user;
        sortPYHead = PinyinUtils.toPinyinInitials(user.getName()).toUpperCase();
        sortPYTagFull = PinyinUtils.convertToPinyin(user.getName(), true);
        sortPYFull = sortPYTagFull.replaceAll("-", "");
        // No exception handling here: empty initials make substring throw
        // StringIndexOutOfBoundsException to the caller, including from the constructor.
        sortLetters = sortPYHead.substring(0, 1);
        if (!sortLetters.matches("[A-Z]")) {
            sortLetters = "#";
        }
    }

    public boolean isPress() {
        return isPress;
    }

    public void setPress(boolean isPress) {
        this.isPress = isPress;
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

    public String getSortPYTagFull() {
        return sortPYTagFull;
    }
    public void setSortPYTagFull(String sortPYTagFull) {
        this.sortPYTagFull = sortPYTagFull;
    }
    public String getSortPYFull() {
        return sortPYFull;
    }
    public String getSortLetters() {
        return sortLetters;
    }
}
