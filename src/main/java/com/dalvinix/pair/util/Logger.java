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
		return debugMode ? "http://203.0.113.10/dev/" : "http://api.service.example/";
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
		logThrowable(null, e);		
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
		callerFile = trace[0x1].getFileName();
		callerMethod = trace[0x1].getMethodName();
		callerLine = trace[0x1].getLineNumber();
	}
	
	public static void enableDebug() {
		debugMode = true;
	}
}
