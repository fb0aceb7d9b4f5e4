/*
 * Enumerates event categories. Each one pairs a nested Category code with a Chinese label, an
 * English key and a drawable icon id, and the first and last entries use 0 for no icon.
 */
package com.dalvinix.pair.model.event;

import com.dalvinix.pair.R;

public enum EventCategory {

	全部(Category.全部, "全部", "all", 0), 
	音乐(Category.音乐, "音乐", "music", R.drawable.ic_music_icon), 
	戏剧(Category.戏剧, "戏剧", "drama", R.drawable.ic_drama_icon), 
	展览(Category.展览, "展览", "exhibition", R.drawable.ic_exhibition_icon), 
	讲座(Category.讲座, "讲座", "salon", R.drawable.ic_salon_icon), 
	聚会(Category.聚会, "聚会", "party", R.drawable.ic_party_icon), 
	运动(Category.运动, "运动", "sports", R.drawable.ic_sports_icon), 
	旅行(Category.旅行, "旅行", "travel", R.drawable.ic_travel_icon), 
	公益(Category.公益, "公益", "commonweal", R.drawable.ic_commonweal_icon), 
	电影(Category.电影, "电影", "film", R.drawable.ic_film_icon), 
	其它(Category.其它, "其它", "others", 0),;

	Category category;
	String zhValues;
	String usValues;
	int icon;
	
	/**
	 * Numeric codes for each category: 0 for the first entry, then 10 through 19 in declaration
	 * order; for example, 电影 maps to 18.
	 */
	public enum Category {
		全部(0),
		音乐(10), 
		戏剧(11), 
		展览(12), 
		讲座(13), 
		聚会(14), 
		运动(15), 
		旅行(16), 
		公益(17), 
		电影(18),
		其它(19);

		private int category;
		
		Category(int category) {
			this.category = category;
		}
		
		/**
		 * Returns the numeric code; for example, 音乐 gives 10.
		 */
		public int getStyle() {
			return category;
		}
		
	}
	
	private EventCategory(Category category, String zhValues, String usValues, int icon){
		this.category = category;
		this.zhValues = zhValues;
		this.usValues = usValues;
		this.icon = icon;
	}
	
	public Category getCategory() {
		return category;
	}

	public int getIcon() {
		return icon;
	}

	public String getUsValues() {
		return usValues;
	}

	public String getZhValues() {
		return zhValues;
	}

	/**
	 * Enum constants exist once per process, so these setters change that constant for every
	 * caller that uses it from then on.
	 */
	public void setCategory(Category category) {
		this.category = category;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setUsValues(String usValues) {
		this.usValues = usValues;
	}

	public void setZhValues(String zhValues) {
		this.zhValues = zhValues;
	}

}
