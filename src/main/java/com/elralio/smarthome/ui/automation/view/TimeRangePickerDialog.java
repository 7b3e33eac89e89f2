/*
 * Bottom-sheet dialog for picking a daily time range with four wheels: start hour, start minute,
 * end hour and end minute. The wheels hold 0–23 and 0–59, so a wheel position equals its value.
 * setTimeRange parses "HH:mm" strings from a ConditionBean to preselect the wheels. Confirm reads
 * all four positions, formats them back as zero-padded "HH:mm" strings and passes start and end to
 * the listener. An end earlier than the start is passed on as picked.
 */
package com.elralio.smarthome.ui.automation.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.aigestudio.wheelpicker.WheelPicker;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.api.bean.automation.ConditionBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class TimeRangePickerDialog extends Dialog {
    private Activity activity;
    private WheelPicker startHourPicker;
    private WheelPicker startMinutePicker;
    private WheelPicker endHourPicker;
    private WheelPicker endMinutePicker;
    private View cancelButton;
    private View confirmButton;

    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    private OnTimeRangeSetListener listener;

    public TimeRangePickerDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        init(true);
    }

    /**
     * Adds a leading zero below ten: 5 gives "05" and 12 gives "12".
     */
    private String padTwoDigits(int i) {
        return (i > 9 ? "" : "0") + i;
    }

    private View createView() {
        View view = View.inflate(activity, R.layout.dialog_condition_time_setting, null);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = view.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    startHour = startHourPicker.getCurrentItemPosition();
                    startMinute = startMinutePicker.getCurrentItemPosition();
                    endHour = endHourPicker.getCurrentItemPosition();
                    endMinute = endMinutePicker.getCurrentItemPosition();
                    // Example: wheels at 7, 5, 22 and 30 give "07:05" and "22:30".
                    listener.onTimeRangeSet(padTwoDigits(startHour) + ":" + padTwoDigits(startMinute),
                            padTwoDigits(endHour) + ":" + padTwoDigits(endMinute));
                }
                dismiss();
            }
        });

        startHourPicker = view.findViewById(R.id.wheel_start_high);
        startMinutePicker = view.findViewById(R.id.wheel_start_low);
        endHourPicker = view.findViewById(R.id.wheel_end_high);
        endMinutePicker = view.findViewById(R.id.wheel_end_low);


        List<String> highData = new ArrayList<>();
        List<String> lowData = new ArrayList<>();
        // One loop fills both lists: the hour list stops at 23 while the minute list runs to 59.
        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                highData.add(i + "");
            }
            lowData.add(i + "");
        }
        startHourPicker.setData(highData);
        startMinutePicker.setData(lowData);
        endHourPicker.setData(highData);
        endMinutePicker.setData(lowData);

        return view;
    }

    private void init(boolean cancel) {
        setContentView(createView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(cancel);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    public void setTimeRange(ConditionBean conditionBean) {
        // A null bean or a missing start or end time leaves the wheels where they are.
        if (conditionBean == null || TextUtils.isEmpty(conditionBean.startTime) || TextUtils.isEmpty(conditionBean.endTime)) {
            return;
        }
        try {
            // "8:30" splits into 8 and 30; a value without a colon or with non-numeric parts
            // throws, is caught below, and skips all wheel updates.
            String[] startTimes = conditionBean.startTime.split(":");
            startHour = Integer.parseInt(startTimes[0]);
            startMinute = Integer.parseInt(startTimes[1]);

            String[] endTimes = conditionBean.endTime.split(":");
            endHour = Integer.parseInt(endTimes[0]);
            endMinute = Integer.parseInt(endTimes[1]);

            // Parsed values are used directly as positions, which works because each wheel's
            // labels start at 0 and rise in steps of 1.
            startHourPicker.setSelectedItemPosition(startHour);
            startMinutePicker.setSelectedItemPosition(startMinute);
            endHourPicker.setSelectedItemPosition(endHour);
            endMinutePicker.setSelectedItemPosition(endMinute);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public TimeRangePickerDialog setListener(OnTimeRangeSetListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnTimeRangeSetListener {
        void onTimeRangeSet(String startTime, String endTime);
    }
}
