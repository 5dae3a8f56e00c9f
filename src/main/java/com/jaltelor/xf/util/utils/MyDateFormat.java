/*
 * Supplies date and time formats and a few date-to-text conversions. Each getter returns a new
 * SimpleDateFormat in the default locale and time zone. Callers therefore own their instance and
 * never share one mutable formatter across threads. MyConfig.setLoginCount uses getDateFormat to
 * build its per-day preference key.
 */
package com.jaltelor.xf.util.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDateFormat {


    public static SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }


    public static SimpleDateFormat getDateTimeFormat2() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    }

    public static SimpleDateFormat getDateTimeFormat3() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm");
    }

    public static SimpleDateFormat getDateTimeFormatNoSecond() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    public static SimpleDateFormat getDateTimeFormatCW() {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    }

    // 2014年10月16日
    public static SimpleDateFormat getDateTimeFormatCWYMD() {
        return new SimpleDateFormat("yyyy年MM月dd日");
    }


    /**
     * Always gives ten characters. MyConfig.setLoginCount uses it as a preference key, so changing
     * the pattern would reset every stored daily login count.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static SimpleDateFormat getDateFormatMD() {
        return new SimpleDateFormat("M-d");
    }

    // 10月12日
    public static SimpleDateFormat getDateFormatMDC() {
        return new SimpleDateFormat("M月d日");
    }

    public static SimpleDateFormat getDateFormatYM() {
        return new SimpleDateFormat("yyyy-MM");
    }

    /**
     * Despite the name, this is the same hour:minute pattern as getDateFormatHHmm.
     */
    public static SimpleDateFormat getDateFormatMD5() {
        return new SimpleDateFormat("HH:mm");
    }

    public static SimpleDateFormat getDateFormatD() {
        return new SimpleDateFormat("d");
    }

    public static SimpleDateFormat getDateFormatMD3() {
        return new SimpleDateFormat("MM-dd");
    }

    public static SimpleDateFormat getDateFormatMD4() {
        return new SimpleDateFormat("MM-dd HH:mm");
    }

    /**
     * Same pattern as getDateFormatMD4, month-day plus hour:minute, not hour:minute alone.
     */
    public static SimpleDateFormat getDateFormatHM() {
        return new SimpleDateFormat("MM-dd HH:mm");
    }

    public static SimpleDateFormat getDateFormatMD2() {
        return new SimpleDateFormat("MM.dd");
    }

    public static SimpleDateFormat getDateFormat2() {
        return new SimpleDateFormat("yyyy/MM/dd");
    }

    // 2018/1/8
    public static SimpleDateFormat getDateFormatYYYYMD() {
        return new SimpleDateFormat("yyyy/M/d");
    }

    public static SimpleDateFormat getDateFormatHHmm() {
        return new SimpleDateFormat("HH:mm");
    }

    public static SimpleDateFormat getDateFormatHHmmss() {
        return new SimpleDateFormat("HH:mm:ss");
    }

    public static String getDateText(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so the fifth day
        // prints "5日", unlike getDateTimeFormatCWYMD.
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /**
     * 将时间转换为时间戳
     */
    public static long dateToStamp(Date date) {
        return date.getTime();
    }

    public static String getCurrentDetailTime() {
        // Produces a 17-digit local timestamp down to milliseconds. Two calls within the same
        // millisecond return the same string.
        SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return mySimpleDateFormat.format(new Date());
    }
}
