/*
 * Static helpers for an Android client, with no shared state of their own. They build image,
 * voice, avatar, static-map and API URLs from host prefixes supplied by Logger and the current
 * user in AppCache, and open Taobao links through intents with a fallback. They also handle files
 * and bitmaps, date text, map coordinates, MD5 hex strings and zodiac signs. Most methods stand
 * alone: openTradeLink dispatches to the two Taobao openers, isPastDate builds on dateToSeconds,
 * and several methods rely on isEmpty treating "0" as empty.
 */
package com.dalvinix.pair.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.TypedValue;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.library.image.choose.utils.CropUtil;
import com.dalvinix.library.image.choose.utils.ImageChooseUtils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.util.AppPaths;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ToolUtils {

	/**
	 * Puts lat before longi in center, sizes the image from the map_width and map_height dimension
	 * resources in pixels, and fixes zoom at 14.
	 */
	public static String buildMapImageUrl(Context context, double lat, double longi) {
		return "http://api.map.baidu.com/staticimage?center=" + lat + "," + longi + "&width=" + context.getResources().getDimensionPixelSize(R.dimen.map_width) + "&height=" + context.getResources().getDimensionPixelSize(R.dimen.map_height) + "&zoom=14";
	}

	/**
	 * When either side exceeds 1024, both sides shrink by the same ratio so the longer one becomes
	 * 1024. For example, 2048x1024 becomes 1024x512. Values up to 1024 pass through unchanged.
	 */
	public static String buildScaledMapImageUrl(LatLng latLng, float width, float height) {
		if (width > 1024 || height > 1024) {
			if (width >= height) {
				height = height * 1024 / width;
				width = 1024;
			} else {
				width = width * 1024 / height;
				height = 1024;
			}
		}
		// Longitude goes first in center here, as in buildMapImageUrl.
		return "http://api.map.baidu.com/staticimage?center=" + latLng.longitude + "," + latLng.latitude + "&width=" + width + "&height=" + height + "&zoom=14";
	}

	public static String getChatImageUrl(ChatImageMessage message, PhotoType.Type type) {
		String res;
		if (message.getMessageType() == MessageType.CHAT) {
			String uid = message.getFromUser().getUid();

			int div = Integer.parseInt(uid) % 30000;
			res = String.format("%s%d/%s/%s%s", Logger.getFileHost("http://img.app.example/") + "chatfiles/users/", div, uid, message.getServerFileName(), (type == PhotoType.Type.SMALL ? "@!msg" : (type == PhotoType.Type.MIDDLE ?
					"@!msg-m" : (type == PhotoType.Type.LARGE ? "@!avatar-b" : ""))));
		} else {
			res = String.format("%s%s/%s%s", Logger.getFileHost("http://img.app.example/") + "chatfiles/group/", message.getGroup().getGroupId(), message.getServerFileName(), (type == PhotoType.Type.SMALL ? "@!msg" : (type == PhotoType.Type.MIDDLE ? "@!msg-m" : (type == PhotoType.Type.LARGE ? "@!avatar-b" : ""))));
		}
		Logger.debug("Tool", " " + res + "  type : " + type);
		return res;
	}

	public static String getChatVoiceUrl(ChatVoiceMessage message) {
		String res;
		if (message.getMessageType() == MessageType.CHAT) {
			String uid;

			// For a message the current user sent, the sender's uid picks the folder; otherwise
			// the uid comes from getOtherUser relative to the current user. The same modulo-30000
			// bucket applies as for images.
			if (message.isSend(AppCache.instance().getCurUser().getUid())) {
				uid = message.getFromUser().getUid();
			} else {
				uid = message.getOtherUser(AppCache.instance().getCurUser().getUid()).getUid();
			}
			int div = Integer.parseInt(uid) % 30000;
			res = String.format("%s%d/%s/%s", Logger.getFileHost("http://files.app.example/") + "chatfiles/users/", div, uid, message.getServerFileName());
		} else {
			res = String.format("%s%s/%s", Logger.getFileHost("http://files.app.example/") + "chatfiles/group/", message.getGroup().getGroupId(), message.getServerFileName());
		}

		Logger.debug("Tool", " getChatVoiceUri " + res);

		return res;
	}

	public static String getAvatarUrl(String uid, String avatar) {
		return getAvatarUrl(uid, avatar, PhotoType.Type.SMALL);
	}

	public static String getAvatarUrl(String uid, String avatar, PhotoType.Type type) {

		String res = "";
		if (avatar.startsWith("http://wx.qlogo.cn")) {
			try {
				int index = avatar.lastIndexOf("/");
				if (index != -1) {
					String preffix = avatar.substring(0, index);
					switch (type) {
					case SMALL:
					case MIDDLE:
						res = preffix + "/132";
						break;
					default:
						res = preffix + "/0";
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (avatar.startsWith("http://")) {
			res = avatar;
		} else if (!ToolUtils.isEmpty(uid)) {
			switch (type) {
			case SMALL:
				res = String.format("%savatar/%d/%s/%s%s", Logger.getFileHost("http://img.app.example/"), Integer.parseInt(uid) % 30000, uid, avatar, "@!avatar");
				break;
			case MIDDLE:
				res = String.format("%savatar/%d/%s/%s%s", Logger.getFileHost("http://img.app.example/"), Integer.parseInt(uid) % 30000, uid, avatar, "@!avatar-m");
				break;
			case LARGE:
				res = String.format("%savatar/%d/%s/%s%s", Logger.getFileHost("http://img.app.example/"), Integer.parseInt(uid) % 30000, uid, avatar, "@!avatar-b");
				break;
			case ORIGINAL:
				res = String.format("%savatar/%d/%s/%s", Logger.getFileHost("http://img.app.example/"), Integer.parseInt(uid) % 30000, uid, avatar);
				break;
			default:
				break;
			}
		}

		Logger.debug("Tool", " getAvatar " + res + "  type : " + type.getValues());

		return res;
	}

	/**
	 * Only Taobao trades of type "item" or "shop" open anything; a null trade or any other source
	 * or type shows the unsupported-link toast.
	 */
	public static void openTradeLink(Context context, Moment.Trade trade) {
		if (trade != null && "taobao".equals(trade.getSource())) {
			if ("item".equals(trade.getType())) {
				openTaobaoItem(context, trade.getBusiness_id());
			} else if ("shop".equals(trade.getType())) {
				openTaobaoShop(context, trade.getBusiness_id());
			} else {
				ToastUtils.showToast(context, "不支持的链接类型");
			}
		} else {
			ToastUtils.showToast(context, "不支持的链接类型");
		}
	}

	/**
	 * Tries the Taobao app first by pinning the package. If no activity handles that, it retries
	 * the same URL without a package so any viewer can open it. The install-Taobao toast appears
	 * only if both attempts fail.
	 */
	public static void openTaobaoItem(Context context, String itemId) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setPackage("com.taobao.taobao");
			intent.setData(Uri.parse("https://item.taobao.com/item.htm?id=" + itemId));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse("https://item.taobao.com/item.htm?id=" + itemId));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				ToastUtils.showToast(context, "打开淘宝失败，请安装淘宝客户端");
			}
		}
	}

	/**
	 * Uses the same two-step fallback as openTaobaoItem, with a shop URL.
	 */
	public static void openTaobaoShop(Context context, String shopId) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setPackage("com.taobao.taobao");
			intent.setData(Uri.parse("http://shop.m.taobao.com/shop/shop_index.htm?shop_id=" + shopId));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse("http://shop.m.taobao.com/shop/shop_index.htm?shop_id=" + shopId));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				ToastUtils.showToast(context, "打开淘宝失败，请安装淘宝客户端");
			}
		}
	}

	/**
	 * Children are always deleted recursively. The directory itself is removed only when delThis
	 * is true, and only if it is empty by then. Passing false therefore clears a folder but keeps
	 * it. Null or missing files are ignored.
	 */
	public static void deleteFile(File file, boolean delThis) throws Exception {
		if (null != file && file.exists()) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++)
					deleteFile(files[i], true);
			}
			if (delThis) {
				if (!file.isDirectory())
					file.delete();
				else if (file.listFiles().length == 0)
					file.delete();
			}
		}
	}

	/**
	 * Returns true only when both the current uid and the stored password pass isEmpty; a uid of
	 * "0" counts as logged out.
	 */
	public static boolean isLoggedIn(Context context) {
		String account = AppCache.instance().getCurUser().getUid();
		String pwd = AppCache.instance().getPassword();
		if (isEmpty(account) || isEmpty(pwd)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns false for a null or recycled bitmap, a null file or any I/O error. The quality
	 * argument has no effect for PNG, which is lossless.
	 */
	public static boolean saveBitmapAsPng(Bitmap bitmap, File file) {
		boolean res = false;
		if (bitmap != null && !bitmap.isRecycled()) {
			if (file == null) {
				Logger.debug("Tool", "Error creating media file, check storage permissions: ");
			} else {
				try {
					FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.close();
					res = true;
				} catch (FileNotFoundException e) {
					Logger.debug("Tool", "File not found: " + e.getMessage());
				} catch (IOException e) {
					Logger.debug("Tool", "Error accessing file: " + e.getMessage());
				}
			}
		}
		return res;
	}

	/**
	 * Trims the text before checking, so null, whitespace only and "0" (including " 0 ") all count
	 * as empty.
	 */
	public static boolean isEmpty(CharSequence cs) {
		if (cs == null) {
			return true;
		} else {
			String str = cs.toString().trim();
			if ("0".equals(str) || "".equals(str)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * The names are swapped here: h holds the width and w the height. The image is scaled only
	 * when its longer side is at least 200, and that side becomes 200.
	 */
	public static int[] compressImage(String path, String outPath, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap b = BitmapFactory.decodeFile(path, options);

		double h = options.outWidth;
		double w = options.outHeight;
		int size = 200;
		double bw = size;
		double bh = size;
		double max = Math.max(bw / h, bh / w);
		double x = Math.max(w, h);
		if (x >= size) {
			// Worked example: 800x400 gives h=800 and w=400, so h>w and bh = 200*400/800 = 100.
			// The scaled bitmap is then 200 wide and 100 high.
			if (w > h) {
				bw = size;
				bw = bw * h / w;
			} else if (h > w) {
				bh = size;
				bh = bh * w / h;
			} else {
				bw = size;
				bh = size;
			}

			b = Bitmap.createScaledBitmap(b, (int) bw, (int) bh, false);
		} else {
			// Images smaller than 200 on both sides are written at their original size, and the
			// method then returns {0, 0}.
			bw = bh = 0;
		}

		try {

			// A null outPath overwrites the source file; either way the image is re-encoded as
			// JPEG at the given quality.
			FileOutputStream out = new FileOutputStream(outPath != null ? outPath : path);
			try {
				b.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}

			// Reads EXIF info from path and copies its rotation onto the written file.
			CropUtil.copyExifRotation(CropUtil.getExifInfo(new File(path)), new File(outPath != null ? outPath : path));

		} catch (IOException e) {
			Logger.error("Tool", e);
		} finally {
			// The bitmap is recycled in every case, so the caller only gets the file and the
			// returned sizes.
			b.recycle();
		}

		// The result is ordered {height, width}; in the 800x400 example it is {100, 200}.
		int[] result = { (int) bh, (int) bw };

		return result;
	}

	/**
	 * Reads the class name of the top activity in the first running task. Any failure, such as an
	 * empty task list, yields "".
	 */
	public static String getTopActivityName(Context context) {
		String topActivityClassName = "";
		try {
			ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topActivityClassName;
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Performs an exact, case-sensitive linear search of AppPaths.accountList. Account must not be
	 * null, because equals is called on it.
	 */
	public static boolean isInList(String account) {
		boolean res = false;
		String[] array = AppPaths.accountList;
		for (int i = 0; i < array.length; i++) {
			if (account.equals(array[i])) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * 活动已失效: 被解散 (del) 或自己已退出 (joinStatus 6).
	 */
	public static boolean isInvalid(Forum forum) {
		return forum.isDel() || forum.getJoinStatus() == 6;
	}

	/**
	 * 打开相机拍照 (requestCode 7), 照片写入图片缓存目录中新建的空文件, 返回该文件的 Uri.
	 */
	public static Uri takePhoto(Context context) {
		Uri uri = Uri.fromFile(ImageChooseUtils.getCameraOutFile());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The cast requires context to be an Activity. The Uri is returned even when no camera app
		// exists, because that exception is only printed.
		try {
			((Activity) context).startActivityForResult(intent, 7);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return uri;
	}

	public static int dpToPx(Context context, int dp) {
		Resources r = context.getResources();
		// The cast truncates the result; e.g. 3 dp at density 1.5 gives 4.5, which becomes 4.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Parses "yyyy-MM-dd" as local midnight and returns epoch seconds. Unparsable input returns 0.
	 */
	public static long dateToSeconds(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date2;
		long seconds = 0;
		try {
			date2 = formatter.parse(date);
			seconds = date2.getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seconds;

	}

	/**
	 * Scales to maxWidth while keeping the aspect ratio, using integer division. For example,
	 * 1000x600 with maxWidth 500 gives a height of 500*600/1000 = 300. Smaller images are
	 * enlarged.
	 */
	public static Bitmap scaleBitmap(Bitmap b, int maxWidth) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		int oHeight = opts.outHeight = b.getHeight();
		int oWidth = opts.outWidth = b.getWidth();

		oHeight = maxWidth * oHeight / oWidth;
		oWidth = maxWidth;

		b = Bitmap.createScaledBitmap(b, oWidth, oHeight, false);

		return b;
	}

	/* map related start */
	public static double xPi = 52.35987755982988;

	/**
	 * 
	 * 将 BD-09 坐标转换成 GCJ-02 坐标
	 * 
	 * 
	 * 
	 * @param bdLat
	 * 
	 * @param bdLon
	 * 
	 * @return 数组，[0] 为纬度，[1] 为经度
	 */

	public static double[] offsetCoord(double bdLat, double bdLon) {
		// Shifts the input by fixed offsets, takes the polar radius and angle with small
		// corrections, and converts back. In the result, sine gives latitude and cosine gives
		// longitude.
		double[] gcj = new double[2];
		double x = bdLon - 0.0065;
		double y = bdLat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		gcj[0] = z * Math.sin(theta);
		gcj[1] = z * Math.cos(theta);
		return gcj;
	}

	/**
	 * Converts a point given in COMMON coordinates into the map SDK's own coordinate system.
	 */
	public static LatLng convertCoord(double lat, double lng) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		LatLng sourceLatLng = new LatLng(lat, lng);
		converter.coord(sourceLatLng);
		LatLng desLatLng = converter.convert();
		return desLatLng;
	}

	/* map related end */

	public static String currentTimeSeconds() {
		Date date = new Date();
		long time = date.getTime();
		// Whole seconds since the epoch, truncated, as a decimal string.
		return String.valueOf(time / 1000);
	}

	public static String getApiUrl(String action) {
		// Concatenates with no separator handling, so getBaseUrl must end with "/".
		return Logger.getBaseUrl() + "index.php/" + action;
	}

	/**
	 * Compares the date's local midnight with today's local midnight; Calendar and Time both count
	 * months from 0. The condition reduces to current > seconds. Today's date returns false and
	 * yesterday's returns true. Unparsable text gives seconds = 0, so it also returns true.
	 */
	public static boolean isPastDate(String timer) {
		long seconds = ToolUtils.dateToSeconds(timer);
		Time time = new Time();
		int curYear = 0;
		int curMonth = 0;
		int curDay = 0;
		Calendar calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH);
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		time.set(curDay, curMonth, curYear);
		long current = time.toMillis(false) / 1000;
		return current >= seconds && current != seconds ? true : false;
	}

	/**
	 * Produces lowercase hex with two digits per byte, padding values below 0x10; e.g. byte 0x0a
	 * becomes "0a". If MD5 is unavailable the result is "".
	 */
	public static String md5Hex(String value) {
		String res = "";
		StringBuilder md5StrBuff = new StringBuilder();
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("md5");
			byte[] byteArray = messageDigest.digest(value.getBytes());
			for (int i = 0; i < byteArray.length; i++) {
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append(0).append(Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		res = md5StrBuff.toString();
		return res;
	}

	public static String getConstellation(String birthday) {
		Date curDate;
		long time = 0;
		// Text containing '-' after its first character is parsed as "yyyy-MM-dd". Anything else,
		// including "-123", is parsed as epoch seconds and throws if not numeric.
		if (birthday.indexOf("-") > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date2;

			try {
				date2 = formatter.parse(birthday);
				time = date2.getTime() / 1000;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			time = Long.parseLong(birthday);
		}

		// Zero seconds, including a date that failed to parse, yields an empty string.
		if (time != 0) {
			curDate = new Date(time * 1000);

			Calendar cal = Calendar.getInstance();
			cal.setTime(curDate);
			Integer month = cal.get(Calendar.MONTH) + 1;

			Integer day = cal.get(Calendar.DAY_OF_MONTH);

			// 星座分割日期
			Integer[] Constellationday = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };

			// 星座名
			final String Constellationname = "魔羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";

			// Worked examples: March 25 has day ≥ 21, so con = 6 and the name is 白羊. March 10
			// gives con = 4, which is 双鱼. December 25 gives con = 24, the repeated final name.
			Integer con = month * 2 - (day < Constellationday[month - 1] ? 2 : 0);
			String result = Constellationname.substring(con, con + 2) + "座";
			return result;
		}

		return "";

	}

}
