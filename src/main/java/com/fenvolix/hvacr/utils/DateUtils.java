/*
 * Static helpers that convert between epoch values, Date objects and pattern-formatted strings,
 * and turn second or minute counts into readable durations using the hour, minute, day and second
 * string resources. Units differ by method: timeStampToStr, getTime and the long-based formatDate
 * overloads take seconds, while getDate, formatDate1 and convertTimeToFormat take milliseconds,
 * and the parse helpers return seconds. Parsing through stringToDate(time, format) fixes the zone
 * to GMT+8, while most formatting uses the device default zone, so a parse-then-format round trip
 * can shift the clock time. Zone IDs containing "UTC" are rewritten to "GMT" before lookup. The
 * file also splits and compares "HH:mm" range strings and reformats times depending on a stored
 * language preference.
 */
package com.fenvolix.hvacr.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priteren.core.util.PreferenceUtils;
import com.fenvolix.hvacr.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * All members are static and the only fields are constants, so methods have no call-order
 * requirement; each method builds its own SimpleDateFormat, so no formatter is shared between
 * calls or threads.
 */
public class DateUtils {
    private final static String TAG = "DateUtils";
    /**
     * Patterns for SimpleDateFormat; "HH" is the 0-23 hour and "yyyy" the calendar year, so these
     * give 24-hour output.
     */
    public final static String PATTEN_FORMAT_HHMMSS = "HH:mm:ss";
    public final static String PATTEN_FORMAT_YYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
    public final static String PATTEN_FORMAT_YYMMDDHHMMSS2 = "yyyyMMddHHmmss";
    public final static String PATTEN_FORMAT_YYMMDDHHMMSS_NEW = "yyyy-MM-dd HH-mm-ss";
    public final static String PATTEN_FORMAT_YYMMDDHHMMSS_NEW_FILE = "yyyy-MM-dd-HH-mm-ss";
    /**
     * "EE" inserts the abbreviated weekday name, whose text depends on the locale of the formatter
     * used.
     */
    public final static String PATTEN_FORMAT_YYMMEEDDHHMMSS = "yyyy-MM-EE-dd HH:mm:ss";
    public final static String PATTEN_FORMAT_YYMMDDHHMM = "yyyy-MM-dd HH:mm";
    public final static String PATTEN_FORMAT_YYMMDDHH = "yyyy-MM-dd HH";
    public final static String PATTEN_FORMAT_MMDDHHMM = "MM-dd HH:mm";
    public final static String PATTEN_FORMAT_YYMMDD = "yyyy-MM-dd";
    public final static String PATTEN_FORMAT_YYMM = "yyyy-MM";
    public final static String PATTEN_FORMAT_YY = "yyyy";
    public final static String PATTEN_FORMAT_MMDDYY = "MM-dd-yyyy";

    public final static String PATTEN_FORMAT_MMDDYYHHMMSS = "MM-dd-yyyy HH:mm:ss";

    /**
     * Selectors for calculateDifference(..., type); any value other than Minute, Hour or Day,
     * including Second, picks the seconds component.
     */
    public final static int Second = 0;

    public final static int Minute = 1;

    public final static int Hour = 2;

    public final static int Day = 3;

    /**
     * 获取UNIX时间戳
     *
     * @return 当前时间的UNIX时间戳
     */
    public static long getUnixStamp() {
        // Integer division drops the milliseconds, so 1,700,000,999 ms becomes 1,700,000 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 获得昨天日期
     */
    public static String getYesterdayDate(String format) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so on the first of a month this
        // yields the last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat simpleDateFormat = getLocaleSDF(format);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat simpleDateFormat = getLocaleSDF(PATTEN_FORMAT_YYMMDDHHMMSS);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * 获得上个月日期
     */
    public static String getLastMonthDate(String format) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day to the target month's length, so the 31st of a month whose
        // predecessor has 30 days gives the 30th.
        calendar.add(Calendar.MONTH, -1);
        SimpleDateFormat simpleDateFormat = getLocaleSDF(format);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getTodayDate(String format) {
        SimpleDateFormat simpleDateFormat = getLocaleSDF(format);
        // Formats the current instant in the device default zone and locale.
        return simpleDateFormat.format(new java.util.Date());
    }

    public static String getNowDateByTimezone(String format, String timezoneString) {
        // TimeZone.getTimeZone accepts custom IDs like "GMT+8" but not "UTC+8", so the prefix is
        // rewritten first; "UTC+8" becomes "GMT+8".
        if (timezoneString.contains("UTC")) {
            timezoneString = timezoneString.replace("UTC", "GMT");
        }
        // This formatter uses the default locale, unlike getLocaleSDF, so weekday or month names
        // follow the device setting without the English fallback.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezoneString));
        return simpleDateFormat.format(new java.util.Date());
    }

    /**
     * 时间戳转换成字符窜
     *
     * @param longTimeStamp 单位是秒
     */
    public static String timeStampToStr(long longTimeStamp) {
        SimpleDateFormat simpleDateFormat = getLocaleSDF(PATTEN_FORMAT_YYMMDDHHMMSS);
        // The input is seconds; multiplying by 1000L in long arithmetic gives the milliseconds the
        // formatter expects.
        return simpleDateFormat.format(longTimeStamp * 1000L);
    }

    /**
     * 取时间戳对应的时分秒部分
     *
     * @param ms 单位是秒
     */
    public static String getTime(long ms) {
        SimpleDateFormat simpleDateFormat = getLocaleSDF(PATTEN_FORMAT_YYMMDDHHMMSS);
        // The timestamp is formatted as a full date-time and the part after the space is returned,
        // so 3,661 s past the epoch in a GMT zone gives "01:01:01".
        String timeStr = simpleDateFormat.format(ms * 1000);
        String[] temp = timeStr.split("\\s");
        if (temp.length > 1) {
            return temp[1];
        }
        // Reached only when the formatted text has no whitespace to split on.
        return null;
    }

    public static String convertTimeToFormat(long time) {
        // time is milliseconds while getUnixStamp is seconds, so time is divided by 1000 before
        // subtracting; curTime is elapsed seconds.
        long curTime = getUnixStamp() - time / 1000;
        // Buckets use fixed 60 s minutes, 3600 s hours, 30-day months and 360-day years with
        // truncating division; 7,500 s elapsed gives 7500/3600 = 2, so "2小时前".
        if (curTime < 60 && curTime >= 0) {
            return "刚刚";
        } else if (curTime >= 60 && curTime < 3600) {
            return curTime / 60 + "分钟前";
        } else if (curTime >= 3600 && curTime < 3600 * 24) {
            return curTime / 3600 + "小时前";
        } else if (curTime >= 3600 * 24 && curTime < 3600 * 24 * 30) {
            return curTime / 3600 / 24 + "天前";
        } else if (curTime >= 3600 * 24 * 30 && curTime < 3600 * 24 * 30 * 12) {
            return curTime / 3600 / 24 / 30 + "个月前";
        } else if (curTime >= 3600 * 24 * 30 * 12) {
            return curTime / 3600 / 24 / 30 / 12 + "年前";
        } else {
            // A negative elapsed value, meaning a timestamp in the future, also lands here and
            // reads as "刚刚".
            return "刚刚";
        }
    }

    public static String timeStampToFormat(long timeFrom) {
        // Both values are seconds; the difference is truncated to whole minutes, so 179 s gives
        // "2" and a future timestamp gives a negative number.
        return (getUnixStamp() - timeFrom) / 60 + "";
    }

    public static SimpleDateFormat getLocaleSDF(String format) {
        Locale locale = Locale.getDefault();
        // Guards against a missing default locale by falling back to English so the formatter
        // always has a locale.
        if (locale == null) {
            locale = Locale.ENGLISH;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
        return simpleDateFormat;
    }

    public static String getDate(String format, long timeUTC) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // Zero is treated as "no time" and yields an empty string; unlike formatDate(long),
        // timeUTC here is milliseconds.
        if (timeUTC == 0) {
            return "";
        }
        return simpleDateFormat.format(new java.util.Date(timeUTC));
    }

    public static String formatDate() {
        // Passes the current time in seconds, so the shared zero check and the ×1000 in
        // formatDate(long, String) apply.
        return formatDate(new java.util.Date().getTime() / 1000);
    }

    /**
     * @param timeUTC 单位是秒
     */
    public static String formatDate(long timeUTC) {
        return formatDate(timeUTC, PATTEN_FORMAT_YYMMDDHHMMSS);
    }

    /**
     * timeUTC is seconds; output uses the device default zone and locale, and 0 returns "" before
     * formatting.
     */
    public static String formatDate(long timeUTC, String reg) {
        SimpleDateFormat simpleDateFormat = getLocaleSDF(reg);
        if (timeUTC == 0) {
            return "";
        }
        return simpleDateFormat.format(timeUTC * 1000L);
    }

    public static String formatDate(long timeUTC, String reg, String timezoneString) {
        if (timezoneString.contains("UTC")) {
            timezoneString = timezoneString.replace("UTC", "GMT");
        }
        SimpleDateFormat simpleDateFormat = getLocaleSDF(reg);
        // An ID TimeZone cannot resolve yields GMT rather than an error, so a misspelled zone
        // silently formats in GMT.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezoneString));
        if (timeUTC == 0) {
            return "";
        }
        return simpleDateFormat.format(timeUTC * 1000L);
    }

    /**
     * @param timeUTC 单位是毫秒
     */
    public static String formatDate1(long timeUTC, String reg) {
        SimpleDateFormat simpleDateFormat = getLocaleSDF(reg);
        // timeUTC here is milliseconds and output is always in GMT+8 regardless of the device
        // zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        if (timeUTC == 0) {
            return "";
        }
        return simpleDateFormat.format(timeUTC);
    }

    public static String getCurrentTimeGMT(float hours, String format) {
        // The shifted epoch value from getCurrentTimeGMTLong is formatted in the default zone,
        // which makes the printed wall clock match the requested GMT offset.
        long time = getCurrentTimeGMTLong(hours);
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String dateStr = sdf.format(date);
        return dateStr;
    }

    public static String getCurrentTimeGMT1(float hours, String format) {
        long time = Calendar.getInstance().getTimeInMillis();
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // The zone is built directly from the offset in milliseconds; hours = 5.5 gives (int)(5.5
        // × 3,600,000) = 19,800,000.
        sdf.setTimeZone(new SimpleTimeZone((int) (hours * 3600 * 1000), "GMT"));
        String dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * @param hours 相对GMT的时区偏移，单位是小时
     */
    public static long getCurrentTimeGMTLong(float hours) {
        // Subtracts the default zone's raw offset and adds the requested one, so formatting the
        // result in the default zone shows the target zone's clock; with a GMT+8 device and hours
        // = 2 the instant moves back 6 hours. Daylight saving is not included because getRawOffset
        // excludes it.
        long time = Calendar.getInstance().getTimeInMillis() - TimeZone.getDefault().getRawOffset() + (long) (hours * 3600 * 1000);
        return time;
    }

    /**
     * 字符转换时间戳
     *
     * @throws ParseException
     */
    public static long stringToLong(String time, String format) throws ParseException {
        // Parses the text as GMT+8 time through stringToDate and returns epoch seconds.
        Date date = stringToDate(time, format);
        if (date == null) {
            return 0;
        } else {
            return dateToLong(date);
        }
    }

    public static long stringToLongLocal(String time, String format) throws ParseException {
        // Parses in the device default zone, unlike stringToLong(time, format), which fixes GMT+8.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = simpleDateFormat.parse(time);
        if (date == null) {
            return 0;
        } else {
            return dateToLong(date);
        }
    }

    public static long stringToLong(String time, String format, String timezoneString) throws ParseException {
        // An empty or null zone falls back to device-local parsing instead of the GMT+8 default of
        // the two-argument overload.
        if (TextUtils.isEmpty(timezoneString)) {
            return stringToLongLocal(time, format);
        }
        Date date = stringToDate(time, format, timezoneString);
        if (date == null) {
            return 0;
        } else {
            return dateToLong(date);
        }
    }

    /**
     * 字符转时间
     *
     * @throws ParseException
     */
    public static Date stringToDate(String time, String format) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // The zone is fixed to GMT+8, so "yyyy-MM-dd HH:mm:ss" text is read as that zone's wall
        // clock whatever the device zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date = dateFormat.parse(time);
        return date;
    }

    public static Date stringToDate(String time, String format, String timezoneString) throws ParseException {

        if (timezoneString.contains("UTC")) {
            timezoneString = timezoneString.replace("UTC", "GMT");
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // Same parse as the two-argument overload but in the caller's zone after the UTC-to-GMT
        // rewrite; a malformed string throws ParseException to the caller.
        dateFormat.setTimeZone(TimeZone.getTimeZone(timezoneString));
        Date date = dateFormat.parse(time);
        return date;
    }

    /**
     * 时间转时间戳
     *
     * @return 单位是秒
     */
    public static long dateToLong(Date date) {
        // Truncates milliseconds to whole epoch seconds.
        return date.getTime() / 1000;
    }

    public static String getTimeDifference(Context context, int time) {

        // Splits a second count into zero-padded hours, minutes and seconds, each followed by its
        // resource label; 3,725 s becomes 1 h, 2 min, 5 s, so "01<hour> 02<minute> 05<second>".
        // Hours are not capped, so 100 h prints "100", and negative input yields "00" in every
        // part.
        StringBuffer stringBuffer = new StringBuffer();
        int timeInvertal = time;
        int hours = timeInvertal / 3600;
        if (hours > 0) {
            if (hours < 10) {
                stringBuffer.append("0").append(hours).append(context.getString(R.string.hour)).append(" ");
            } else {
                stringBuffer.append(hours).append(context.getString(R.string.hour)).append(" ");
            }
            timeInvertal = timeInvertal - 3600 * hours;
        } else {
            stringBuffer.append("00").append(context.getString(R.string.hour)).append(" ");
        }

        int minute = timeInvertal / 60;
        if (minute > 0) {
            if (minute < 10) {
                stringBuffer.append("0").append(minute).append(context.getString(R.string.minute)).append(" ");
            } else {
                stringBuffer.append(minute).append(context.getString(R.string.minute)).append(" ");
            }
            timeInvertal = timeInvertal - 60 * minute;
        } else {
            stringBuffer.append("00").append(context.getString(R.string.minute)).append(" ");
        }

        int second = timeInvertal;
        if (second > 0) {
            if (second < 10) {
                stringBuffer.append("0").append(second).append(context.getString(R.string.second));
            } else {
                stringBuffer.append(second).append(context.getString(R.string.second));
            }
        } else {
            stringBuffer.append("00").append(context.getString(R.string.second));
        }
        return stringBuffer.toString();
    }

    public static String getTimeDifferenceNFC(Context context, int time) {

        // Same hours and minutes breakdown as getTimeDifference but leftover seconds are dropped,
        // so 3,725 s gives "01<hour> 02<minute>".
        StringBuffer stringBuffer = new StringBuffer();
        int timeInvertal = time;
        int hours = timeInvertal / 3600;
        if (hours > 0) {
            if (hours < 10) {
                stringBuffer.append("0").append(hours).append(context.getString(R.string.hour)).append(" ");
            } else {
                stringBuffer.append(hours).append(context.getString(R.string.hour)).append(" ");
            }
            timeInvertal = timeInvertal - 3600 * hours;
        } else {
            stringBuffer.append("00").append(context.getString(R.string.hour)).append(" ");
        }

        int minute = timeInvertal / 60;
        if (minute > 0) {
            if (minute < 10) {
                stringBuffer.append("0").append(minute).append(context.getString(R.string.minute));
            } else {
                stringBuffer.append(minute).append(context.getString(R.string.minute));
            }
        } else {
            stringBuffer.append("00").append(context.getString(R.string.minute));
        }

        return stringBuffer.toString();
    }

    public static String getDurationTimeDifference(Context context, int time) {
        StringBuffer stringBuffer = new StringBuffer();
        //天
        int timeInvertal = time;
        // Whole days are taken off first and only written when at least one; 90,061 s gives 1 day,
        // 1 h, 1 min, 1 s, so "01<day> 01<hour> 01<minute> 01<second>", while 3,661 s starts
        // directly with the hour part.
        int day = timeInvertal / (3600 * 24);

        if (day > 0) {
            if (day < 10) {
                stringBuffer.append("0").append(day).append(context.getString(R.string.day)).append(" ");
            } else {
                stringBuffer.append(day).append(context.getString(R.string.day)).append(" ");
            }
            timeInvertal = timeInvertal - 3600 * 24 * day;
        }

        int hours = timeInvertal / 3600;
        if (hours > 0) {
            if (hours < 10) {
                stringBuffer.append("0").append(hours).append(context.getString(R.string.hour)).append(" ");
            } else {
                stringBuffer.append(hours).append(context.getString(R.string.hour)).append(" ");
            }
            timeInvertal = timeInvertal - 3600 * hours;
        } else {
            stringBuffer.append("00").append(context.getString(R.string.hour)).append(" ");
        }

        int minute = timeInvertal / 60;
        if (minute > 0) {
            if (minute < 10) {
                stringBuffer.append("0").append(minute).append(context.getString(R.string.minute)).append(" ");
            } else {
                stringBuffer.append(minute).append(context.getString(R.string.minute)).append(" ");
            }
            timeInvertal = timeInvertal - 60 * minute;
        } else {
            stringBuffer.append("00").append(context.getString(R.string.minute)).append(" ");
        }

        int second = timeInvertal;
        if (second > 0) {
            if (second < 10) {
                stringBuffer.append("0").append(second).append(context.getString(R.string.second));
            } else {
                stringBuffer.append(second).append(context.getString(R.string.second));
            }
        } else {
            stringBuffer.append("00").append(context.getString(R.string.second));
        }
        return stringBuffer.toString();
    }

    public static String getDurationTimeDifference2(Context context, long time) {
        StringBuffer stringBuffer = new StringBuffer();
        //天
        long timeInvertal = time;
        // Long-based variant that always writes a day part, "00<day>" when under a day, and stops
        // at minutes; 90,061 s gives "01<day> 01<hour> 01<minute>".
        long day = timeInvertal / (3600 * 24);

        if (day > 0) {
            if (day < 10) {
                stringBuffer.append("0").append(day).append(context.getString(R.string.day)).append(" ");
            } else {
                stringBuffer.append(day).append(context.getString(R.string.day)).append(" ");
            }
            timeInvertal = timeInvertal - 3600 * 24 * day;
        } else if (day == 0) {
            stringBuffer.append("00").append(context.getString(R.string.day)).append(" ");
        }

        long hours = timeInvertal / 3600;
        if (hours > 0) {
            if (hours < 10) {
                stringBuffer.append("0").append(hours).append(context.getString(R.string.hour)).append(" ");
            } else {
                stringBuffer.append(hours).append(context.getString(R.string.hour)).append(" ");
            }
            timeInvertal = timeInvertal - 3600 * hours;
        } else {
            stringBuffer.append("00").append(context.getString(R.string.hour)).append(" ");
        }

        long minute = timeInvertal / 60;
        if (minute > 0) {
            if (minute < 10) {
                stringBuffer.append("0").append(minute).append(context.getString(R.string.minute));
            } else {
                stringBuffer.append(minute).append(context.getString(R.string.minute));
            }
        } else {
            stringBuffer.append("00").append(context.getString(R.string.minute));
        }
        return stringBuffer.toString();
    }

    /**
     * Renders seconds as "HH:MM" with no labels, dropping seconds; 3,725 s gives "01:02" and
     * 360,000 s gives "100:00".
     */
    public static String getDurationTimeDifference(long timeInvertal) {

        StringBuffer stringBuffer = new StringBuffer();

        long hours = timeInvertal / 3600;
        if (hours > 0) {
            if (hours < 10) {
                stringBuffer.append("0").append(hours).append(":");
            } else {
                stringBuffer.append(hours).append(":");
            }
            timeInvertal = timeInvertal - 3600 * hours;
        } else {
            stringBuffer.append("00").append(":");
        }

        long minute = timeInvertal / 60;
        if (minute > 0) {
            if (minute < 10) {
                stringBuffer.append("0").append(minute);
            } else {
                stringBuffer.append(minute);
            }
        } else {
            stringBuffer.append("00");
        }
        return stringBuffer.toString();
    }


    public static String getConfigDurationTimeDifference(Context context, long time) {

        StringBuffer stringBuffer = new StringBuffer();
        long timeInvertal = time;
        // Days are written only when positive and then the remaining whole hours with no trailing
        // space; minutes and seconds are discarded, so 93,600 s gives "01<day> 02<hour>".
        long day = timeInvertal / (3600 * 24);

        if (day > 0) {
            if (day < 10) {
                stringBuffer.append("0").append(day).append(context.getString(R.string.day)).append(" ");
            } else {
                stringBuffer.append(day).append(context.getString(R.string.day)).append(" ");
            }
            timeInvertal = timeInvertal - 3600 * 24 * day;
        }
        long hours = timeInvertal / 3600;
        if (hours > 0) {
            if (hours < 10) {
                stringBuffer.append("0").append(hours).append(context.getString(R.string.hour));
            } else {
                stringBuffer.append(hours).append(context.getString(R.string.hour));
            }
        } else {
            stringBuffer.append("00").append(context.getString(R.string.hour));
        }

        return stringBuffer.toString();
    }

    /**
     * 分钟转时间，小时保留一位小数
     *
     * @param time 单位是分钟
     */
    public static String getTimeDifferenceMinute(Context context, int time) {

        StringBuffer stringBuffer = new StringBuffer();
        int timeInvertal = time;
        // Input is minutes; above 1440 the value is split into whole days plus hours rounded
        // half-up to one decimal, written with no space between; 1,530 min gives 1 day and 90 min,
        // so "1<day>1.5<hour>", and 2,880 min gives "2<day>0<hour>".
        if (timeInvertal > 1440) {
            int day = timeInvertal / 1440;
            stringBuffer.append(day).append(context.getString(R.string.day));
            timeInvertal = timeInvertal % 1440;
            if (timeInvertal > 0) {
                stringBuffer.append(
                        BigDecimal.valueOf(timeInvertal / 60d)
                                .setScale(1, BigDecimal.ROUND_HALF_UP)
                                .toString()).append(context.getString(R.string.hour));
            } else {
                stringBuffer.append("0").append(context.getString(R.string.hour));
            }
            return stringBuffer.toString();
        } else {
            // 1,440 minutes or fewer become hours with one decimal, so 1,440 gives "24.0<hour>"
            // and 50 gives 0.8333 rounded to "0.8<hour>".
            return BigDecimal.valueOf(time / 60d)
                    .setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toString() + context.getString(R.string.hour);
        }
    }

    /**
     * 取给定月份之前一个月的最后一天
     *
     * @param month Calendar的月份，从0开始
     */
    public static String getSupportEndDayofMonth(int year, int month, String format) {
        // Starts from the current time so milliseconds carry over; year and 0-based month are set
        // and the day is forced to 1 before stepping back.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        // Stepping back one day from the 1st lands on the last day of the previous month at
        // 23:59:59, handling 28-to-31-day months and year rollover; month 0 gives the last day of
        // December of the year before.
        cal.add(Calendar.DATE, -1);

        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        cal.set(Calendar.DATE, 1);// 设为第一天
        Date date1 = cal.getTime();

        return sdf.format(date);
    }

    /**
     * 计算两个Date之间差几天
     */
    public static int daysBetween(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        long time1 = cal1.getTimeInMillis();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        long time2 = cal2.getTimeInMillis();
        // Whole days from date1 to date2; the millisecond difference is divided by 86,400,000 and
        // truncated toward zero, so 47 hours gives 1 and a date2 before date1 gives a negative
        // count.
        long daysBetween = (time2 - time1) / (1000 * 3600 * 24);
        // Converting through a string makes a day count outside the int range throw
        // NumberFormatException rather than wrap.
        return Integer.parseInt(String.valueOf(daysBetween));
    }

    /**
     * 计算两个日期字符串(yyyy-MM-dd)之间差几天
     *
     * @throws ParseException
     */
    public static int daysBetween(String date1, String date2) throws ParseException {

        // Both strings must match "yyyy-MM-dd" and are read in the default zone at midnight; a
        // parse failure throws ParseException.
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(myFormatter.parse(date1));
        long time1 = cal1.getTimeInMillis();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(myFormatter.parse(date2));
        long time2 = cal2.getTimeInMillis();
        long daysBetween = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(daysBetween));
    }

    public static int daysBetween(Date date1, String date2) throws ParseException {

        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        long time1 = cal1.getTimeInMillis();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(myFormatter.parse(date2));
        long time2 = cal2.getTimeInMillis();
        // Here the order is reversed, date1 minus date2, so a date1 after date2 gives a positive
        // count.
        long daysBetween = (time1 - time2) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(daysBetween));
    }

    public static int daysBetween(String date1, String date2, String format) throws ParseException {

        // Same day count as the yyyy-MM-dd overload but with a caller-supplied pattern, so both
        // inputs must share that pattern.
        SimpleDateFormat myFormatter = new SimpleDateFormat(format);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(myFormatter.parse(date1));
        long time1 = cal1.getTimeInMillis();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(myFormatter.parse(date2));
        long time2 = cal2.getTimeInMillis();
        long daysBetween = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(daysBetween));
    }


    /**
     * 计算两个时间差，按type返回天、小时、分钟或秒的部分
     *
     * @param type Minute、Hour、Day，其他值返回秒
     */
    public static long calculateDifference(long date1, long date2, int type) {
        // Inputs are epoch milliseconds wrapped as Dates before the component split.
        return calculateDifference(new Date(date1), new Date(date2), type);
    }

    public static long calculateDifference(Date date1, Date date2, int type) {

        // Returns one component of the difference, not a total; for a 90-minute gap, type Minute
        // gives 30 and type Hour gives 1.
        long[] times = DateUtils.calculateDifference(date1, date2);
        long reTime = 1;
        if (type == Minute) {
            reTime = times[2];
        } else if (type == Hour) {
            reTime = times[1];
        } else if (type == Day) {
            reTime = times[0];
        } else {
            reTime = times[3];
        }
        return reTime;
    }

    /**
     * 计算两个时间差
     *
     * @return {天, 小时, 分钟, 秒}
     */
    private static long[] calculateDifference(Date date1, Date date2) {
        // The difference is date2 minus date1, so a later date1 makes every component negative.
        return calculateDifference(date2.getTime() - date1.getTime());
    }

    /**
     * Splits a millisecond difference into days, hours, minutes and seconds by successive division
     * and remainder; 90,061,000 ms gives {1, 1, 1, 1}. Java's remainder keeps the sign, so
     * negative input gives all-negative components.
     */
    private static long[] calculateDifference(long different) {

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        // Logs the final remainder below one second, not the original difference, alongside the
        // computed components.
        Log.i(TAG, String.format(Locale.CHINA, "different: %d ms, %d days, %d hours, %d minutes, %d seconds", different, elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds));
        return new long[]{elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds};
    }


    /**
     * 计算某月的天数，不指定年份时2月按29天
     *
     * @param month 月份从1开始
     */
    public static int calculateDaysInMonth(int month) {
        // Year 0 falls into the year <= 0 branch, so February gives 29 when no year is known.
        return calculateDaysInMonth(0, month);
    }

    public static int calculateDaysInMonth(int year, int month) {

        // Months are compared as strings against these lists; any value outside 1-12, such as 0 or
        // 13, matches neither list and is treated as February.
        String[] l_days = {"1", "3", "5", "7", "8", "10", "12"};
        String[] s_days = {"4", "6", "9", "11"};

        List<String> days31 = Arrays.asList(l_days);
        List<String> days30 = Arrays.asList(s_days);

        if (days31.contains(String.valueOf(month))) {
            return 31;
        }
        if (days30.contains(String.valueOf(month))) {
            return 30;
        }
        // A missing or non-positive year returns the maximum February length.
        if (year <= 0) {
            return 29;
        }
        // Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400; a year
        // divisible by 100 but not 400 gets 28.
        if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
            return 29;
        }
        return 28;
    }

    /**
     * 月份/日期为1位则前面补零
     *
     * @return 如 1 -> 01
     */
    public static String fillZero(int date) {
        // Pads values 0-9 to two digits, so 7 gives "07" and 12 stays "12".
        return (date < 10 ? "0" : "") + date;
    }

    /**
     * 填充后的字符串转成普通字符串
     *
     * @return 如 01 -> 1
     */
    public static int trimZero(String date) {
        try {
            // Only one leading zero is stripped, which parseInt would ignore anyway; non-numeric
            // text is logged and returns 0, while null throws before the try can catch it.
            return Integer.parseInt(date.startsWith("0") ? date.substring(1) : date);
        } catch (NumberFormatException e) {
            Log.w(TAG, e);
        }
        return 0;
    }

    /**
     * 判断是否在同一天
     */
    public static boolean isSameDay(Date date) {
        if (date == null) throw new IllegalArgumentException("date is null");

        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Compares era, year and day-of-year against the current time in the default zone, so a
        // Date from the same day a year earlier does not match.
        return (now.get(Calendar.ERA) == cal.get(Calendar.ERA)
                && now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * 使用给定模式转换字符表示为日期实例
     *
     * @return 解析错误返回null
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // Uses Locale.PRC regardless of device locale and the default zone; a failed parse is
            // logged and returns null instead of throwing.
            return new SimpleDateFormat(pattern, Locale.PRC).parse(text);
        } catch (ParseException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    /**
     * 使用模式yyyy-MM-dd HH:mm:ss转换字符表示为日期实例
     *
     * @return 解析错误返回null
     */
    public static Date parseDate(String text) {
        return parseDate(text, PATTEN_FORMAT_YYMMDDHHMMSS);
    }

    /**
     * 使用给定模式转换日期为字符串
     */
    public static String formatDate(Date date, String pattern) {
        // Formats with Locale.PRC in the default zone, so weekday or month names come out in that
        // locale whatever the device setting.
        return new SimpleDateFormat(pattern, Locale.PRC).format(date);
    }

    /**
     * 使用给定模式转换当前日期为字符串
     */
    public static String formatDate(String pattern) {
        // Uses the current instant; Locale.CHINA only affects the calendar instance, while output
        // locale comes from the Date-based overload.
        return formatDate(Calendar.getInstance(Locale.CHINA).getTime(), pattern);
    }

    public static void main(String[] args) {
        try {
            // Standalone demo: prints the epoch seconds of a string parsed in GMT+00:00, then that
            // instant formatted in GMT+08:00.
            Date date = DateUtils.stringToDate("2000-00-00 00:00:00", DateUtils.PATTEN_FORMAT_YYMMDDHHMMSS, "GMT+00:00");
            long sqTime = DateUtils.dateToLong(date);
            System.out.println(sqTime);

            String timeArea = formatDate(sqTime, DateUtils.PATTEN_FORMAT_YYMMDDHHMMSS, "GMT+08:00");
            System.out.println(timeArea);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parameter order is endTime1, endTime2, startTime2, startTime1, so callers must pass ends
     * before starts. A segment whose start equals its end is treated as empty; the result has
     * zero, one or two "start - end" strings, with segment 1 first when both are present.
     */
    public static List<String> getFengList(String endTime1, String endTime2, String startTime2, String startTime1) {
        List<String> list = new ArrayList<>();
        if (startTime2.equals(endTime2) && startTime1.equals(endTime1)) {
            // 两段都为空，返回空列表
        } else if (startTime2.equals(endTime2)) {
            list.add(startTime1 + " - " + endTime1);
        } else if (startTime1.equals(endTime1)) {
            list.add(startTime2 + " - " + endTime2);
        } else {
            list.add(startTime1 + " - " + endTime1);
            list.add(startTime2 + " - " + endTime2);
        }
        return list;
    }

    public static List<Map<String, String>> getFengMap(String endTime1, String endTime2, String startTime2, String startTime1) {
        List<Map<String, String>> list = new ArrayList<>();
        // Same emptiness rules and order as getFengList, but each segment becomes a new map with
        // "startTime" and "endTime" keys.
        if (startTime2.equals(endTime2) && startTime1.equals(endTime1)) {
            // 两段都为空，返回空列表
        } else if (startTime2.equals(endTime2)) {
            Map<String, String> m1 = new HashMap<>();
            m1.put("startTime", startTime1);
            m1.put("endTime", endTime1);
            list.add(m1);
        } else if (startTime1.equals(endTime1)) {
            Map<String, String> m2 = new HashMap<>();
            m2.put("startTime", startTime2);
            m2.put("endTime", endTime2);
            list.add(m2);
        } else {
            Map<String, String> m1 = new HashMap<>();
            Map<String, String> m2 = new HashMap<>();
            m1.put("startTime", startTime1);
            m1.put("endTime", endTime1);
            list.add(m1);

            m2.put("startTime", startTime2);
            m2.put("endTime", endTime2);
            list.add(m2);
        }
        return list;
    }


    /**
     * 判断某个时间是否在固定的两个时间之间
     * @param targetTimeStamps 检测时间
     * @param endTimeStamps 修改结束时间
     * @param startTimeStamps 修改的开始时间
     * @param originTimeStamps 设定时间结束的时间
     */
    public static boolean checkDate(String targetTimeStamps, String endTimeStamps, String startTimeStamps, String originTimeStamps) {

        // Each "HH:mm" string becomes an integer by dropping colons, so "08:30" is 830 and
        // comparisons order times within a day.
        int newValue = getNewValue(targetTimeStamps);
        int newStartV = getNewValue(startTimeStamps);
        int newEndV = getNewValue(endTimeStamps);
        int originTimeValue = getNewValue(originTimeStamps);

        boolean isOk = false;
        // First branch: the target is after the new start; it passes if the new end reaches the
        // target, the origin end is past the target, the new range wraps past midnight (end <
        // start), or the origin end is at or before the new start. With target 1000, start 900,
        // end 1100, origin 1200, the end check passes.
        if ((newValue - newStartV) > 0) {
            if ((newEndV >= newValue) || (originTimeValue > newValue) || (newEndV < newStartV) || (originTimeValue <= newStartV)) {
                isOk = true;
            }
        } else if ((newEndV - originTimeValue) > 0) {
            if ((newValue >= newEndV) || (newStartV > newEndV) || (newValue < originTimeValue) || (newStartV <= originTimeValue)) {
                isOk = true;
            }
        } else if (((newEndV >= newValue) || (originTimeValue > newValue)) && (newEndV < newStartV || originTimeValue <= newStartV)) {
            isOk = true;
        }
        return isOk;
    }

    public static int getNewValue(String timeStr) {
        // "12:05:30" becomes 120530; empty text or any non-digit character other than ':' throws
        // NumberFormatException, and null throws NullPointerException.
        String replace = timeStr.replace(":", "");
        return Integer.parseInt(replace);
    }


    /**
     * 根据语言来转换时间格式
     */
    public static String getNewFormatTime(Context mContext, String time, String format) {
        // Reads the stored language choice with default -1; only the value 1 triggers
        // reformatting, and anything else returns the input unchanged.
        int languaSate = PreferenceUtils.getPrefInt(mContext, "pref_change_language", -1);
        String newTime = "";
        if (languaSate == 1) {
            try {
                // The text is parsed as GMT+8 but formatDate prints in the device default zone, so
                // on a device at GMT+0 the hour drops by 8.
                long stringToLong = DateUtils.stringToLong(time, DateUtils.PATTEN_FORMAT_YYMMDDHHMMSS);
                newTime = DateUtils.formatDate(stringToLong, format);
            } catch (ParseException e) {
                System.out.println(e.getMessage());
                // On a parse failure the message is printed and the original text is returned so
                // the caller still has something to show.
                newTime = time;
            }
        } else {
            newTime = time;
        }
        return newTime;
    }

    public static String getNewFormatTime( String time, String format, String newFormat) {
        String newTime = "";
        try {
            // Parses with the caller's pattern as GMT+8 time, then reformats in the device default
            // zone with newFormat; an unparseable input is returned as is.
            long stringToLong = DateUtils.stringToLong(time, format);
            newTime = DateUtils.formatDate(stringToLong, newFormat);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            newTime = time;
        }
        return newTime;
    }
}
