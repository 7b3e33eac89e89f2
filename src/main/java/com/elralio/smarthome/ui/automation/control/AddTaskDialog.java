/*
 * Shows a bottom action sheet that lets the user choose which switch endpoints of one device
 * become multi-control tasks. The constructor builds the view, then fills a PowerSpecTagLayout
 * with one tag per endpoint. The endpoint count is read by reflection from the device's model
 * class. When the user taps OK, each selected tag becomes a MultiControlTaskBean, and the list
 * goes to the OnConfirmListener before the dialog closes.
 */
package com.elralio.smarthome.ui.automation.control;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.ui.device.model.IPowerSwitch;
import com.xinqihome.smarthome.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AddTaskDialog extends Dialog {
    public interface OnConfirmListener {
        void onConfirm(List<MultiControlTaskBean> selectedTasks);
    }

    private final Device device;
    private final Activity activity;

    private View okButton;
    private View cancelButton;
    private TextView titleText;
    private LinearLayout contentLayout;
    private PowerSpecTagLayout specLayout;

    private OnConfirmListener confirmListener;

    public AddTaskDialog(Activity context, Device device) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity = context;
        this.device = device;

        // This order is required: createContentView, called from initWindow, creates specLayout,
        // and setupSpecs binds into it. Running setupSpecs first would use a null specLayout.
        initWindow(true);
        setupSpecs();
    }

    public AddTaskDialog setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * Builds one task per selected tag, with ep set to the tag key ("1".."N") and thingId set to
     * this device. For example, if endpoints 1 and 3 are selected, the result is two beans with ep
     * "1" and "3". The order follows HashMap key iteration, not the order of selection. If nothing
     * is selected, the list is empty.
     */
    private List<MultiControlTaskBean> collectSelectedTasks() {
        List<MultiControlTaskBean> controlTaskBeans = new ArrayList<>();

        Set<String> data = specLayout.getData().keySet();
        for (String s : data) {
            MultiControlTaskBean item = new MultiControlTaskBean();
            item.ep = s;
            item.thingId = device.deviceId;
            controlTaskBeans.add(item);
        }

        return controlTaskBeans;
    }

    private View createContentView() {
        View v = View.inflate(activity, R.layout.dialog_automation_action_add, null);
        titleText = v.findViewById(R.id.tv_title);
        contentLayout = v.findViewById(R.id.layout_content);
        specLayout = new PowerSpecTagLayout(activity);
        contentLayout.addView(specLayout);

        cancelButton = v.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton = v.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, OK still closes the dialog and discards the selection.
                if (confirmListener != null) {
                    confirmListener.onConfirm(collectSelectedTasks());
                }

                dismiss();
            }
        });

        return v;
    }

    /**
     * endpointNumber stays 1 in several cases: the type has no model class, the class does not
     * directly implement IPowerSwitch, or the endpoint_number field cannot be read. Only
     * interfaces declared directly on the model class are checked, not inherited ones.
     */
    private void setupSpecs() {
        String typeId = device.type;
        Class<?> energy = DeviceInfoMap.getModelClassByType(typeId);
        int endpointNumber = 1;
        if (energy != null) {
            Class<?>[] modelClass = energy.getInterfaces();

            if(modelClass.length > 0){
                for (Class<?> interfaceClass : modelClass) {
                    if (interfaceClass == IPowerSwitch.class) {
                        try {
                            // getField finds only public fields. A missing or inaccessible field
                            // is logged and the default of 1 is kept.
                            Field field = energy.getField("endpoint_number");
                            endpointNumber = field.getInt(energy);
                        } catch (NoSuchFieldException | IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
        }

        JSONObject action = new JSONObject();
        action.put("type", "enum");
        JSONObject specJson =
                new JSONObject();
        // For endpointNumber 3, this produces specs {"1":"开关1","2":"开关2","3":"开关3"}. The keys are
        // what later become each task's ep.
        for (int i = 1; i <= endpointNumber; i++) {
            specJson.put(String.valueOf(i), "开关" + i);
        }
        action.put("specs", specJson);
        // Passing null as data leaves every tag unselected at first.
        specLayout.bind("PowerSwitch", action.toJSONString(), null);
    }

    private void initWindow(boolean cancelable) {
        // The width is the full screen width. The -1 height is
        // ViewGroup.LayoutParams.MATCH_PARENT.
        setContentView(createContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), -1));
        setCancelable(cancelable);

        Window window = getWindow();
        if (null == window) {
            return;
        }
        // Bottom gravity, together with the action-sheet style, places the dialog at the bottom
        // edge.
        window.setGravity(Gravity.BOTTOM);
    }
}
