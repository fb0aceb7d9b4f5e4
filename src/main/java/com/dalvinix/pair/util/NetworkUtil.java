/*
 * Reads screen metrics and connectivity state from a Context. The two metric getters query fresh
 * values on every call and also store them in static fields.
 */
package com.dalvinix.pair.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class NetworkUtil {
	/** 屏幕宽度 **/
	private static int screenWidth ;
	/** 屏幕密度 **/
	private static float screenDensity ; 
	
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		// The resources' own metrics replace the newly created instance; the width is in pixels.
		dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		return screenWidth;
	}
	
	/**
	 * 获取屏幕密度
	 */
	public static float getScreenDensity(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		screenDensity = dm.density;
		return screenDensity;
	}
	
	/**
	 * 网络是否连接
	 */
	public static boolean isNetworkConnected(Context mContext){
		// Returns true only when an active network exists, reports connected and is in state
		// CONNECTED. Any exception, such as one from a null context, gives false.
		try {
			ConnectivityManager connectivity = 
					(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivity != null){
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if(info!=null && info.isConnected()){
					if(info.getState() == NetworkInfo.State.CONNECTED){
						return true;
					}
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/** 同 isNetworkConnected **/
	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	/** 同 isNetworkConnected **/
	public static boolean isConnected(Context context) {
		return isNetworkConnected(context);
	}

	/** 屏幕缩放比例, 即屏幕密度 **/
	public static float getScale(Context context) {
		return getScreenDensity(context);
	}
}
