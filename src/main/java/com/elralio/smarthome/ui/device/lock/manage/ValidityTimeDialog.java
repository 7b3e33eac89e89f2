/*
 * Lets the user pick an expiry date and time from five wheels (year, month, day, hour and minute)
 * in a dialog pinned to the bottom of the screen. bindTime fills the wheels from a start time held
 * in one shared Calendar, which then tracks the chosen year and month. Each change to the year or
 * month rebuilds the day wheel through updateDays, so it offers only days that exist in that
 * month. Pressing OK reads every wheel position back into the Calendar and reports the result in
 * milliseconds to the OnTimeSetListener before closing.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.aigestudio.wheelpicker.WheelPicker;
import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ValidityTimeDialog extends Dialog {
    private View cancelButton;
    private View okButton;
    private Activity activity;
    private OnTimeSetListener listener;
    private WheelPicker    yearPicker;
    private WheelPicker    monthPicker;
    private WheelPicker    dayPicker;
    private WheelPicker    hourPicker;
    private WheelPicker    minutePicker;
    /**
     * The day of month the user last chose, counted from 1. updateDays clamps it when a shorter
     * month is picked.
     */
    private int            selectedDay;
    /**
     * The year at wheel position 0. The year wheel offers this year and the five after it.
     */
    private int            baseYear;

    /**
     * Shared by the wheel listeners, updateDays and the OK handler. It holds the current time
     * until bindTime replaces it.
     */
    private Calendar calendar = Calendar.getInstance();

    public ValidityTimeDialog(Activity context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity = context;
        initDialog(true);
    }

    private View createView() {
        View contentView = View.inflate(activity, R.layout.dialog_lock_key_vaidity_time_setting, null);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton = contentView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Converts wheel positions back to fields: the year is an offset from
                    // baseYear, MONTH is zero-based like the month wheel, and the day needs +1.
                    // For example, positions 1, 0, 14, 9, 30 give January 15 of the year after
                    // baseYear at 09:30. Seconds and milliseconds are not set, so they keep
                    // whatever the Calendar last held.
                    calendar.set(Calendar.YEAR, baseYear + yearPicker.getCurrentItemPosition());
                    calendar.set(Calendar.MONTH, monthPicker.getCurrentItemPosition());
                    calendar.set(Calendar.DATE, dayPicker.getCurrentItemPosition() + 1);
                    calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getCurrentItemPosition());
                    calendar.set(Calendar.MINUTE, minutePicker.getCurrentItemPosition());
                    listener.onTimeSet(calendar.getTimeInMillis());
                }
                dismiss();
            }
        });

        yearPicker = (WheelPicker) contentView.findViewById(R.id.wheel_year);
        monthPicker = (WheelPicker) contentView.findViewById(R.id.wheel_month);
        dayPicker = (WheelPicker) contentView.findViewById(R.id.wheel_day);
        hourPicker = (WheelPicker) contentView.findViewById(R.id.wheel_hour);
        minutePicker = (WheelPicker) contentView.findViewById(R.id.wheel_minute);
        // The wheels get their data before the change listeners below are attached.
        bindTime(calendar.getTimeInMillis());
        yearPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                calendar.set(Calendar.YEAR, baseYear + i);
                updateDays();
            }
        });
        monthPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                calendar.set(Calendar.MONTH, i);
                updateDays();
            }
        });

        dayPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                // Only remembered here. The Calendar's day is set from it on the next updateDays,
                // while OK reads the wheel position itself.
                selectedDay = i + 1;
            }
        });
        return contentView;
    }

    private void initDialog(boolean canceledTouchOutside) {
        setContentView(createView(),
                new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        // The flag is passed to setCancelable, which controls whether the dialog can be cancelled;
        // the constructor always passes true.
        setCancelable(canceledTouchOutside);
        Window window = getWindow();
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
    }

    private void updateDays() {
        //设置天数
        List<String> dayList = new ArrayList<>();
        // Moving to day 1 first keeps a newly set month from spilling over, for example when the
        // 31st is carried into a 30-day month. Rolling day 1 back by one then wraps within the
        // month to its last day without changing the month, for example to 29 for February in a
        // leap year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDays = calendar.get(Calendar.DAY_OF_MONTH);
        // A chosen 31 drops to the month's length when the month is shorter, and the Calendar is
        // set to the clamped day.
        if (selectedDay > maxDays) {
            selectedDay = maxDays;
        }
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        for (int i = 0; i < maxDays; i++) {
            dayList.add((i + 1) + "日");
        }
        dayPicker.setData(dayList);
        // Selects the Calendar's day rather than the old wheel position, so the wheel shows the
        // clamped value.
        dayPicker.setSelectedItemPosition(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public void bindTime(long currTime) {
        calendar.setTimeInMillis(currTime);
        baseYear = calendar.get(Calendar.YEAR);
        //绑定年
        List<String> yearList = new ArrayList<>();
        List<String> monthList = new ArrayList<>();
        List<String> hourList = new ArrayList<>();
        List<String> minuteList = new ArrayList<>();

        // One loop fills all four lists by nesting the bounds: i below 6 adds a year, below 12 a
        // month, below 24 an hour, and every i adds a minute.
        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                if (i < 12) {
                    if (i < 6) {
                        yearList.add((baseYear + i) + "年");
                    }
                    monthList.add((i + 1) + "月");
                }
                hourList.add((i) + "时");
            }
            minuteList.add((i) + "分");
        }
        yearPicker.setData(yearList);
        monthPicker.setData(monthList);
        hourPicker.setData(hourList);
        minutePicker.setData(minuteList);
        // selectedDay must be set before updateDays, which clamps it and builds the day wheel for
        // the bound month.
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDays();
        // Position 0 is baseYear, which is the bound time's own year.
        yearPicker.setSelectedItemPosition(0);
        monthPicker.setSelectedItemPosition(calendar.get(Calendar.MONTH));
        hourPicker.setSelectedItemPosition(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setSelectedItemPosition(calendar.get(Calendar.MINUTE));
    }

    /**
     * Returns the dialog so the call can be chained. With no listener set, OK just closes the
     * dialog.
     */
    public ValidityTimeDialog setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        this.listener = onTimeSetListener;
        return this;
    }


    /**
     * Receives the picked wall-clock time, read in the default time zone, as epoch milliseconds.
     */
    public interface OnTimeSetListener {
        void onTimeSet(long timeMillis);
    }
}
