/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings and epoch milliseconds, and builds the year,
 * month and day string lists for a birthday picker. The day list depends on the chosen year and
 * month.
 */
package com.rallerel.mglive.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：时间串与毫秒互转、生日选择器的年/月/日数据
 */
public class DateUtil {
    /** 生日选择器的最早年份 */
    public static final int MIN_YEAR = 1900;

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** 毫秒转 "yyyy-MM-dd HH:mm:ss" */
    public static String long2Date(long time) {
        // Each call gets a new formatter, so callers on different threads never share one
        // SimpleDateFormat, which keeps parse state.
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date(time));
    }

    /** "yyyy-MM-dd HH:mm:ss" 转毫秒，无法解析为 0 */
    public static long date2long(String date) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd"(如 "1990-3-5")转 Calendar */
    public static Calendar date2Calendar(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        // A string this pattern cannot read throws ParseException to the caller instead of
        // returning a default.
        calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date));
        return calendar;
    }

    /** MIN_YEAR 到今年 */
    public static ArrayList<String> getYears() {
        ArrayList<String> years = new ArrayList<>();
        int now = Calendar.getInstance().get(Calendar.YEAR);
        // The current year is included, so the list has (now - 1900 + 1) entries in ascending
        // order.
        for (int y = MIN_YEAR; y <= now; y++) {
            years.add(String.valueOf(y));
        }
        return years;
    }

    /** "1" 到 "12" */
    public static ArrayList<String> getMonths() {
        ArrayList<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            months.add(String.valueOf(m));
        }
        return months;
    }

    /** 某年某月(1~12)的每一天 */
    public static ArrayList<String> getDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time of day and any leftover fields, so only year, month and day 1 are
        // set. Calendar months are zero-based, hence month - 1.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // A leap-year February yields 29 entries and April yields 30.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<String> days = new ArrayList<>();
        for (int d = 1; d <= max; d++) {
            days.add(String.valueOf(d));
        }
        return days;
    }
}
