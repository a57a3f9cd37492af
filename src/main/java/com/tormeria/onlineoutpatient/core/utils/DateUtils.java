/*
 * Formats, parses and shifts java.util.Date values using two shared patterns, yyyy-MM-dd and
 * yyyy-MM-dd HH:mm:ss. Formatting helpers route through dateToString, parsing goes through
 * strToDate, and arithmetic goes through the private add, which uses a Calendar in the default
 * time zone. Each call builds its own SimpleDateFormat, so no formatter instance is shared between
 * threads.
 */
package com.tormeria.onlineoutpatient.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtils {

    public static final String SIMPLE_PATTERN = "yyyy-MM-dd";
    public static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    public static String dateToString(Date date, String pattern) {
        // A null date gives null rather than throwing; the pattern must be a valid
        // SimpleDateFormat pattern.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String dateToSimpleString(Date date) {
        return dateToString(date, SIMPLE_PATTERN);
    }

    public static String dateToFullString(Date date) {
        return dateToString(date, FULL_PATTERN);
    }

    public static String getCurrentDateSimpleToString() {
        return dateToSimpleString(new Date());
    }

    public static String getCurrentDateToString() {
        return dateToFullString(new Date());
    }

    /** 当前时分，格式 HH:mm */
    public static String getHourAndSecond() {
        return dateToString(new Date(), "HH:mm");
    }

    /** yyyy-MM-dd 字符串的下一天 */
    public static String getNextDayToString(String date) {
        // Parses the string, adds one calendar day and formats the result back, so the last day of
        // a month becomes the first day of the next. Unparseable input throws
        // IllegalArgumentException from stringToDate.
        return dateToSimpleString(getDateAfter(stringToDate(date, SIMPLE_PATTERN), 1));
    }

    public static Date strToDate(String str, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Parsing is strict, so day 30 of February or month 13 is rejected with ParseException
        // instead of being rolled forward. parse reads from the start of the text and ignores
        // anything left over, so a full timestamp parsed with the short pattern yields midnight of
        // that day.
        format.setLenient(false);
        return format.parse(str);
    }

    public static Date parseDate(String str, String pattern) throws ParseException {
        return strToDate(str, pattern);
    }

    /** 解析失败抛 IllegalArgumentException */
    public static Date stringToDate(String str, String pattern) {
        try {
            return strToDate(str, pattern);
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误: " + str, e);
        }
    }

    public static Date stringToFullDate(String str) {
        return stringToDate(str, FULL_PATTERN);
    }

    public static Date getDateAfter(Date date, int days) {
        // A negative number of days moves backwards; Calendar carries the change over month and
        // year boundaries.
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date dateAddHours(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date dateAddMinutes(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    /** end - start 的秒数 */
    public static int secondsBetween(Date start, Date end) {
        // The millisecond difference divided by 1000 truncates toward zero, so 1999 ms gives 1 and
        // -1999 ms gives -1. The result is negative when end comes before start.
        return (int) ((end.getTime() - start.getTime()) / 1000);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
