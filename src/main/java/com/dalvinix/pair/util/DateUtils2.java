/*
 * Formats and parses times for display. Units differ by method: the relative formatters,
 * formatTime, parseTimestamp, parseDate and getAgeInYears use seconds, while formatDate,
 * diffDaysHoursMinutes, weeksBetween and isSameWeek use milliseconds. The relative formatters
 * count local calendar days by adding the zone's offset at each time before dividing by a day.
 * The parsers accept either a dashed date string or a plain number of seconds.
 */
package com.dalvinix.pair.util;

import android.text.TextUtils;

import com.dalvinix.pair.im.manager.ServerTimeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils2 {

    public static final String FORMAT_DEFAULT = "MM-dd HH:mm";
    
    /**
     * Takes seconds. Today, yesterday and the day before get a word prefix plus the hour; older or
     * future times get a date with the hour.
     */
    public static String formatRelativeTime(long timestamp) {
        long currentTimeStamp = timestamp * 1000L;
        long time = System.currentTimeMillis();
        // getOffset includes daylight saving at each time. In UTC+8, 23:00 and 01:00 on the next
        // local day are two hours apart, yet they land in different day buckets, so offsetDay is 1.
        long timezoneOffset = TimeZone.getDefault().getOffset(time);
        long messageOffset = TimeZone.getDefault().getOffset(currentTimeStamp);

        // 计算日期
        int offsetDay = (int) ((time + timezoneOffset) / (24 * 60 * 60 * 1000)
                - (currentTimeStamp + messageOffset) / (24 * 60 * 60 * 1000));

        String timePrefix = "";
        String timeFormat = "";
        switch (offsetDay) {
            case 0:
                timePrefix += "今天  ";
                timeFormat = "HH点";
                break;
            case 1:
                timePrefix += "昨天  ";
                timeFormat = "HH点";
                break;
            case 2:
                timePrefix += "前天  ";
                timeFormat = "HH点";
                break;
            default:
                // Omits the year when both times fall in the same local calendar year.
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTimeInMillis(time);
                Calendar msgCalendar = Calendar.getInstance();
                msgCalendar.setTimeInMillis(currentTimeStamp);
                if (nowCalendar.get(Calendar.YEAR) == msgCalendar.get(Calendar.YEAR))
                    timeFormat = "MM月dd日 HH点";
                else
                    timeFormat = "yyyy年MM月dd日 HH点";
                break;
        }

        return timePrefix + new SimpleDateFormat(timeFormat).format(new Date(currentTimeStamp));
    }

    /**
     * Counts days the same way as formatRelativeTime, but returns only the word for 0 to 2 days
     * back. Any other offset, future times included, is formatted with the caller's pattern.
     */
    public static String formatDateOrRelative(long timestamp, String fmt) {
        long currentTimeStamp = timestamp * 1000L;
        long time = System.currentTimeMillis();
        long timezoneOffset = TimeZone.getDefault().getOffset(time);
        long messageOffset = TimeZone.getDefault().getOffset(currentTimeStamp);

        // 计算日期
        int offsetDay = (int) ((time + timezoneOffset) / (24 * 60 * 60 * 1000)
                - (currentTimeStamp + messageOffset) / (24 * 60 * 60 * 1000));

        String result;
        switch (offsetDay) {
            case 0:
                result = "今天";
                break;
            case 1:
                result = "昨天";
                break;
            case 2:
                result = "前天";
                break;
            default:
                result = new SimpleDateFormat(fmt).format(new Date(currentTimeStamp));
                break;
        }

        return result;
    }

    public static String formatDefault(String timestamp) {
        return reformatDate(timestamp, FORMAT_DEFAULT);
    }

    /**
     * Parses the text with the pattern and formats it back, which normalizes field widths, so "1-2
     * 3:4" becomes "01-02 03:04". If parsing fails, the input is returned unchanged.
     */
    public static String reformatDate(String timeInMills, String pattern) {
        DateFormat df = new SimpleDateFormat(pattern);
        String formattedTime = "";
        try {
            formattedTime = new SimpleDateFormat(pattern).format(df.parse(timeInMills));
        } catch (Exception e) {
        }
        return !TextUtils.isEmpty(formattedTime) ? formattedTime : timeInMills;
    }

    /**
     * Returns the absolute day, hour and minute parts of the difference. Seconds are dropped and
     * the sign is lost, so a difference of plus or minus 90,060,000 ms gives {1, 1, 1}.
     */
    public static int[] diffDaysHoursMinutes(long timeInMills1, long timeInMills2) {
        long diff = timeInMills1 - timeInMills2;
        int[] results = null;
        try {
            long day = diff / (24 * 60 * 60 * 1000);
            long hour = (diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
            long min = ((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000) / (60 * 1000));
            results = new int[] {
                (int) (Math.abs(day)),
                (int) (Math.abs(hour)),
                (int) (Math.abs(min))
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    public static long weeksBetween(long timeInMills1, long timeInMills2) {
        long min = Math.min(timeInMills1, timeInMills2);
        long max = Math.max(timeInMills1, timeInMills2);
        // Counts whole seven-day spans, then adds one if the remainder crosses into another
        // calendar week. For example, Saturday to the following Monday is 0 spans and not the same
        // week, so the result is 1.
        long diff = (max - min) / (7 * 24 * 60 * 60 * 1000); 
        if (!isSameWeek(min + diff * 7 * 24 * 60 * 60 * 1000, max))
            diff ++;
        return diff;
    }

    public static long parseTimestamp(String dateTime) {
        long timestamp = 0;
        // A dash after the first character selects date parsing to seconds, where a parse failure
        // yields 0. Otherwise the string must be a number of seconds; a non-numeric one throws
        // NumberFormatException.
        if (dateTime.indexOf("-") > 0) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date temp = dateFormat.parse(dateTime);
                timestamp = temp.getTime() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            timestamp = Long.parseLong(dateTime);
        }
        return timestamp;
    }

    /**
     * Works like the one-argument form, with the caller's pattern in place of yyyy-MM-dd HH:mm.
     */
    public static long parseTimestamp(String dateTime, String format) {
        long timestamp = 0;
        if (dateTime.indexOf("-") > 0) {
            DateFormat dateFormat = new SimpleDateFormat(format);
            try {
                Date temp = dateFormat.parse(dateTime);
                timestamp = temp.getTime() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            timestamp = Long.parseLong(dateTime);
        }
        return timestamp;
    }

    public static String formatDate(long timestamp, String format) {
        Date date = new Date(timestamp);
        DateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    public static String formatTime(long timestamp, String format) {
        String dateTime = "";
        Date date = new Date(timestamp * 1000);
        DateFormat dateFormat = new SimpleDateFormat(format);
        try {
            dateTime = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * The birthday is a yyyy-MM-dd string or seconds. Counts whole calendar years from the
     * birthday to the server clock's current time.
     */
    public static String getAgeInYears(String birthday) {
        long lBirth = parseDate(birthday);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ServerTimeManager.getInstance().getCurrentTime());
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(lBirth * 1000L);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                        && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
            age--;
        return String.valueOf(age);
    }

    public static boolean isSameWeek(long timeInMills1, long timeInMills2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(timeInMills1);
        cal2.setTimeInMillis(timeInMills2);
        // Moving Sunday back a day puts it in the week of the preceding Saturday.
        if(cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            cal1.add(Calendar.DATE, -1);
        if(cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            cal2.add(Calendar.DATE, -1);
        // Equal week numbers across a year change count only when the earlier-year date is in
        // December, as when late December and early January both carry week 1.
        int yearDiff = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if(cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR) && (yearDiff == 0 ||
                    (yearDiff == 1 && cal2.get(Calendar.MONTH) == Calendar.DECEMBER) ||
                    (yearDiff == -1 && cal1.get(Calendar.MONTH) == Calendar.DECEMBER)))
            return true;
        else
            return false;
    }

    public static long parseDate(String date) {
        long timestamp = 0;
        // Converts yyyy-MM-dd to seconds at local midnight, with the same dash rule and fallbacks
        // as parseTimestamp.
        if (date.indexOf("-") > 0) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date temp = dateFormat.parse(date);
                timestamp = temp.getTime() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            timestamp = Long.parseLong(date);
        }
        return timestamp;
    }

    /* Names used by callers. */

    /** "yyyy-MM-dd HH:mm" (or seconds) to milliseconds. */
    public static long toMillis(String dateTime) {
        return parseTimestamp(dateTime) * 1000L;
    }

    public static long toMillis(String dateTime, String format) {
        return parseTimestamp(dateTime, format) * 1000L;
    }

    /** "yyyy-MM-dd HH:mm" (or seconds) shown as FORMAT_DEFAULT, e.g. "09-09 18:30". */
    public static String format(String dateTime) {
        return formatDate(toMillis(dateTime), FORMAT_DEFAULT);
    }

    public static String formatDate(String dateTime) {
        return format(dateTime);
    }

    /** Seconds or milliseconds (as in ServerTimeManager.formatTime) shown as FORMAT_DEFAULT. */
    public static String formatDate(long time) {
        return formatDate(time < 100000000000L ? time * 1000L : time, FORMAT_DEFAULT);
    }

    /** Seconds, shown relative to today as formatRelativeTime does. */
    public static String formatTime(long timestamp) {
        return formatRelativeTime(timestamp);
    }

    /** yyyy-MM-dd to seconds, same as parseDate. */
    public static long parseTime(String date) {
        return parseDate(date);
    }

    public static String getAge(String birthday) {
        return getAgeInYears(birthday);
    }

    public static boolean isSameDay(long timeInMills1, long timeInMills2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(timeInMills1);
        cal2.setTimeInMillis(timeInMills2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /** Matching runs week by week (weekend topics), so a match holds within the same week. */
    public static boolean isInMatchPeriod(long matchTimeInMills, long nowInMills) {
        return isSameWeek(matchTimeInMills, nowInMills);
    }

    /**
     * Weeks from the given time to the server's now. The weeks are counted in the device time
     * zone, which is the zone ServerTimeManager.getTimeZone gives.
     */
    public static long getWeeksSince(long timeInMills, TimeZone timeZone) {
        return weeksBetween(timeInMills, ServerTimeManager.getInstance().getServerTime());
    }
}
