/*
 * Parses loosely formatted schedule date-times by trying patterns from longest to shortest, then
 * formats the result for titles, edit fields and time labels. It also produces strings for the
 * current or next whole hour. Every method builds a new SimpleDateFormat per call, so no formatter
 * instance is shared between threads. All parsing and formatting use the default time zone.
 */
package com.albelio.assistant.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日程用的日期时间转换。输入的日期时间形如 "yyyy-MM-dd HH:mm:ss"，各段可以不补零，也可以只有日期。
 */
public class CalendarUtil {

    /**
     * Order matters because the first pattern that parses wins. A date-only value fails the two
     * patterns that expect a time and is parsed by the third.
     */
    private static final String[] PARSE_PATTERNS = {"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d"};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; Sunday is 1 there, so it maps to index 0.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** 解析日期时间，无法解析时返回 null */
    public static Date convertStringToDate(String dateTime) {
        // Null and empty input return null before any pattern is tried.
        if (StringUtils.isEmpty(dateTime)) {
            return null;
        }
        for (String pattern : PARSE_PATTERNS) {
            try {
                // parse(String) reads from the start and ignores trailing text, which is why the
                // longest pattern goes first: if the date-only pattern came first, a full
                // date-time would parse but lose its time. The default lenient parsing lets
                // out-of-range fields roll over instead of failing.
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateTime.trim());
            } catch (ParseException ignored) {
            }
        }
        // Reached only when all three patterns threw ParseException.
        return null;
    }

    /** 解析为 Calendar，无法解析时返回 null */
    public static Calendar convertStringToCalendar(String dateTime) {
        Date date = convertStringToDate(dateTime);
        if (date == null) {
            return null;
        }
        // Calendar.getInstance uses the default zone and locale, and setTime then replaces its
        // instant with the parsed one.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 日期部分的显示：forTitle 为 true 时是标题用的 "M月d日 星期X"，
     * 否则是 "yyyy年MM月dd日"（日程编辑界面再把年月日换回 "-"）
     */
    public static String getShortDate(String dateTime, boolean forTitle) {
        Date date = convertStringToDate(dateTime);
        if (date == null) {
            return "";
        }
        if (forTitle) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // For month 3, day 5 falling on a Tuesday (DAY_OF_WEEK 3, index 2), this gives 3月5日
            // 星期二, with no zero padding.
            return new SimpleDateFormat("M月d日", Locale.CHINA).format(date) + " "
                    + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        }
        // This format pads month and day, so month 3, day 5 gives 03月05日 after the year.
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
    }

    /** 时间部分 "HH:mm"，没有或无法解析时为空 */
    public static String getShortTime(String dateTime) {
        Date date = convertStringToDate(dateTime);
        if (date == null) {
            return "";
        }
        // A date-only input parses to midnight, so it yields 00:00; only unparseable or empty
        // input gives the empty string.
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /** 按格式取当前时间 */
    public static String getNowTime(String pattern) {
        // The pattern comes from the caller, and an invalid one makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** 当前整点：isDate 为 true 取日期 "yyyy年MM月dd日"，否则取时间 "HH:00" */
    public static String getNowHourTime(boolean isDate) {
        return formatHour(0, isDate);
    }

    /** 下一个整点，格式同 getNowHourTime */
    public static String getNextHourTime(boolean isDate) {
        return formatHour(1, isDate);
    }

    /**
     * Adds whole hours to now without clearing minutes; the HH:00 pattern prints a literal 00, so
     * at 14:37 the current hour is 14:00 and the next is 15:00. At 23:xx the added hour rolls into
     * the next day, so the date form of the next hour differs from the current one.
     */
    private static String formatHour(int addHours, boolean isDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, addHours);
        return new SimpleDateFormat(isDate ? "yyyy年MM月dd日" : "HH:00", Locale.CHINA).format(calendar.getTime());
    }
}
