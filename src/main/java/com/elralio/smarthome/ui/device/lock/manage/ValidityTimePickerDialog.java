/*
 * Bottom-sheet dialog that lets the user pick a date and time on five wheels and hands it back as
 * epoch milliseconds. A single Calendar is shared by every step: setData fills the wheels from a
 * time, the year and month wheels write into it and rebuild the day wheel, and the OK button
 * copies every wheel position into it before calling the listener. The year wheel spans six years
 * from the year passed to setData, so wheel positions are offsets from startYear.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.aigestudio.wheelpicker.WheelPicker;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.util.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ValidityTimePickerDialog extends Dialog {

    private WheelPicker wheel_year;
    private WheelPicker wheel_month;
    private WheelPicker wheel_day;
    private WheelPicker wheel_hour;
    private WheelPicker wheel_minute;
    private View btn_cancel;
    private View btn_ok;

    private Activity activity;
    private OnTimePickListener listener;
    /**
     * Working calendar shared by setData, setDaysData, the wheel listeners and the OK button; it
     * starts at the current time.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Year shown at position 0 of the year wheel; the year is startYear plus the selected
     * position.
     */
    private int startYear;
    /**
     * Day of month the user last chose, kept apart from the calendar so it can be clamped when the
     * month gets shorter.
     */
    private int day;

    public ValidityTimePickerDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        initDialog(true);
    }

    public ValidityTimePickerDialog setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
        return this;
    }

    public void setData(long time) {
        calendar.setTimeInMillis(time);
        startYear = calendar.get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        List<String> months = new ArrayList<>();
        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();
        // One loop fills all four lists: 60 minutes (0–59), 24 hours (0–23), 12 months (1–12) and
        // 6 years from startYear.
        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                if (i < 12) {
                    if (i < 6) {
                        years.add(startYear + i + "年");
                    }
                    months.add(i + 1 + "月");
                }
                hours.add(i + "时");
            }
            minutes.add(i + "分");
        }
        wheel_year.setData(years);
        wheel_month.setData(months);
        wheel_hour.setData(hours);
        wheel_minute.setData(minutes);

        day = calendar.get(Calendar.DAY_OF_MONTH);
        setDaysData();
        // The year wheel always starts at position 0, the year of the given time; month, hour and
        // minute positions equal the calendar field values because each list starts at the field's
        // lowest value.
        wheel_year.setSelectedItemPosition(0);
        wheel_month.setSelectedItemPosition(calendar.get(Calendar.MONTH));
        wheel_hour.setSelectedItemPosition(calendar.get(Calendar.HOUR_OF_DAY));
        wheel_minute.setSelectedItemPosition(calendar.get(Calendar.MINUTE));
    }

    private void setDaysData() {
        List<String> days = new ArrayList<>();
        // Setting day 1 and rolling back one day wraps to the last day of the same month without
        // changing the month, e.g. February 2024 gives 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int monthDays = calendar.get(Calendar.DAY_OF_MONTH);
        // Clamps the kept day to the month's length, e.g. 31 becomes 30 after switching to April,
        // so the selected position stays within the rebuilt list.
        if (day > monthDays) {
            day = monthDays;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        for (int i = 0; i < monthDays; i++) {
            days.add((i + 1) + "日");
        }
        wheel_day.setData(days);
        wheel_day.setSelectedItemPosition(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private void initDialog(boolean cancel) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity),
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The content view is as wide as the screen and, with bottom gravity below, sits at the
        // bottom of the window.
        setContentView(initContentView(), params);
        setCancelable(cancel);

        Window window = getWindow();
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
    }


    private View initContentView() {
        View view = View.inflate(activity, R.layout.dialog_lock_key_vaidity_time_setting, null);

        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Each field is rebuilt from wheel positions: year as startYear plus offset,
                    // month as the zero-based position, day as position plus one, and hour and
                    // minute as the position.
                    calendar.set(Calendar.YEAR, startYear + wheel_year.getCurrentItemPosition());
                    calendar.set(Calendar.MONTH, wheel_month.getCurrentItemPosition());
                    calendar.set(Calendar.DAY_OF_MONTH, wheel_day.getCurrentItemPosition() + 1);
                    calendar.set(Calendar.HOUR_OF_DAY, wheel_hour.getCurrentItemPosition());
                    calendar.set(Calendar.MINUTE, wheel_minute.getCurrentItemPosition());
                    listener.onTimePick(calendar.getTimeInMillis());
                }
                // The dialog closes whether or not a listener is set; with no listener the pick is
                // discarded.
                dismiss();
            }
        });

        wheel_year = (WheelPicker) view.findViewById(R.id.wheel_year);
        wheel_month = (WheelPicker) view.findViewById(R.id.wheel_month);
        wheel_day = (WheelPicker) view.findViewById(R.id.wheel_day);
        wheel_hour = (WheelPicker) view.findViewById(R.id.wheel_hour);
        wheel_minute = (WheelPicker) view.findViewById(R.id.wheel_minute);

        // setData needs all five wheels looked up first, and it fills them before the change
        // listeners below are attached.
        setData(calendar.getTimeInMillis());

        wheel_year.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(int position) {
                calendar.set(Calendar.YEAR, startYear + position);
                // A year change can alter February's length, so the day list is rebuilt for the
                // new year.
                setDaysData();
            }

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        wheel_month.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(int position) {
                calendar.set(Calendar.MONTH, position);
                setDaysData();
            }

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        wheel_day.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(int position) {
                // Only the kept day is updated here; the OK button reads the day again from the
                // wheel position.
                day = position + 1;
            }

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        return view;
    }

    public interface OnTimePickListener {
        void onTimePick(long time);
    }
}
