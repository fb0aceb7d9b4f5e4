/*
 * Generic wrapper for a server response: a result code, a message, paging and cache flags, and a
 * typed item list whose helpers delegate to that list. A new instance holds Constant.ERROR_CODE
 * and a server-error message until setCode and setMessage replace them. Subclasses such as
 * EventList only fix the item type.
 */
package com.dalvinix.core.model.common;

import com.dalvinix.core.utils.Constant;
import com.dalvinix.core.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 服务器返回结果数据集合
 */
public class JSONData<T> {

	/**
	 * The constructor always overwrites this 0.
	 */
	private Integer code = 0;
	private String message = "";
	private int count = 0;
	private boolean hasMore = false;
	private boolean useCache = false;
	/**
	 * Starts as an empty ArrayList so the list helpers work before setData; if setData stores
	 * null, those helpers throw NullPointerException.
	 */
	private List<T> data = new ArrayList<T>();
	private String content = "0";

	public JSONData() {
		setCode(Constant.ERROR_CODE);
		setMessage("服务器端错误,请稍后重试");
	}

	/**
	 * 将 temp 的集合对象加入此返回对象集合的指定位置
	 * 
	 * @param temp
	 */
	@SuppressWarnings("unchecked")
	public void add(int position, @SuppressWarnings("rawtypes") JSONData temp) {
		// Inserts temp's items at position, shifting existing items right; position must be within
		// 0..size, or addAll throws IndexOutOfBoundsException. A null temp is ignored.
		if (temp != null) {
			this.data.addAll(position, temp.getData());
		}
	}

	/**
	 * 将集合对象加入此返回对象集合内
	 * 
	 * @param temp
	 */
	@SuppressWarnings("unchecked")
	public void add(@SuppressWarnings("rawtypes") JSONData temp) {
		// Appends temp's items in order. The raw type means items are not checked against T, so a
		// type mismatch only shows up when an item is read as T.
		if (temp != null) {
			this.data.addAll(temp.getData());
		}
	}

	/**
	 * 清空集合数据
	 */
	public void clear() {
		data.clear();
	}

	public T first() {
		// Returns null for an empty list instead of throwing, so a null result can also mean the
		// first item is itself null.
		return !data.isEmpty() ? data.get(0) : null;
	}

	public T get(int index) {
		return data.get(index);
	}

	public Integer getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public int getCount() {
		return count;
	}

	public List<T> getData() {
		return data;
	}

	public int getDataCount() {
		return data.size();
	}

	public String getMessage() {
		return message;
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public T last() {
		// With three items, returns the one at index 2; returns null when the list is empty.
		return !data.isEmpty() ? data.get(data.size() - 1) : null;
	}

	public void print() {
		for (@SuppressWarnings("rawtypes")
		Iterator iterator = data.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			// Prints each item as JSON text from Utils.json, one per line, to standard output.
			System.out.println(Utils.json(object));
		}
	}

	public T remove(int index) {
		return data.remove(index);
	}

	public boolean remove(Object object) {
		return data.remove(object);
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Keeps the caller's list, not a copy, so later changes to either are shared.
	 */
	public void setData(List<T> data) {
		this.data = data;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public int size() {
		return data.size();
	}

	public Object[] toArray() {
		return data.toArray();
	}
}
