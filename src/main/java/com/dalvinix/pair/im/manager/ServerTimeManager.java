/*
 * Keeps one shared offset between the server clock and the device clock and adds it to
 * System.currentTimeMillis on every read. The offset comes from HTTP Date headers, either handed
 * to updateServerTime or fetched by syncServerTime, and is volatile so every thread reads the
 * latest value. The static helpers go through getInstance and use the device's default time zone
 * for day boundaries.
 */
package com.dalvinix.pair.im.manager;

import com.dalvinix.pair.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 服务器时间管理: 记住服务器时钟与本机时钟之差, 由 API 回复的 HTTP Date 头校准
 * (RequestManager 每个回复都交过来, 启动时 syncServerTime 主动问一次). 未校准时即本机时间.
 * 除 getServerTimeSec 外都返回毫秒.
 */
public class ServerTimeManager {

    private static ServerTimeManager instance;

    /** 服务器时间 - 本机时间, 毫秒 */
    private volatile long offset = 0;

    /**
     * Lazily creates the single shared instance; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized ServerTimeManager getInstance() {
        if (instance == null) {
            instance = new ServerTimeManager();
        }
        return instance;
    }

    /**
     * 请求 API 服务器, 用回复的 Date 头校准. 阻塞, 在后台线程调用; 失败时保持原来的时差.
     */
    public void syncServerTime() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Logger.getBaseUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getResponseCode sends the request and waits for the reply headers; the connection is
            // disconnected in the finally block whatever happens.
            conn.getResponseCode();
            updateServerTime(conn.getHeaderField("Date"));
        } catch (IOException e) {
            Logger.logThrowable("syncServerTime", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * httpDate 形如 "Sun, 06 Nov 1994 08:49:37 GMT"; null 或格式不符时忽略.
     * Date 头只精确到秒, 所以相差不到 1 秒时不改, 免得时间来回跳.
     */
    public void updateServerTime(String httpDate) {
        if (httpDate == null) {
            return;
        }
        try {
            Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(httpDate);
            long newOffset = date.getTime() - System.currentTimeMillis();
            // Example: with offset 0, a parsed difference of 800 ms leaves it at 0, while 1,500 ms
            // replaces it.
            if (Math.abs(newOffset - offset) >= 1000) {
                offset = newOffset;
            }
        } catch (ParseException e) {
            Logger.logThrowable("updateServerTime " + httpDate, e);
        }
    }

    public long getServerTime() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * Like the next three methods, only an alias that forwards to getServerTime.
     */
    public long currentTimeMillis() {
        return getServerTime();
    }

    public long getCurrentTime() {
        return getServerTime();
    }

    public long getServerTimeMillis() {
        return getServerTime();
    }

    public long getTime() {
        return getServerTime();
    }

    /** 秒 (OSS 签名时钟) */
    public long getServerTimeSec() {
        return getServerTime() / 1000;
    }

    /** 按服务器时间, 本机时区今天 0 点的毫秒数 */
    public static long getTodayStartTime() {
        long now = getInstance().getServerTime();
        long offset = TimeZone.getDefault().getOffset(now);
        // Shifts to local time, rounds down to a whole day and shifts back. Example in a +8 h zone
        // (28,800,000 ms): now 100,000,000 becomes 128,800,000 local, rounds to 86,400,000, and
        // returns 57,600,000.
        return (now + offset) / 86400000L * 86400000L - offset;
    }

    /** 计算日期 (第几周等) 用的时区, 与其他日期计算一样取本机时区 */
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * 聊天时间标签. sendTime 来自服务器的是秒, 本机生成的消息是毫秒, 两种都接受.
     * 当天 "HH:mm", 前一天 "昨天 HH:mm", 更早 "MM-dd HH:mm"; 无效时间返回空串.
     */
    public static String formatTime(long sendTime) {
        if (sendTime <= 0) {
            return "";
        }
        // Values below 100,000,000,000 are taken as seconds: 1,500,000,000 becomes
        // 1,500,000,000,000 ms.
        long millis = sendTime < 100000000000L ? sendTime * 1000 : sendTime;
        long now = getInstance().getServerTime();
        TimeZone zone = TimeZone.getDefault();
        // Difference of local day numbers, each time shifted by its own zone offset; a time on a
        // later day than today gives a negative count and so falls to the date pattern.
        long days = (now + zone.getOffset(now)) / 86400000L - (millis + zone.getOffset(millis)) / 86400000L;
        String pattern = days == 0 ? "HH:mm" : days == 1 ? "昨天 HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
