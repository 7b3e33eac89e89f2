/*
 * Shows a bottom-anchored sheet for picking a delay as minutes (0–59) and seconds (0–59) on two
 * wheels, and reports it as a total count of seconds. The constructor inflates and wires the
 * layout, so setTime can preset the wheels straight after. OK converts the wheel positions back to
 * seconds for the listener, then dismisses; cancel only dismisses.
 */
package com.elralio.smarthome.ui.automation.view;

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
import java.util.List;

public class DelayTimePickerDialog extends Dialog {
    private Activity activity;
    private View btn_cancel, btn_ok;
    private WheelPicker wheel_high ,wheel_low;
    /**
     * Minute and second parts of the delay, set by setTime and overwritten from the wheels each
     * time OK is pressed.
     */
    private int high_num=0, low_num=0;

    private OnTimePickListener listener;

    public interface OnTimePickListener {
        void onTimePick(int timeCount);
    }

    public DelayTimePickerDialog setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Splits a second count into minutes and seconds: 125 gives 2 minutes and 5 seconds.
     */
    public void setTime(int timeCount) {
        this.high_num = timeCount / 60;
        this.low_num = timeCount - high_num * 60;
        // The modulo keeps the minute wheel in range: 3700 seconds gives 61 minutes, shown at
        // position 1, while high_num stays 61.
        wheel_high.setSelectedItemPosition(high_num % 60);
        wheel_low.setSelectedItemPosition(low_num);
    }

    public DelayTimePickerDialog(Activity ctx) {
        super(ctx, R.style.ActionSheetDialogStyle);
        this.activity = ctx;
        initDialog(true);
    }

    private void initDialog(boolean md) {
        setContentView(initContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(this.activity), ViewGroup.LayoutParams.MATCH_PARENT));

        setCancelable(md);

        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    private View initContentView() {
        View contentView = View.inflate(activity, R.layout.dialog_delay_setting, null);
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
                    high_num = wheel_high.getCurrentItemPosition();
                    low_num = wheel_low.getCurrentItemPosition();
                    // Positions equal values, so minute 2 and second 5 report 125. The largest
                    // result is 59*60+59 = 3599.
                    listener.onTimePick(high_num *60 + low_num);
                }
                dismiss();
            }
        });
        wheel_high = contentView.findViewById(R.id.wheel_high);
        wheel_low = contentView.findViewById(R.id.wheel_low);

        List<String> minute = new ArrayList();
        List<String> second = new ArrayList();

        // Both lists hold 0–59 with a minute or second suffix on each label, so a wheel position
        // matches its number.
        for (int i = 0; i < 60; i++) {
            minute.add(i + "分");
            second.add(i + "秒");
        }

        wheel_high.setData(minute);
        wheel_low.setData(second);

        return contentView;
    }
}
