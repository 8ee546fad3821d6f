/*
 * Converts between Unix-second timestamps, formatted strings and relative-age text. formatData is
 * the shared step: the getUserCreateTime variants format a seconds value with it, reparse both
 * that and the current time at minute precision, and split the gap into days, hours and minutes,
 * each variant reporting a different part. getTimeStamp and getTime go the other way, producing a
 * seconds string.
 */
package com.taltelor.mvp.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public   class DateUtils {

    /**
     * 获取当前时间的时间戳
     *
     * @return
     */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds, e.g. 1700000000123 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 获取用户注册时间
     *
     * @param createTime
     * @return
     */
    public static String getUserCreateTime(String createTime) {

        // parseLong throws NumberFormatException on non-digit input outside any try, and
        // Integer.parseInt below needs the value to fit in an int.
        createTime = String.format("%010d", Long.parseLong(createTime));
        String datetime = "";
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy/MM-dd HH:mm:ss");
        datetime = sdf.format(d);
        String nowtime = DateUtils.formatData("yyyy/MM-dd HH:mm:ss", Integer.parseInt(createTime));
        // Parsing with a pattern that stops at minutes ignores the trailing seconds, so every gap
        // is a whole number of minutes.
        DateFormat df = new SimpleDateFormat("yyyy/MM-dd HH:mm");
        try {
            Date d1 = df.parse(datetime);
            Date d2 = df.parse(nowtime);
            long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
            // Example: a gap of 90,060,000 ms gives 1 day, 1 hour and 1 minute.
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            // Only the largest nonzero unit is reported, so that example returns "1天前"; a gap
            // under a minute, or a future creation time giving negative values, returns "现在".
            if (days > 0) {
                return days + "天前";
            } else if (hours > 0) {
                return hours + "小时前";
            } else if (minutes > 0) {
                return minutes + "分前";
            } else {
                return "现在";
            }

        } catch (Exception e) {
        }
        // Parse failures are swallowed and yield an empty string.
        return "";
    }

    public static String getUserCreateTime1(String createTime) {

        createTime = String.format("%010d", Long.parseLong(createTime));
        String datetime = "";
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy/MM-dd HH:mm:ss");
        datetime = sdf.format(d);
        String nowtime = DateUtils.formatData("yyyy/MM-dd HH:mm:ss", Integer.parseInt(createTime));
        DateFormat df = new SimpleDateFormat("yyyy/MM-dd HH:mm");
        try {
            Date d1 = df.parse(datetime);
            Date d2 = df.parse(nowtime);
            // The gap here is creation time minus now, so only future times give positive days: 2
            // days 5 hours ahead returns "3", while anything under a full day ahead, or in the
            // past, returns "0".
            long diff = d2.getTime() - d1.getTime();// 这样得到的差值是毫秒级别
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            if (days > 0) {
                return  ""+(days+1);
            }
            return "0";
        } catch (Exception e) {
        }
        return "";
    }
    public static String getUserCreateTime3(String createTime) {

        createTime = String.format("%010d", Long.parseLong(createTime));
        String datetime = "";
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy/MM-dd HH:mm:ss");
        datetime = sdf.format(d);
        String nowtime = DateUtils.formatData("yyyy/MM-dd HH:mm:ss", Integer.parseInt(createTime));
        DateFormat df = new SimpleDateFormat("yyyy/MM-dd HH:mm");
        try {
            Date d1 = df.parse(datetime);
            Date d2 = df.parse(nowtime);
            // The gap runs the same future-facing way, but only the hours left after whole days
            // are reported: 1 day 3 hours ahead returns "3", and under an hour returns "0".
            long diff = d2.getTime() - d1.getTime();// 这样得到的差值是毫秒级别
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            if (hours > 0) {
                return  ""+hours;
            }
            return "0";
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 时间戳装换为 指定格式
     *
     * @param time
     * @return
     */
    public static String getDateToString(long time, String format) {
        // time is in milliseconds here, unlike formatData, which takes seconds.
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(d);
    }

    /**
     * 格式化时间戳
     */
    public static String formatData(String dateFormat, long timestamp) {
        // Zero means no timestamp and yields an empty string rather than the epoch date; other
        // values are scaled from seconds to milliseconds.
        if (timestamp == 0) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Date date = new Date(timestamp * 1000);
            return sdf.format(date);
        }
    }

    public static String getTime(String user_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date d;
        String times = null;
        try {
            // Input must match yyyy/MM/dd HH:mm; the first ten digits of the millisecond value are
            // taken as seconds, and on a parse failure null is returned.
            d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            times = str.substring(0, 10);
        } catch (ParseException e) {
            e.getStackTrace();
        }
        return times;
    }

}
