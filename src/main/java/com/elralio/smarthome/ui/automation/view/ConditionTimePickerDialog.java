/*
 * Shows a bottom-anchored sheet with four wheels for a start and an end time of day, each split
 * into an hour wheel (0–23) and a minute wheel (0–59). The constructor inflates and wires the
 * layout at once, so setData can place the wheels from a ConditionBean right after construction.
 * Pressing OK reads the wheel positions back and formats them as zero-padded "HH:MM" strings. It
 * hands the start and end to the listener, then dismisses; cancel only dismisses.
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
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.ConditionBean;
import com.elralio.smarthome.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ConditionTimePickerDialog extends Dialog {
    private Activity activity;
    private View btn_cancel, btn_ok;
    private WheelPicker wheel_start_high ,wheel_start_low, wheel_end_high, wheel_end_low;
    /**
     * Last values loaded by setData or confirmed with OK. A wheel position equals its number
     * because both lists start at 0.
     */
    private int start_high_num=0, start_low_num=0, end_high_num=0, end_low_num=0;

    private ConditionTimePickerDialog.OnTimePickListener listener;

    public interface OnTimePickListener {
        void onTimePick(String start, String end);
    }

    public ConditionTimePickerDialog setOnTimePickListener(ConditionTimePickerDialog.OnTimePickListener listener) {
        this.listener = listener;
        return this;
    }

    public void setData(ConditionBean conditionBean) {
        // Runs only when both times are non-empty; otherwise the wheels keep their current
        // positions.
        if (conditionBean != null && !TextUtils.isEmpty(conditionBean.startTime) && !TextUtils.isEmpty(conditionBean.endTime)) {
            try {
                // Expects "H:M": for example "7:05" gives 7 and 5, which become wheel positions 7
                // and 5.
                String[] startStrings = conditionBean.startTime.split(":");
                start_high_num = Integer.parseInt(startStrings[0]);
                start_low_num = Integer.parseInt(startStrings[1]);

                String[] endStrings = conditionBean.endTime.split(":");
                end_high_num = Integer.parseInt(endStrings[0]);
                end_low_num = Integer.parseInt(endStrings[1]);

                wheel_start_high.setSelectedItemPosition(start_high_num);
                wheel_start_low.setSelectedItemPosition(start_low_num);
                wheel_end_high.setSelectedItemPosition(end_high_num);
                wheel_end_low.setSelectedItemPosition(end_low_num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ConditionTimePickerDialog(Activity ctx) {
        super(ctx, R.style.ActionSheetDialogStyle);
        this.activity = ctx;
        // Builds the views here so the wheel fields are non-null before setData can be called.
        initDialog(true);
    }

    /**
     * md is passed to setCancelable; the constructor always passes true.
     */
    private void initDialog(boolean md) {
        setContentView(initContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(this.activity), ViewGroup.LayoutParams.MATCH_PARENT));

        setCancelable(md);

        Window window = this.getWindow();
        // Without a window the gravity step is skipped.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    private View initContentView() {
        View contentView = View.inflate(activity, R.layout.dialog_condition_time_setting, null);
        btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_ok = contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    start_high_num = wheel_start_high.getCurrentItemPosition();
                    start_low_num = wheel_start_low.getCurrentItemPosition();
                    end_high_num = wheel_end_high.getCurrentItemPosition();
                    end_low_num = wheel_end_low.getCurrentItemPosition();
                    // Pads each part to two digits, so positions 9 and 5 yield "09:05". The
                    // strings are built only when a listener is set.
                    listener.onTimePick(getDoubleDigitString(start_high_num) + ":" + getDoubleDigitString(start_low_num), getDoubleDigitString(end_high_num) + ":" + getDoubleDigitString(end_low_num));
                }
                dismiss();
            }
        });
        wheel_start_high = contentView.findViewById(R.id.wheel_start_high);
        wheel_start_low = contentView.findViewById(R.id.wheel_start_low);
        wheel_end_high = contentView.findViewById(R.id.wheel_end_high);
        wheel_end_low = contentView.findViewById(R.id.wheel_end_low);

        // One pass fills both lists: indices below 24 also go to the hour list, so hours hold 0–23
        // and minutes 0–59.
        List<String> hour = new ArrayList();
        List<String> minute = new ArrayList();

        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                hour.add(i + "");
            }
            minute.add(i + "");
        }

        wheel_start_high.setData(hour);
        wheel_start_low.setData(minute);
        wheel_end_high.setData(hour);
        wheel_end_low.setData(minute);

        return contentView;
    }

    /**
     * Prefixes a zero for values up to 9: 7 gives "07", while 15 stays "15".
     */
    private String getDoubleDigitString(int i) {
        return (i > 9 ? "": "0") + i;
    }
}
