/*
 * Lets the user pick a date range and asks the IM client to load messages for it. A radio group
 * offers fixed ranges ending now or a custom range. For the custom choice, the start and end
 * buttons open a calendar panel, and the shared isStart flag decides which button receives the
 * tapped date. The confirm button reads both button texts back and passes them to
 * IMClient.loadData, widened to whole days. Sync success and failure arrive later as events and
 * are shown as toasts.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolDateTime;
import com.selrivex.devkit.tool.ToolToast;

public class LoadMessageActivity extends AppBaseActivity implements View.OnClickListener {

    @BindView(R.id.btn_start_time)
    Button m_btnStart;
    @BindView(R.id.btn_end_time)
    Button m_btnEnd;
    @BindView(R.id.group)
    RadioGroup mGroup;
    @BindView(R.id.but_sure)
    Button m_btnSure;
    @BindView(R.id.calendarView)
    CalendarView mCaledarView;
    @BindView(R.id.linear)
    ViewGroup mLinear;
    @BindView(R.id.but_close)
    Button m_butClose;
    @BindView(R.id.btn_last)
    Button m_btnLast;
    @BindView(R.id.btn_next)
    Button m_btnNext;

    /**
     * Which button the calendar panel writes to: true after the start button opened it, false
     * after the end button did.
     */
    private boolean isStart = false;
    /**
     * Tracks whether the calendar panel is visible, so the close button resets it only when it is
     * open.
     */
    private boolean mIsShow = false;

    @Override
    public void initView() {


        // The change listener is attached only after the first radio button is checked, so it does
        // not fire for that initial choice. That is why the default texts are set here by hand:
        // start is now shifted by -3 through getDateForWeek and end is now, the same as the
        // radio_3 case below.
        m_btnStart.setText(ToolDateTime.formatDateTime(ToolDateTime.getDateForWeek(ToolDateTime.getNowDate(), -3)));
        m_btnEnd.setText(ToolDateTime.formatDateTime(ToolDateTime.getNowDate()));

        ((RadioButton)mGroup.getChildAt(0)).setChecked(true);

        // Date buttons start disabled, so a fixed range cannot be edited by hand until the custom
        // choice is made.
        m_btnStart.setEnabled(false);
        m_btnEnd.setEnabled(false);

        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Enables both date buttons for the custom choice only and disables them again for
                // every fixed choice.
                m_btnStart.setEnabled(checkedId == R.id.radio_by_my);
                m_btnEnd.setEnabled(checkedId == R.id.radio_by_my);
                // Each fixed choice rewrites both texts, with end always now and start shifted by
                // -3, -7 or -30. The custom choice leaves whatever texts are shown as its starting
                // point.
                switch (checkedId){
                    case R.id.radio_3:
                        m_btnStart.setText(ToolDateTime.formatDateTime(ToolDateTime.getDateForWeek(ToolDateTime.getNowDate(), -3)));
                        m_btnEnd.setText(ToolDateTime.formatDateTime(ToolDateTime.getNowDate()));
                        break;
                    case R.id.radio_7:
                        m_btnStart.setText(ToolDateTime.formatDateTime(ToolDateTime.getDateForWeek(ToolDateTime.getNowDate(), -7)));
                        m_btnEnd.setText(ToolDateTime.formatDateTime(ToolDateTime.getNowDate()));
                        break;
                    case R.id.radio_m:
                        m_btnStart.setText(ToolDateTime.formatDateTime(ToolDateTime.getDateForWeek(ToolDateTime.getNowDate(), -30)));
                        m_btnEnd.setText(ToolDateTime.formatDateTime(ToolDateTime.getNowDate()));
                        break;
                    case R.id.radio_by_my:
                        m_btnStart.setEnabled(true);
                        m_btnEnd.setEnabled(true);
                        break;
                }
            }
        });

        m_btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are used as plain dates. Appending 00:00:00 to the start and 23:59:59
                // to the end includes both end days fully, so equal start and end texts still
                // cover one whole day.
                String start = m_btnStart.getText().toString().trim();
                String end = m_btnEnd.getText().toString().trim();
                IMClient.getInstance().loadData(start + " 00:00:00",end + " 23:59:59");
            }
        });
        m_btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the start button as the target for the next calendar tap and shows the
                // panel.
                isStart = true;
                mLinear.setVisibility(View.VISIBLE);
                mIsShow = true;
            }
        });
        m_btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStart = false;
                mLinear.setVisibility(View.VISIBLE);
                mIsShow = true;
            }
        });
        m_btnLast.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);
        m_butClose.setOnClickListener(this);

        mCaledarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only user taps are written back; a selection with isClick false leaves the
                // buttons and the panel unchanged.
                if(isClick) {
                    int day = calendar.getDay();
                    String strDay = String.valueOf(day);
                    // Day and month are zero-padded to two digits. For example, year Y, month 3
                    // and day 7 become Y-03-07, which keeps the yyyy-MM-dd shape the confirm
                    // button builds on.
                    if (day < 10)
                        strDay = "0" + strDay;
                    int month = calendar.getMonth();
                    String strMonth = String.valueOf(month);
                    if (month < 10)
                        strMonth = "0" + strMonth;
                    String strDate = calendar.getYear() + "-" + strMonth + "-" + strDay;
                    if (isStart) {
                        m_btnStart.setText(strDate);
                    } else {
                        m_btnEnd.setText(strDate);
                    }
                    // Hiding the panel after a pick also clears mIsShow, so a later close press
                    // does nothing.
                    mIsShow = false;
                    mLinear.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * 判断一个Calendar对象在某个时间区间内
     */
    static boolean isCalendarInRange(Calendar calendar, int startYear, int startMonth,
                                     int startDay, int endYear, int endMonth, int endDay) {
        java.util.Calendar instance = java.util.Calendar.getInstance();
        instance.set(startYear, startMonth - 1, startDay);
        long startTimestamp = instance.getTimeInMillis();

        instance.set(endYear, endMonth - 1, endDay);
        long endTimestamp = instance.getTimeInMillis();

        instance.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        long dateTimestamp = instance.getTimeInMillis();

        boolean inRange = (dateTimestamp >= startTimestamp) && (dateTimestamp <= endTimestamp);
        return inRange;
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        // Code 67 shows a sync-success toast and 111 a sync-failure toast; other codes get only
        // the base class handling above.
        int code = event.getCode();
        switch (code) {
            case 67:
                ToolToast.showShort("同步成功");
                break;
            case 111:
                ToolToast.showShort("同步失败");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The previous and next buttons page the calendar. Close hides the panel and scrolls back
        // to the current date, but only while the panel is shown.
        switch (v.getId()) {
            case R.id.btn_last:
                mCaledarView.scrollToPre();
                break;
            case R.id.btn_next:
                mCaledarView.scrollToNext();
                break;
            case R.id.but_close:
                if(mIsShow) {
                    mCaledarView.scrollToCurrent();
                    mIsShow = false;
                    mLinear.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_load_message;
    }
}
