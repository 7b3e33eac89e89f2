/*
 * Lets the user build a numeric comparison for one property: a single-select row of tags picks the
 * operator and a seek bar picks the value. bindValue reads the property's spec JSON (step, unit,
 * min, max and an enum of operator codes to labels), rescales the range so the seek bar's integer
 * progress covers it, and restores a stored CompareBean if one is given. getData and
 * getDescription read the selected tag and current value back, so they rely on bindValue having
 * filled the options list and the value first.
 */
package com.elralio.smarthome.ui.automation.view.spec;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.elralio.smarthome.support.api.bean.automation.CompareBean;
import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class EnumRangeView extends FrameLayout implements CompareValueView {
    private TagFlowLayout tagFlow;
    private TextView minText, maxText;
    private AppCompatSeekBar seekBar;
    private TextView valueText;

    private String propertyName;
    /**
     * Raw spec bounds and step, as read from the specs object; they keep earlier values if a later
     * spec has no specs object.
     */
    private float step, minValue, maxValue;
    // 数值放大系数
    private float scale = 1.0f;
    // 是否带小数点
    private int decimalMode = 0;
    // 放大后的最大最小值
    private int minScaled, maxScaled;
    /**
     * Tag padding in pixels (6dp); tags use three times this horizontally.
     */
    private int padding;

    /**
     * Current value in spec units; it stays null until a stored value parses or the user moves the
     * seek bar, and getData returns null while it is null.
     */
    private Float value;
    private String unit = "";

    /**
     * Operator tags built from the spec's enum in key order; tag positions from the flow layout
     * index into this list.
     */
    private ArrayList<EnumOption> options = new ArrayList<>();

    public EnumRangeView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_trigger_value_enum_range, this, true);
        tagFlow = findViewById(R.id.layout_tag_flow);

        minText = findViewById(R.id.tv_min);
        maxText = findViewById(R.id.tv_max);
        valueText = findViewById(R.id.tv_value);

        seekBar = findViewById(R.id.seekBar);

        tagFlow.setMaxSelectCount(1);
        int border = DensityUtil.dp2px(context, 8.0f);
        // Adds 8dp of vertical padding around the whole view.
        setPadding(0, border, 0, border);

        padding = DensityUtil.dp2px(context, 6.0f);
    }

    @Override
    public void bindValue(String propertyName, String typeValue, CompareBean data) {
        this.propertyName = propertyName;
        // typeValue is the property's data type JSON, and its specs object supplies every range
        // setting below.
        JSONObject typeJson = JSON.parseObject(typeValue);
        JSONObject range = typeJson.getJSONObject("specs");
        if (range != null) {
            step = range.getFloat("step");
            unit = range.getString("unit");
            minValue = range.getFloat("min");
            maxValue = range.getFloat("max");
        }

        // scale turns spec units into whole seek bar steps: step 0.5 gives scale 2, and because
        // 0.5 differs from its int part 0, decimalMode becomes 1 and values show decimals. A zero
        // step keeps the previous scale and mode, initially 1 and 0.
        if (step != 0) {
            scale = 1.0f / step;
            decimalMode = step != (int) step ? 1 : 0;
        }

        // Example: min 0, max 10 and step 0.5 give minScaled 0 and maxScaled 20, so the bar has
        // positions 0 to 20. The int cast truncates toward zero.
        minScaled = (int) (minValue * scale);
        maxScaled = (int) (maxValue * scale);

        if (decimalMode == 0) {
            minText.setText(String.valueOf((int) minValue));
            maxText.setText(String.valueOf((int) maxValue));
        } else {
            minText.setText(String.valueOf(minValue));
            maxText.setText(String.valueOf(maxValue));
        }
        // Progress is an offset from minScaled, so the bar always starts at 0 whatever the
        // minimum.
        seekBar.setMax(maxScaled - minScaled);
        seekBar.setProgress(0);

        if (data != null && data.compareValue != null) {
            try {
                // Restores a stored value. With min 16, step 1 and value "25", progress becomes 25
                // - 16 = 9. An unparsable value only prints a stack trace and leaves value as it
                // was.
                value = Float.parseFloat(data.compareValue);
                if (decimalMode == 0) {
                    valueText.setText(String.format(Locale.getDefault(), "%d%s", value.intValue(), unit));
                } else {
                    valueText.setText(String.format(Locale.getDefault(), "%s%s", String.valueOf(value), unit));
                }
                seekBar.setProgress((int) (value * scale - minScaled));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Registered after the preset progress is set. From then on, each progress change
        // recomputes value; for example, step 0.5, min 0 and progress 7 give (7 + 0) / 2 = 3.5.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value = (progress + minScaled) / scale;
                if (decimalMode == 0) {
                    valueText.setText(String.format(Locale.getDefault(), "%d%s", value.intValue(), unit));
                } else {
                    valueText.setText(String.format(Locale.getDefault(), "%s%s", String.valueOf(value), unit));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Cleared so that binding again does not stack options from an earlier spec.
        options.clear();

        if (range != null) {
            JSONObject enums = range.getJSONObject("enum");
            // Each key of the enum object is an operator code such as gt or lte, and its value is
            // the tag label.
            for (String key : enums.keySet()) {
                EnumOption option = new EnumOption();
                option.key = key;
                option.label = enums.getString(key);
                options.add(option);
            }
        }

        // Tags are drawn hollow with normal text and switch to a solid background with white text
        // while selected.
        TagAdapter<EnumOption> adapter = new TagAdapter<EnumOption>(options) {
            @Override
            public void onSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
                ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
            }

            @Override
            public void unSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_normal));
            }

            @Override
            public View getView(FlowLayout parent, int position, EnumOption o) {
                TextView view = new TextView(parent.getContext());
                view.setPadding(3 * padding, padding, 3 * padding, padding);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                view.setText(o.label);

                return view;
            }
        };


        tagFlow.setAdapter(adapter);

        // Preselects the tag whose key equals the stored operator turned into a code, e.g. ">="
        // becomes gte. Only the first match is taken, and no match leaves nothing selected.
        if (data != null) {
            HashSet<Integer> preset = new HashSet<>();
            for (int ix = 0; ix < options.size(); ++ix) {
                if (TextUtils.equals(CompareOperators.toCode(data.compareType), options.get(ix).key)) {
                    preset.add(ix);
                    break;
                }
            }
            adapter.setSelectedList(preset);
        }
    }

    @Override
    public CompareBean getData() {
        // At most one tag can be selected, so the loop fills the bean from that tag. Its key goes
        // back to an operator symbol, and the value goes through String.valueOf, so 3.5 becomes
        // "3.5" and 25 becomes "25.0".
        Set<Integer> selects = tagFlow.getSelectedList();
        if (selects.size() == 0 || value == null) {
            return null;
        }
        CompareBean bean = new CompareBean();

        for (int ix : selects) {
            EnumOption option = options.get(ix);

            bean.propertyName = propertyName;
            bean.compareType = CompareOperators.toOperator(option.key);
            bean.compareValue = String.valueOf(value);
        }
        return bean;
    }

    @Override
    public String getDescription() {
        // Gives only the value with its unit, e.g. "25" plus unit with decimals off or "3.5" plus
        // unit otherwise; the caller adds the property name and operator wording. With nothing
        // selected, the result is an empty string.
        Set<Integer> selects = tagFlow.getSelectedList();
        StringBuilder sb = new StringBuilder();
        for (int ix : selects) {
            EnumOption option = options.get(ix);
            if (decimalMode == 0) {
                sb.append(String.format(Locale.getDefault(), "%d%s", value.intValue(), unit));
            } else {
                sb.append(String.format(Locale.getDefault(), "%s%s", String.valueOf(value), unit));
            }
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Pairs one operator code from the spec's enum with its display label.
     */
    class EnumOption {
        public String key;
        public String label;
    }
}
