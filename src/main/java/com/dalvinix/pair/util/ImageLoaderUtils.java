/*
 * Wraps one Universal Image Loader instance, configured once when the class loads, behind static
 * helpers for showing, fetching, compressing and clearing images. Most display overloads pick a
 * DisplayImageOptions template by an integer tag. getDisplayOptions builds each template on first
 * use and keeps it in a shared map, so later calls with that tag reuse the same object. Overloads
 * with the same types in a different order (ImageView first or String first) map to different
 * tags, so argument order decides placeholders and corner shape.
 */
package com.dalvinix.pair.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Facade-style wrapper to collapse common UIL API usages
 */
public class ImageLoaderUtils {

	/**
	 * Shared by every method; it is set and initialised only in the static block, so it is ready
	 * before any static method runs.
	 */
	private static ImageLoader imageLoader;
	/**
	 * Maps a tag to its options template; getDisplayOptions fills it lazily, and it holds only
	 * tags that its switch recognises.
	 */
	private static Map<Integer, DisplayImageOptions> displayOptionsCache = new HashMap<Integer, DisplayImageOptions>();

	static {
		// Built when the class is first loaded, so SysApplication.getInstance() must already be
		// available then. Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3. The disk cache
		// is capped at 60 * 1024 * 1024 = 62,914,560 bytes and 500 files, with files named by MD5.
		// LIFO serves the newest request first, and denyCacheImageMultipleSizesInMemory keeps one
		// decoded size per URI in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(SysApplication.getInstance())
		        .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
		        .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(60 * 1024 * 1024)
		        .diskCacheFileCount(500).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
		        .build();

		// ImageLoader is a process-wide singleton, and init is called here once, before any helper
		// can use it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/** 获取图片，先从内存中找，如果找不到就读取磁盘 */
	public static Bitmap getBitmap(String imageUrl) {
		Bitmap bm = null;
		// Both helpers declare throws Exception; any failure is printed and the caller gets null,
		// the same result as an image found in neither cache.
		try {
			bm = getBitmapFromMemory(imageUrl);
			// The disk-cached file is decoded only on a memory miss, as a fresh full decode on the
			// calling thread.
			if (bm == null)
				bm = BitmapFactory.decodeFile(getDiskCachePath(imageUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 获取显示图片的配置信息，按标签缓存
	 */
	private static DisplayImageOptions getDisplayOptions(int tag) {

		// A template is built only the first time its tag is asked for. Recognised tags are 0 and
		// 2 to 14; any other tag, such as 1, falls to default and yields null.
		if (!displayOptionsCache.containsKey(tag)) {
			DisplayImageOptions options = null;
			// Unless noted, templates cache in memory and on disk, apply EXIF orientation and
			// decode as RGB_565, which uses 2 bytes per pixel instead of 4.
			switch (tag) {
				case 14:
					options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.shape_simple_event_image)
					        .showImageForEmptyUri(R.drawable.shape_simple_event_image)
					        .showImageOnFail(R.drawable.shape_simple_event_image).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case 13:
					options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading_picture)
					        .showImageForEmptyUri(R.drawable.ic_load_err_picture)
					        .showImageOnFail(R.drawable.ic_load_err_picture).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case 12:
					options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_scan_map)
					        .showImageForEmptyUri(R.drawable.ic_scan_map).showImageOnFail(R.drawable.ic_scan_map)
					        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					        .bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case 11:
					options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_head_default_corner)
					        .showImageForEmptyUri(R.drawable.img_head_default_corner)
					        .showImageOnFail(R.drawable.img_head_default_corner).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case 10:
					options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))
					        .showImageForEmptyUri(R.drawable.img_head_group_corner)
					        .showImageOnFail(R.drawable.img_head_group_corner).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case 9:
					options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading_event_picture)
					        .showImageForEmptyUri(R.drawable.ic_loading_event_picture)
					        .showImageOnFail(R.drawable.ic_loading_event_picture).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				// Fixed 10-pixel radius regardless of screen density; the failure drawable differs
				// from the loading and empty-URI one.
				case 8:
					options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
					        .showImageOnLoading(R.drawable.douban_event_image)
					        .showImageForEmptyUri(R.drawable.douban_event_image)
					        .showImageOnFail(R.drawable.ic_load_err_picture).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				// No placeholders, and memory caching is off, so only the downloaded file on disk
				// is kept.
				case 7:
					options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				// The one template decoding as ARGB_8888 (4 bytes per pixel, with alpha); it shows
				// a black ColorDrawable while loading and keeps only the disk copy.
				case 6:
					options = new DisplayImageOptions.Builder().showImageOnLoading(new ColorDrawable(Color.rgb(0, 0, 0)))
					        .showImageForEmptyUri(R.drawable.ic_load_err_picture)
					        .showImageOnFail(R.drawable.ic_load_err_picture).cacheInMemory(false).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
					break;
				case 5:
					options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_map_corner)
					        .showImageForEmptyUri(R.drawable.img_map_corner).showImageOnFail(R.drawable.img_map_corner)
					        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					        .bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case 4:
					// The radius scales with density: at SysApplication.DENSITY 2.0 it is 10 px,
					// while at 1.5 the product 7.5 is truncated by the int cast to 7 px.
					options = new DisplayImageOptions.Builder()
					        .displayer(new RoundedBitmapDisplayer((int) (SysApplication.DENSITY * 5)))// 设置圆角，圆弧单位为像素，按屏幕密度换算
					        .showImageOnLoading(R.drawable.img_head_default_corner)
					        .showImageForEmptyUri(R.drawable.img_head_default_corner)
					        .showImageOnFail(R.drawable.img_head_default_corner).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case 3:
					options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))// 设置圆角
					        .showImageOnLoading(R.drawable.img_head_group_corner)
					        .showImageForEmptyUri(R.drawable.img_head_group_corner)
					        .showImageOnFail(R.drawable.img_head_group_corner).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case 2:
					options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))// !!!本句代码可将图片设置为圆形
					        .showImageOnLoading(R.drawable.img_head_default_circle)
					        .showImageForEmptyUri(R.drawable.img_head_default_circle)
					        .showImageOnFail(R.drawable.img_head_default_circle).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case 0:
					options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.douban_event_image)
					        .showImageForEmptyUri(R.drawable.douban_event_image)
					        .showImageOnFail(R.drawable.douban_event_image).cacheInMemory(true).cacheOnDisk(true)
					        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				default:
					break;
			}
			// Storing only non-null results keeps containsKey false for unrecognised tags, so the
			// final get returns null for them on every call.
			if (options != null) {
				displayOptionsCache.put(tag, options);
			}
		}
		return displayOptionsCache.get(tag);
	}

	/** 清空内存缓存 */
	public static void clearMemoryCache() {
		// Only decoded Bitmaps in memory are dropped; disk files remain, so getBitmap can still
		// decode them afterwards.
		imageLoader.clearMemoryCache();
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            显示位置
	 * @param imageUrl
	 *            图片路径
	 */
	public static void displayImage(ImageView imageView, String imageUrl) {
		// No options are passed, so the loader uses its own defaults rather than any tag template.
		imageLoader.displayImage(imageUrl, imageView);
	}

	/**
	 * An unrecognised tempateTag passes null options to the loader.
	 */
	public static void displayImage(ImageView imageView, String imageUrl, int tempateTag) {
		imageLoader.displayImage(imageUrl, imageView, getDisplayOptions(tempateTag));
	}

	public static void displayImage(ImageView imageView, String imageUrl, DisplayImageOptions options) {
		imageLoader.displayImage(imageUrl, imageView, options, null, null);
	}

	public static void displayImage(ImageView imageView, String imageUrl, DisplayImageOptions options,
	        ImageLoadingListener listener) {
		imageLoader.displayImage(imageUrl, imageView, options, listener, null);
	}

	public static void displayImage(ImageView imageView, String imageUrl, ImageLoadingListener listener) {
		// Delegates to the four-argument overload below, so these loads use tag 0 and no progress
		// listener.
		displayImage(imageView, imageUrl, listener, null);
	}

	public static void displayImage(ImageView imageView, String imageUrl, ImageLoadingListener listener,
	        ImageLoadingProgressListener progressListener) {
		imageLoader.displayImage(imageUrl, imageView, getDisplayOptions(0), listener, progressListener);
	}

	/**
	 * 加载图片
	 */
	public static void displayImage(String uri, ImageView imageView) {
		// Same parameter types as displayImage(ImageView, String) in the opposite order, but this
		// one applies tag 9 instead of the loader defaults.
		imageLoader.displayImage(uri, imageView, getDisplayOptions(9), null, null);
	}

	public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		// String-first order selects tag 4, with density-scaled rounded corners, while the
		// ImageView-first listener overload uses tag 0.
		imageLoader.displayImage(uri, imageView, getDisplayOptions(4), listener, null);
	}

	/**
	 * 获得图片，但不显示出来
	 */
	public static void loadImage(String imageUrl, ImageLoadingListener listener) {
		// No view is involved; the decoded Bitmap reaches the caller only through the listener.
		imageLoader.loadImage(imageUrl, listener);
	}

	/**
	 * Bitmap转化成JPEG，保存为byte[]
	 * 
	 * @param bmp
	 *            Bitmap
	 * @param r
	 *            清晰度
	 * @return byte[]
	 */
	public static byte[] compressToJpeg(Bitmap bmp, int r) {
		// The whole JPEG is built in memory. r is passed as the compression quality, which
		// Bitmap.compress reads on a 0 to 100 scale, and bmp must not be null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 初始化一个流对象
		bmp.compress(Bitmap.CompressFormat.JPEG, r, baos); // 把Bitmap压缩到流对象baos中
		return baos.toByteArray();
	}

	/**
	 * 获取磁盘中图片缓存的地址
	 */
	public static String getDiskCachePath(String imageUrl) throws Exception {
		String path = null;
		// Null when the URI has no file in the disk cache; getBitmap then hands that null path to
		// decodeFile.
		File bm = imageLoader.getDiskCache().get(imageUrl);
		if (bm != null) {
			path = bm.getPath();
		}
		return path;
	}

	/**
	 * 获取内存中缓存的图片，如果找不到就返回null
	 */
	public static Bitmap getBitmapFromMemory(String imageUrl) throws Exception {
		Bitmap bitmap = imageLoader.getMemoryCache().get(imageUrl);
		return bitmap;
	}

	public static void clearDiskCache() {
		// Only the downloaded files are deleted; Bitmaps already in the memory cache are not
		// touched.
		imageLoader.clearDiskCache();
	}

	public static void displayImage2(ImageView imageView, String imageUrl) {

		// The cast picks the ImageLoadingListener overload, because a bare null would match both
		// it and the DisplayImageOptions overload and fail to compile.
		displayImage2(imageView, imageUrl, (ImageLoadingListener) null);
	}

	public static void displayImage2(ImageView imageView, String imageUrl, DisplayImageOptions options) {
		imageLoader.displayImage(imageUrl, imageView, options);
	}

	public static void displayImage2(ImageView imageView, String imageUrl, ImageLoadingListener listener) {

		// Tag 2 draws a circle through an unlimited corner radius, with circular default-head
		// placeholders.
		imageLoader.displayImage(imageUrl, imageView, getDisplayOptions(2), listener);
	}

	public static void displayImage2(ImageView imageView, String imageUrl, ImageLoadingListener listener,
	        ImageLoadingProgressListener progressListener) {
		// Tag 6 means ARGB_8888, black while loading and a disk-only cache; the progress listener
		// receives download progress.
		imageLoader.displayImage(imageUrl, imageView, getDisplayOptions(6), listener, progressListener);
	}

	public static void displayImage2(String uri, ImageView imageView, ImageLoadingListener listener) {

		// String-first order selects tag 3, with 10-pixel corners and group-head placeholders,
		// unlike the circle of the ImageView-first overload.
		imageLoader.displayImage(uri, imageView, getDisplayOptions(3), listener, null);
	}
	
	/**
	 * 设置带圆角跟默认图片的显示方式
	 */
	public static void displayImage3(ImageView imageView, String imageUrl, ImageLoadingListener listener) {
		// Tag 8 gives 10-pixel corners, the event image while loading or for an empty URI, and the
		// error image on failure.
		imageLoader.displayImage(imageUrl, imageView, getDisplayOptions(8), listener);
	}

	/** 圆形头像, 同 displayImage2(ImageView, String, ImageLoadingListener) */
	public static void displayHeadImage(ImageView imageView, String imageUrl, ImageLoadingListener listener) {
		displayImage2(imageView, imageUrl, listener);
	}

	/** 圆角群头像, 同 displayImage2(String, ImageView, ImageLoadingListener) */
	public static void displayHeadImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		displayImage2(uri, imageView, listener);
	}

	/** 圆角图片, 同 displayImage3 */
	public static void displayCornerImage(ImageView imageView, String imageUrl, ImageLoadingListener listener) {
		displayImage3(imageView, imageUrl, listener);
	}
}
