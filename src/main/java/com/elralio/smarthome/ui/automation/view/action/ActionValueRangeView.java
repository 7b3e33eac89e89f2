/*
 * Shows a numeric range parameter as a seek bar with labels for the minimum, maximum and current
 * value. setData reads min, max, step and unit from the "specs" of the dataType JSON and maps the
 * real range onto integer seek bar positions by scaling with 1/step. The change listener maps
 * positions back to a value and relabels it. getData and getDescription then report that value and
 * its label.
 */
package com.elralio.smarthome.ui.automation.view.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * 自定义动作->范围参数
 */
public class ActionValueRangeView extends FrameLayout implements IActionAbilityView {
    private AppCompatSeekBar seekBar;
    private TextView tv_min;
    private TextView tv_max;
    private TextView tv_value;
    private String identifier;
    private float max;
    private float min;
    private int v_max;
    private int v_min;
    /**
     * Seek bar positions per unit of value; stays 1 when step is 0.
     */
    private float ratio = 1;
    private float step;
    /**
     * 0 shows whole numbers and 1 shows the float as it is; chosen by whether step is a whole
     * number.
     */
    private int digits = 0;
    private String unit = "";
    /**
     * Null until a value is given to setData or the user moves the bar, and getData returns an
     * empty map while it is null.
     */
    private Float mValue;


    public ActionValueRangeView(Context context) {
        super(context);
        init(context);
    }

    public ActionValueRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionValueRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_action_value_range, this, true);
        tv_min = (TextView) findViewById(R.id.tv_min);
        tv_max = (TextView) findViewById(R.id.tv_max);
        tv_value = (TextView) findViewById(R.id.tv_value);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
    }

    @Override
    public HashMap<String, Object> getData() {
        HashMap<String, Object> map = new HashMap<>();
        if (mValue != null) {
            map.put(identifier, mValue);
        }
        return map;
    }

    @Override
    public void setData(String identifier, String dataType, String value) {
        this.identifier = identifier;

        // 填充本View的数据，先选出dataType中的specs字段，找到max和min
        JSONObject jData = JSON.parseObject(dataType);
        JSONObject jSpecs = jData.getJSONObject("specs");

        // 设置最大最小值
        if (jSpecs != null) {
            // step, min and max are read as floats, so a fractional step in the specs reaches the
            // float step here.
            step = jSpecs.getFloat("step");
            unit = jSpecs.getString("unit");
            min = jSpecs.getFloat("min");
            max = jSpecs.getFloat("max");
        }
        // Example: min 16, max 30, step 0.5 gives ratio 2 and digits 1, so v_min is 32, v_max is
        // 60 and the seek bar runs from 0 to 28; a step of 1 gives ratio 1 and digits 0.
        if (step != 0) {
            ratio = 1 / step;
            digits = ((float) (int) step == step) ? 0 : 1;
        }
        v_min = (int) (min * ratio);
        v_max = (int) (max * ratio);

        if (digits == 0) {
            // With whole steps the bounds are shown truncated to integers.
            tv_min .setText(String.valueOf((int) min));
            tv_max.setText(String.valueOf((int) max));
        } else {
            tv_min .setText(String.valueOf(min));
            tv_max.setText(String.valueOf(max));
        }
        seekBar.setMax(v_max - v_min);
        seekBar.setProgress(0);
        if (value != null) {
            try {
                mValue = Float.parseFloat(value);
                if (digits == 0) {
                    tv_value.setText(String.format(Locale.getDefault(), "%d%s", mValue.intValue(), unit));
                } else {
                    tv_value.setText(String.format(Locale.getDefault(), "%s%s", String.valueOf(mValue), unit));
                }
                // Places the thumb for the stored value: in the example above, "20" gives 20*2-32
                // = progress 8. A value that does not parse is logged and leaves mValue unset.
                seekBar.setProgress((int) (mValue * ratio - v_min));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The listener is attached after the initial setProgress calls, so on a fresh view those
        // calls do not overwrite mValue.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the position mapping: progress 5 in the example gives (5+32)/2 =
                // 18.5.
                mValue = (progress + v_min) / ratio;
                if (digits == 0) {
                    tv_value.setText(String.format(Locale.getDefault(), "%d%s", mValue.intValue(), unit));
                } else {
                    tv_value.setText(String.format(Locale.getDefault(), "%s%s", String.valueOf(mValue), unit));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    @Override
    public String getDescription() {
        // Returns the label text, unit included, so the helper's description carries the unit too.
        return tv_value.getText().toString();
    }
}
