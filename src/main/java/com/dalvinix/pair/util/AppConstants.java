/*
 * Sizes a cache in bytes as one tenth of the maximum heap the runtime allows.
 */
package com.dalvinix.pair.util;

public class AppConstants {
	/** 最大可用内存 **/
	private static final int maxMemoryBytes = (int)Runtime.getRuntime().maxMemory();
	/** 缓存大小，为最大内存的十分之一 **/
	public static final int cacheSize = maxMemoryBytes / 10;
	/** 图片内存缓存上限, 同 cacheSize **/
	public static final int MEMORY_CACHE_MAX_SIZE = cacheSize;
}
