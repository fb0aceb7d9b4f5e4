/*
 * Static wrapper over android.util.Log, with output gated by isLoggable. Untagged methods find
 * their caller through a stack trace, store it in shared static fields, tag with its file name and
 * prefix [method:line]. Tagged methods prefix [tag] instead. debugMode separately selects which
 * base URL getBaseUrl returns.
 */
package com.dalvinix.pair.util;

import android.util.Log;

public final class Logger {
	private static boolean debugMode = false;
	
	/**
	 * These hold the last recorded caller. logThrowable tags with whatever an earlier untagged
	 * call stored, or null if none did.
	 */
	static String callerFile;
	static String callerMethod;
	static int callerLine;
	
	public static String getBaseUrl() {
		// -Dpair.api.url=http://127.0.0.1:<port>/ 指向别的服务器 (如本机替身), 调试/正式模式都以它为准
		String url = System.getProperty("pair.api.url");
		if (url != null) {
			return url;
		}
		return debugMode ? "http://203.0.113.10/dev/" : "http://api.service.example/";
	}

	/** 文件(图片/语音)主机: 设了 pair.api.url 时是它的 oss/ (本机替身), 否则是给定的主机 */
	public static String getFileHost(String host) {
		String url = System.getProperty("pair.api.url");
		return url != null ? url + "oss/" : host;
	}
	
	public static void logDebugTagged(String tag, String msg) {
		if(isLoggable()) {
			Log.d(tag, formatTaggedMessage(tag, msg));
		}
	}

	public static void logError(String msg) {
		if (isLoggable()) {
			recordCaller(new Throwable().getStackTrace());
			Log.e(callerFile, formatMessage(msg));
		}
	}

	public static void logErrorTagged(String tag, String msg) {
		if(isLoggable()) {
			Log.e(tag, formatTaggedMessage(tag, msg));
		}
	}
	
	public static void logDebug(String msg) {
		if (isLoggable()) {
			recordCaller(new Throwable().getStackTrace());
			Log.d(callerFile, formatMessage(msg));
		}
	}

	public static void logInfo(String msg) {
		if (isLoggable()) {
			recordCaller(new Throwable().getStackTrace());
			Log.i(callerFile, formatMessage(msg));
		}
	}

	public static void logInfoTagged(String tag, String msg) {
		if(isLoggable()) {
			Log.i(tag, formatTaggedMessage(tag, msg));
		}
	}
	
	public static void logThrowable(Throwable e) {
		logThrowable(null, e);
	}

	/**
	 * A null throwable falls back to logError. Otherwise the message and stack trace, joined by a
	 * newline, follow msg and " -> ", and this path does not check isLoggable.
	 */
	public static void logThrowable(String msg, Throwable e) {
		if (e == null) {
			logError(msg);
		} else {
			try {
				String outMessage = e.getMessage();
				String stacktrace = Log.getStackTraceString(e);
				String localMessage = String.format("%1$s\n%2$s", outMessage,
						stacktrace);
				String outMsg = msg + " -> " + localMessage;
				Log.d(callerFile, outMsg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void logThrowableWithTag(String tag, String msg, Throwable e) {
		logThrowable(formatTaggedMessage(tag, msg), e);		
	}

	public static boolean isLoggable() {
		return false;
	}

	public static boolean isDebugEnabled() {
		return debugMode;
	}
	
	public static void disableDebug() {
		debugMode = false;
	}
	
	private static String formatMessage(String msg) {
		return "tag".equals(callerMethod) ? msg : new StringBuffer()
				.append("[").append(callerMethod).append(":").append(callerLine)
				.append("]").append(msg).toString();
	}

	private static String formatTaggedMessage(String tag, String msg) {
		return new StringBuffer().append("[").append(tag).append("]").append(msg).toString();
	}
	
	private static void recordCaller(StackTraceElement[] trace) {
		// Index 1 is the method that called the logging method, since index 0 is the logging
		// method where the Throwable was created.
		// The short aliases below add Logger frames of their own; those are skipped.
		int i = 1;
		while (i < trace.length - 1 && Logger.class.getName().equals(trace[i].getClassName())) i++;
		callerFile = trace[i].getFileName();
		callerMethod = trace[i].getMethodName();
		callerLine = trace[i].getLineNumber();
	}
	
	public static void enableDebug() {
		debugMode = true;
	}

	/* Short names used by callers: log/debug/d/verbose/trace are debug output, info/i info, error/e error. */
	public static void log(String msg) { logDebug(msg); }
	public static void log(String tag, String msg) { logDebugTagged(tag, msg); }
	public static void logWithTag(String tag, String msg) { logDebugTagged(tag, msg); }
	public static void debug(String msg) { logDebug(msg); }
	public static void debug(String tag, String msg) { logDebugTagged(tag, msg); }
	public static void d(String msg) { logDebug(msg); }
	public static void d(String tag, String msg) { logDebugTagged(tag, msg); }
	public static void verbose(String msg) { logDebug(msg); }
	public static void trace(String tag, String msg) { logDebugTagged(tag, msg); }
	public static void info(String msg) { logInfo(msg); }
	public static void info(String tag, String msg) { logInfoTagged(tag, msg); }
	public static void i(String msg) { logInfo(msg); }
	public static void i(String tag, String msg) { logInfoTagged(tag, msg); }
	public static void error(String tag, String msg) { logErrorTagged(tag, msg); }
	public static void error(String tag, Throwable e) { logThrowable(tag, e); }
	public static void e(String msg) { logError(msg); }
	public static void e(String tag, String msg) { logErrorTagged(tag, msg); }
	public static void e(String msg, Throwable e) { logThrowable(msg, e); }

	/** The test host is the debug base URL. */
	public static boolean isTestHost() { return isDebugEnabled(); }
	public static void enableTestHost() { enableDebug(); }
	public static void enableReleaseHost() { disableDebug(); }
}
