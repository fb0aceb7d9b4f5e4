/*
 * Defines the app's storage locations as static path strings, built once at class load from the
 * external storage root. Each directory path ends with a separator, so callers append file names
 * directly.
 */
package com.dalvinix.pair.util;

import android.os.Environment;

import java.io.File;

public class AppPaths {
	/** 外部存储根目录路径 **/
	public static final String rootDir = Environment
			.getExternalStorageDirectory() + File.separator;
	/** 配对应用目录路径 Pair/ **/
	public static final String pairDir = rootDir + "Pair/";
	/** 头像缓存目录路径 Pair/.cache/avatar/ **/
	public static final String avatarCacheDir = pairDir + ".cache/avatar/";
	/** 大图缓存目录路径 Pair/.cache/image/ **/
	public static final String imageCacheDir = pairDir + ".cache/image/";
	/**
	 * Blurred-image cache, nested inside the image cache as Pair/.cache/image/blur/.
	 */
	public static final String blurCacheDir = imageCacheDir + "blur/";
	/** 语音缓存目录路径 Pair/.cache/voice/ **/
	public static final String voiceCacheDir = pairDir + ".cache/voice/";
	/** 崩溃日志缓存目录路径 Pair/.cache/crash/ **/
	public static final String crashLogDir = pairDir + ".cache/crash/";
	/** 数据库存放目录路径 Pair/database/ **/
	public static final String databaseDir = rootDir + "Pair/database/";
	
	/* 特殊用户id */
	public static final String[] specialUserIds = {"1000001", "1000002", "1000003", "1000005", "1000006", "1000195", "1052314"};

	/* 其他代码使用的名称 */
	public static final String USER_DIR = pairDir;
	public static final String PHOTO_DIR = pairDir + "photo/";
	public static final String IMAGE_EDIT_DIR = pairDir + "edit/";
	public static final String AVATAR_DIR = pairDir + "avatar/";
	public static final String IMAGE_CACHE_DIR = imageCacheDir;
	public static final String IMAGE_CACHE_PATH = imageCacheDir;
	public static final String AVATAR_CACHE_PATH = avatarCacheDir;
	public static final String VOICE_CACHE_PATH = voiceCacheDir;
	public static final String VOICE_PATH = voiceCacheDir;
	public static final String audioDir = voiceCacheDir;
	public static final String CHAT_FILES_DIR = voiceCacheDir;
	public static final String[] accountList = specialUserIds;
}
