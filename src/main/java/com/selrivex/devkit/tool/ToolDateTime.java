package com.selrivex.devkit.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates are formatted in the device's time zone, except getZeroDateTime, which matches the
 * server's UTC message times.
 */
public class ToolDateTime {

    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static Date getNowDate() {
        return new Date();
    }

    /**
     * The date moved by the given number of days (negative for earlier).
     */
    public static Date getDateForWeek(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * "yyyy-MM-dd"
     */
    public static String formatDateTime(Date date) {
        return formatDateTime(date, FORMAT_DATE);
    }

    public static String formatDateTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getFormatDateTimes() {
        return formatDateTime(new Date(), FORMAT_DATE_TIME);
    }

    /**
     * The start of today as "yyyy-MM-dd 00:00:00", with today taken in UTC, the zone of the
     * server's message times (IMMsg.senddate), so the text compares with them in SQL.
     */
    public static String getZeroDateTime() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date()) + " 00:00:00";
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". Never null: text that doesn't parse gives
     * the epoch (1970), which sorts it last among newer dates.
     */
    public static Date parseDate(String text) {
        if (text != null) {
            for (String pattern : new String[]{FORMAT_DATE_TIME, FORMAT_DATE}) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
                } catch (ParseException ignored) {
                    // try the next pattern
                }
            }
        }
        return new Date(0);
    }
}
