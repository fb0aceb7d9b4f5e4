/*
 * Installs a process-wide uncaught-exception handler that writes a crash log to external storage
 * and then ends the process. init must run first: it stores the Context later used for package
 * info and preferences, and it keeps the previous default handler. On a crash, handleException
 * fills the shared infoMap through collectDeviceInfo, then saveCrashLog writes those entries
 * followed by the stack traces.
 */
package com.dalvinix.pair.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.dalvinix.pair.SysApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p><b>类名称：</b>AppManager</p>
 * <p><b>类描述：</b>处理系统异常</p>
 */
public class AppManager implements Thread.UncaughtExceptionHandler {
	private Context context;

	/**
	 * Lines written at the top of each crash log; entries persist between collections and are
	 * replaced by key.
	 */
	private Map<String, String> infoMap = new HashMap<String, String>();

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private static AppManager instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	
	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Returns false only for a null throwable; otherwise it returns true, even when the log could
	 * not be written.
	 */
	private boolean handleException(Throwable e) {
		if (e == null)
			return false;

		collectDeviceInfo(context);
		saveCrashLog(e);
		return true;
	}

	private String saveCrashLog(Throwable e) {
		String result = null;
		StringBuffer stringBuffer = new StringBuffer();
		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			stringBuffer
					.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String exceptionInfo = writer.toString();
		stringBuffer.append(exceptionInfo);

		try {
			System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			// The file name embeds the stored userId, or "0" when none is saved, so user 42 gives
			// android-42-<time>.txt.
			String userId = context.getSharedPreferences("user_info", 0)
					.getString("userId", "0");
			result = "android-" + userId + "-" + time + ".txt";
			// Writes only when external storage is mounted; otherwise the name is still returned
			// though no file was written.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(AppPaths.crashLogDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(
						AppPaths.crashLogDir + result);
				try {
					fos.write(stringBuffer.toString().getBytes());
				} finally {
					fos.close();
				}
			}
		} catch (Exception ex) {
			Logger.logThrowable(ex);
			result = null;
		}
		return result;
	}

	/**
	 * Must run before any crash so that context is set; the handler it replaces is kept as
	 * defaultHandler.
	 */
	public void init(Context ctx) {
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				infoMap.put("versionName", versionName);
				infoMap.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logThrowableWithTag("CrashHandler",
					"an error occured when collect package info", e);
		}
		// Copies every declared field of Build through reflection. Each field is read in its own
		// try, so one failure, such as a null value, does not stop the rest.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infoMap.put(field.getName(), field.get(null).toString());
				Logger.logDebugTagged("CrashHandler",
						field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Logger.logThrowableWithTag("CrashHandler",
						"an error occured when collect crash info", e);
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// The previous handler is used only when handleException returns false, that is, for a
		// null throwable. Otherwise the thread waits three seconds, SysApplication's exit is
		// called and the process is killed.
		if (!handleException(e) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, e);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ex) {
				Logger.logThrowableWithTag("CrashHandler", "error : ", ex);
			}
			SysApplication.getInstance().exit();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}

	}
}
