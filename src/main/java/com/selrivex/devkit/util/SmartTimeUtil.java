/*
 * Turns a timestamp into a short relative label such as today, yesterday, the day before
 * yesterday, a weekday name, or "MM-dd", with an optional AM/PM time. getText measures the gap
 * from midnight today to the given time, and getSmartTime picks the label from that gap and from
 * calendar fields. Labels come from string resources through UIUtil.getString.
 */
package com.selrivex.devkit.util;

import com.selrivex.devkit.R;

import java.util.Calendar;

public class SmartTimeUtil {

    public static String getText(long timeInMillis) {
        return getText(timeInMillis, false);
    }

    public static String getText(long timeInMillis, boolean isToShowTime) {
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarl = Calendar.getInstance();

        calendarToday.setTimeInMillis(System.currentTimeMillis());
        calendarl.setTimeInMillis(timeInMillis);

        // These steps move calendarToday back to 00:00:00.000 today, which is the reference point
        // for every branch.
        calendarToday.set(Calendar.HOUR, 0);
        calendarToday.set(Calendar.HOUR_OF_DAY, 0);
        calendarToday.set(Calendar.MINUTE, 0);
        calendarToday.set(Calendar.SECOND, 0);
        calendarToday.set(Calendar.MILLISECOND, 0);

        // The gap is positive for times before today's midnight and zero or negative for times
        // from midnight onward.
        return getSmartTime(calendarToday.getTimeInMillis() - calendarl.getTimeInMillis(),
                calendarToday, calendarl, isToShowTime);
    }

    private static String getSmartTime(long temp, Calendar calendarToday, Calendar calendar, boolean isToShowTime) {
        StringBuilder result = new StringBuilder();

        int am_pm = calendar.get(Calendar.AM_PM);
        // The clock text is built from HOUR_OF_DAY, so 14:05 reads as the pm label followed by
        // "14:05".
        String hms = numberFormat(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + numberFormat(calendar.get(Calendar.MINUTE));
        String am_pmstring;
        if (am_pm == Calendar.AM) {
            am_pmstring = UIUtil.getString(R.string.am) + hms;
        } else {
            am_pmstring = UIUtil.getString(R.string.pm) + hms;
        }
        // Division truncates toward zero, so any time today (up to 24 h after midnight) gives
        // tempDay 0 with temp at or below 0, while yesterday gives tempDay 0 with temp above 0.
        long tempDay = temp / (1000 * 60 * 60 * 24);
        long tempHour = temp / (1000 * 60 * 60) - tempDay * 24;

        // Only times at least a full day after today's midnight give a negative day count.
        if (tempDay < 0) {
            result.append(UIUtil.getString(R.string.just_now));
        } else if (tempDay == 0) {
            if (temp > 0) {
                result.append(UIUtil.getString(R.string.yesterday));
                if (isToShowTime) {
                    result.append(" ").append(am_pmstring);
                }
            } else {
                // The today label always includes the time, whatever isToShowTime says.
                result.append(UIUtil.getString(R.string.today));
                result.append(am_pmstring);
            }

        } else if (tempDay == 1) {
            result.append(UIUtil.getString(R.string.before_yesterday));
            if (isToShowTime) {
                result.append(" ").append(am_pmstring);
            }
        } else if (calendarToday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && calendarToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && getWeekOfMonth(calendarToday) == getWeekOfMonth(calendar)) {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    result.append(UIUtil.getString(R.string.monday));
                    if (isToShowTime) {
                        result.append(" ").append(am_pmstring);
                    }
                    break;
                case Calendar.TUESDAY:
                    result.append(UIUtil.getString(R.string.tuesday));
                    if (isToShowTime) {
                        result.append(" ").append(am_pmstring);
                    }
                    break;
                case Calendar.WEDNESDAY:
                    result.append(UIUtil.getString(R.string.wednesday));
                    if (isToShowTime) {
                        result.append(" ").append(am_pmstring);
                    }
                    break;
                case Calendar.THURSDAY:
                    result.append(UIUtil.getString(R.string.thursday));
                    if (isToShowTime) {
                        result.append(" ").append(am_pmstring);
                    }
                    break;
                case Calendar.FRIDAY:
                    result.append(UIUtil.getString(R.string.friday));
                    if (isToShowTime) {
                        result.append(" ").append(am_pmstring);
                    }
                    break;
                case Calendar.SATURDAY:
                    result.append(UIUtil.getString(R.string.saturday));
                    if (isToShowTime) {
                        result.append(" ").append(am_pmstring);
                    }
                    break;
                case Calendar.SUNDAY:
                    result.append(UIUtil.getString(R.string.sunday));
                    if (isToShowTime) {
                        result.append(" ").append(am_pmstring);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Calendar months start at 0, so March 5 becomes "03-05".
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DATE);
            result.append(numberFormat(m) + "-" + numberFormat(d));
            if (isToShowTime) {
                result.append(" ").append(am_pmstring);
            }
        }
        return result.toString();
    }

    /**
     * 周日计入上一周
     */
    private static int getWeekOfMonth(Calendar calendar) {
        // WEEK_OF_MONTH is lowered by one on Sundays, so a Sunday counts with the days before it,
        // not the days after.
        int weeks = calendar.get(Calendar.WEEK_OF_MONTH);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            weeks -= 1;
        }
        return weeks;
    }

    private static String numberFormat(int n) {
        return String.format("%02d", n);
    }
}
