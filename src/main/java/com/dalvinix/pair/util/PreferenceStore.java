/*
 * Opens the named SharedPreferences file in private mode and obtains one editor for it up front.
 */
package com.dalvinix.pair.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PreferenceStore(Context context, String fileName) {
		prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
}
