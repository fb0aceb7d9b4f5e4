/*
 * Loads the emoji table once, in the single instance's constructor, from two parallel resource
 * string arrays, mapping each emoji name to a drawable resource id in array order; callers read
 * that map, the ordered names and the count.
 */
package com.dalvinix.pair.tool;

import android.content.Context;

import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 表情管理工具类
public class EmotionManager {
	private static EmotionManager instance = null;
	private Map<String, Integer> emotionIdMap = new LinkedHashMap<String, Integer>();
	private List<String> emotionNames = new ArrayList<String>();
	private int emotionCount = 0;
	private Context context;
	private EmotionManager() {
		context = SysApplication.getInstance();
		loadEmotions();
	}

	public static EmotionManager getInstance() {
		if (null == instance)
			instance = new EmotionManager();
		return instance;
	}

	/**
	 * Index i pairs emotion_name[i] with the drawable named by emotion_hint[i]; the count follows
	 * emotion_hint, so emotion_name must be at least as long. getIdentifier gives 0 for a missing
	 * drawable, and a repeated name keeps its last id in the map but appears twice in the list.
	 */
	private void loadEmotions() {
		String[] contentList = context.getResources().getStringArray(
				R.array.emotion_hint);
		String[] nameList = context.getResources().getStringArray(
				R.array.emotion_name);
		emotionCount = contentList.length;
		for (int i = 0; i < contentList.length; i++) {
			emotionNames.add(nameList[i]);
			emotionIdMap.put(nameList[i], context.getResources()
					.getIdentifier(contentList[i] + "", "drawable", context.getPackageName()));
		}
	}

	public Map<String, Integer> getEmotionIdMap() {
		return emotionIdMap;
	}

	public List<String> getEmotionNames() {
		return emotionNames;
	}

	public int getEmotionCount() {
		return emotionCount;
	}
}
