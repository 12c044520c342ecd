/*
 * Formats times for display. The String overload of daysBetween accepts epoch milliseconds or
 * "yyyy-MM-dd HH:mm:ss" text and passes milliseconds to the long overload, which describes the age
 * relative to now. getDateToString and isReturnDate deal with plain yyyy-MM-dd dates.
 */
package com.meldaria.freight.shipper.utlis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示：发布、定位等时间（毫秒数）显示为距今多久，回程日期为 yyyy-MM-dd
 */
public class DateUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** 毫秒数或 yyyy-MM-dd HH:mm:ss 文本；为空或无法识别时返回 "" */
    public static String daysBetween(String time) {
        if (time == null || "".equals(time.trim()) || "null".equals(time)) {
            return "";
        }
        try {
            return daysBetween(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            try {
                return daysBetween(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
            } catch (ParseException e1) {
                return "";
            }
        }
    }

    /** 0 表示没有时间，返回 "" */
    public static String daysBetween(long time) {
        if (time <= 0) {
            return "";
        }
        // Integer division picks the bucket: 90 seconds gives "1分钟前", 25 hours gives "1天前", and 30
        // days or more falls back to the absolute date. A time in the future gives a negative diff
        // and shows "刚刚".
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /** 回程日期：毫秒数或带时间的日期都显示为 yyyy-MM-dd */
    public static String getDateToString(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(date.trim())));
        } catch (NumberFormatException e) {
            // Non-numeric text is cut to its first 10 characters, so a yyyy-MM-dd HH:mm:ss value
            // keeps only its yyyy-MM-dd part. Shorter text is returned as it is.
            return date.length() > 10 ? date.substring(0, 10) : date;
        }
    }

    /** 回程日期（yyyy-MM-dd）不早于今天时为 true */
    public static boolean isReturnDate(String date) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date returnDate = format.parse(date);
            // Today is formatted and parsed back to drop the time of day, so a return date equal
            // to today still counts.
            Date today = format.parse(format.format(new Date()));
            return !returnDate.before(today);
        } catch (ParseException e) {
            return false;
        }
    }
}
