/*
 * Slider editor for numeric range parameters. bind reads min, max and step, then maps values onto
 * integer SeekBar progress by multiplying by scale = 1/step and shifting so that progress 0 equals
 * min. The change listener converts progress back to a value, stores it and rewrites the value
 * label with its unit. getData reports that stored value, and getDescription reports the label
 * text. The value stays null until an initial value parses or the slider moves, so an untouched
 * widget with no initial value contributes no argument.
 */
package com.elralio.smarthome.ui.automation.view.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.Locale;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

@SuppressLint("ViewConstructor")
public class RangeWidget extends FrameLayout implements ActionWidget {
  private String identifier;
  private TextView minView;
  private TextView maxView;
  private TextView valueView;
  private AppCompatSeekBar seekBar;

  private float step;
  private float min;
  private float max;

  /**
   * Stays 1 when step is zero, so values map to progress one to one.
   */
  private float scale = 1;
  /**
   * 0 shows whole numbers and 1 shows decimals, depending on whether step is a whole number.
   */
  private int decimalMode = 0;
  private int minProgress;
  private int maxProgress;
  /**
   * Null means no value has been set; getData then returns an empty map.
   */
  private Float currentValue;

  private String unit = "";

  public RangeWidget(@NonNull Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_action_value_range, this, true);
    minView = findViewById(R.id.tv_min);
    maxView = findViewById(R.id.tv_max);
    valueView = findViewById(R.id.tv_value);
    seekBar = findViewById(R.id.seekBar);
  }

  @Override
  public void bind(String identifier, String dataType, String currentVal) {
    this.identifier = identifier;
    //解析dataType中的step，unit，min，max
    JSONObject dataArgs = JSON.parseObject(dataType);
    JSONObject specsArgs = dataArgs.getJSONObject("specs");
    if (specsArgs != null) {
      step = specsArgs.getFloat("step").floatValue();
      unit = specsArgs.getString("unit");
      min = specsArgs.getFloat("min").floatValue();
      max = specsArgs.getFloat("max").floatValue();
    }
    if (step != 0) {
      // For example, step 0.5, min 16 and max 30 give scale 2, minProgress 32, maxProgress 60 and
      // a slider maximum of 28.
      scale = 1 / step;
      // A step of 1 selects whole-number display; a step of 0.5 selects decimal display.
      decimalMode = (step == (int) step) ? 0 : 1;
    }
    minProgress = (int) (min * scale);
    maxProgress = (int) (max * scale);
    if (decimalMode == 0) {
      minView.setText(String.valueOf((int) min));
      maxView.setText(String.valueOf((int) max));
    } else {
      minView.setText(String.valueOf(min));
      maxView.setText(String.valueOf(max));
    }
    seekBar.setMax(maxProgress - minProgress);
    // The slider starts at the minimum before any initial value is applied.
    seekBar.setProgress(0);
    //如果有初始值，设置初始值
    if (currentVal != null) {
      try {
        // An unparsable value is caught below, leaving the slider at the minimum and the value as
        // it was.
        this.currentValue = Float.parseFloat(currentVal);
        if (decimalMode == 0) {
          // The label is written here directly because the change listener is not attached until
          // after the initial progress is set.
          valueView.setText(String.format(Locale.getDefault(), "%d%s", currentValue.intValue(), unit));
        } else {
          valueView.setText(String.format(Locale.getDefault(), "%s%s", String.valueOf(currentValue), unit));
        }
        // With the earlier example, an initial value of 20.5 gives 20.5 × 2 − 32 = progress 9.
        seekBar.setProgress((int) (currentValue * scale - minProgress));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    //seekBar监听进度变化，更新值显示
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The inverse mapping: progress 9 gives (9 + 32) / 2 = 20.5.
        currentValue = (progress + minProgress) / scale;
        if (decimalMode == 0) {
          valueView.setText(String.format(Locale.getDefault(), "%d%s", currentValue.intValue(), unit));
        } else {
          valueView.setText(String.format(Locale.getDefault(), "%s%s", String.valueOf(currentValue), unit));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }


  @Override
  public HashMap<String, Object> getData() {
    HashMap<String, Object> result = new HashMap<>();
    if (currentValue != null) {
      result.put(identifier, currentValue);
    }
    return result;
  }

  @Override
  public String getDescription() {
    // Returns the label as displayed, with its unit, for example "20.5℃", which collectActions
    // uses as the description.
    return valueView.getText().toString();
  }

}
