/*
 * Bottom-sheet dialog with two wheels for a delay of at most 59 minutes 59 seconds. The
 * constructor builds both wheels with sixty entries each, so a wheel position equals its value.
 * setDelay splits a count of seconds into the two wheel positions. Confirm reads the positions
 * back, rebuilds the count of seconds and passes it to the listener before dismissing.
 */
package com.elralio.smarthome.ui.automation.view;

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
import java.util.List;

public class DelayPickerDialog extends Dialog {
    private Activity activity;

    private WheelPicker minutePicker;
    private WheelPicker secondPicker;
    private View cancelButton;
    private View confirmButton;

    private int minutes;
    private int seconds;

    private OnDelaySetListener listener;

    public DelayPickerDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        init(true);
    }

    private View createView() {
        View view = View.inflate(activity, R.layout.dialog_delay_setting, null);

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
                    // The fields are refreshed from the wheels here, so values given to setDelay
                    // only decide where the wheels start.
                    minutes = minutePicker.getCurrentItemPosition();
                    seconds = secondPicker.getCurrentItemPosition();
                    // Example: wheels at 2 and 5 give 2*60+5 = 125; the largest result is 59*60+59
                    // = 3599.
                    int delayInSeconds = minutes * 60 + seconds;
                    listener.onDelaySet(delayInSeconds);
                }
                dismiss();
            }
        });

        minutePicker = view.findViewById(R.id.wheel_high);
        secondPicker = view.findViewById(R.id.wheel_low);

        List<String> minuteList = new ArrayList<>();
        List<String> secondList = new ArrayList<>();
        // Both lists hold sixty labels, 0 through 59, so a position maps directly to minutes or
        // seconds.
        for (int i=0;i<60;i++){
            minuteList.add(i + "分");
            secondList.add(i + "秒");
        }
        minutePicker.setData(minuteList);
        secondPicker.setData(secondList);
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

    public DelayPickerDialog setListener(OnDelaySetListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The pickers exist once the constructor has finished, so this can be called any time after
     * construction, usually before show().
     */
    public void setDelay(int delayInSeconds) {
        minutes = delayInSeconds / 60;
        seconds = delayInSeconds - minutes * 60;
        // The modulo keeps the index inside the sixty-entry wheel: 3700 seconds gives 61 minutes,
        // which is shown as 1, with 40 seconds.
        minutePicker.setSelectedItemPosition(minutes % 60);
        secondPicker.setSelectedItemPosition(seconds);
    }

    public interface OnDelaySetListener {
        void onDelaySet(int delayInSeconds);
    }
}
