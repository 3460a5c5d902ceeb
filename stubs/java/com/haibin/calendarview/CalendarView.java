/*
 * A small replacement of CalendarView (com.haibin.calendarview) for this build, with only the members the app
 * uses: a month grid (title, week header, 6 rows of 7 day cells, built in code) whose day cells can be tapped to
 * pick a date, which the listener hears; scrollToPre/Next/Current move between months. No date range is set in
 * this build, so onCalendarOutOfRange is never called.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CalendarView extends LinearLayout {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int WEEKEND_COLOR = 0xFF999999;
    private static final int SELECTED_COLOR = 0xFF1E88E5;

    public interface OnCalendarSelectListener {

        /** A date outside the allowed range was picked. */
        void onCalendarOutOfRange(Calendar calendar);

        /**
         * A date was selected.
         *
         * @param isClick true when the user tapped it, false when the view selected it itself
         */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final TextView mTitle;
    private final TextView[] mCells = new TextView[ROWS * COLUMNS];
    private OnCalendarSelectListener mListener;

    /** The month shown: year and month 1-12. */
    private int mYear;
    private int mMonth;
    private Calendar mSelected;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setTextColor(TEXT_COLOR);
        mTitle.setPadding(0, dp(8), 0, dp(8));
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        for (String name : WEEK_NAMES) {
            TextView week = new TextView(context);
            week.setText(name);
            week.setGravity(Gravity.CENTER);
            week.setTextColor(WEEKEND_COLOR);
            week.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            header.addView(week, new LayoutParams(0, dp(28), 1));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < ROWS; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int column = 0; column < COLUMNS; column++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cell.setOnClickListener(mCellClick);
                mCells[row * COLUMNS + column] = cell;
                line.addView(cell, new LayoutParams(0, dp(40), 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        Calendar today = today();
        mYear = today.getYear();
        mMonth = today.getMonth();
        mSelected = today;
        showMonth();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mListener = listener;
    }

    /** Shows the month before the one shown. */
    public void scrollToPre() {
        if (--mMonth < 1) {
            mMonth = 12;
            mYear--;
        }
        showMonth();
    }

    /** Shows the month after the one shown. */
    public void scrollToNext() {
        if (++mMonth > 12) {
            mMonth = 1;
            mYear++;
        }
        showMonth();
    }

    /** Shows the current month and selects today (the listener hears it with isClick false). */
    public void scrollToCurrent() {
        Calendar today = today();
        mYear = today.getYear();
        mMonth = today.getMonth();
        mSelected = today;
        showMonth();
        if (mListener != null) {
            mListener.onCalendarSelect(today, false);
        }
    }

    private final OnClickListener mCellClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object day = v.getTag();
            if (!(day instanceof Integer)) {
                return;
            }
            Calendar calendar = new Calendar(mYear, mMonth, (Integer) day);
            mSelected = calendar;
            showMonth();
            if (mListener != null) {
                mListener.onCalendarSelect(calendar, true);
            }
        }
    };

    private void showMonth() {
        mTitle.setText(mYear + "年" + mMonth + "月");

        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(mYear, mMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);

        for (int i = 0; i < mCells.length; i++) {
            TextView cell = mCells[i];
            int day = i - offset + 1;
            if (day < 1 || day > days) {
                cell.setText("");
                cell.setTag(null);
                cell.setClickable(false);
                cell.setBackground(null);
                continue;
            }
            cell.setText(String.valueOf(day));
            cell.setTag(day);
            cell.setClickable(true);
            boolean selected = mSelected != null && mSelected.isSameDay(mYear, mMonth, day);
            if (selected) {
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.OVAL);
                bg.setColor(SELECTED_COLOR);
                cell.setBackground(bg);
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setBackground(null);
                cell.setTextColor(TEXT_COLOR);
            }
        }
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
