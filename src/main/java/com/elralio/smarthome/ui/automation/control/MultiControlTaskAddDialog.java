/*
 * Shows a bottom-anchored dialog where the user picks one or more switch endpoints of a single
 * device and turns the picks into multi-control tasks. The constructor inflates the views first
 * and then fills the tag picker with one entry per endpoint. The endpoint count is read by
 * reflection from the device's model class when that class implements the power-switch interface.
 * When OK is pressed, each selected endpoint key becomes a task tied to the device id, the list
 * goes to the listener if one is set, and the dialog closes.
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
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.ui.device.model.IPowerSwitch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MultiControlTaskAddDialog extends Dialog {

    private final Activity activity;
    private final Device device;

    private LinearLayout layout_content;
    private TextView tv_title;
    private View btn_ok;
    private View btn_cancel;
    private MultiValueEnumView multiValueEnumView;

    private OnActionAddListener listener;
    /**
     * Returns this so the listener can be chained onto the constructor; it is read only when OK is
     * clicked, so setting it after construction is enough.
     */
    public MultiControlTaskAddDialog setOnActionAddListener(OnActionAddListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Passed to the tag view as its identifier; the view stores it but the selection logic here
     * does not depend on it.
     */
    private static final String identifier = "PowerSwitch";

    public MultiControlTaskAddDialog(Activity activity, Device device) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.device = device;
        // Must run before initData, because initContentView creates multiValueEnumView, which
        // initData then fills.
        initDialog(true);
        initData();
    }

    private void initDialog(boolean isCancelable) {
        // Fixes the content width to the full screen width, so with bottom gravity the dialog
        // spans the screen like an action sheet.
        setContentView(initContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(isCancelable);

        Window window = getWindow();
        // getWindow can return null; the content view and cancel flag are already applied, so only
        // the bottom gravity is skipped.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    private View initContentView() {
        View view = View.inflate(activity, R.layout.dialog_automation_action_add, null);
        tv_title = view.findViewById(R.id.tv_title);
        layout_content = view.findViewById(R.id.layout_content);
        multiValueEnumView = new MultiValueEnumView(activity);
        layout_content.addView(multiValueEnumView);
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
                // With no listener the selection is dropped, but the dialog still dismisses.
                if (listener != null) {
                    listener.onActionAdd(getTaskList());
                }
                dismiss();
            }
        });
        return view;
    }

    // Reads the static endpoint_number of power-switch models; defaults to 1
    private int getEndpointByDeviceType(String deviceType) {
        // Non-switch models, unknown types and reflection failures all fall back to one endpoint.
        int endpoint = 1;
        Class<?> deviceClazz = DeviceInfoMap.getModelClassByType(deviceType);
        if (deviceClazz != null) {
            // getInterfaces lists only interfaces the class declares itself, so a model that gets
            // IPowerSwitch only through a superclass keeps the default of 1.
            Class<?>[] interfaces = deviceClazz.getInterfaces();
            if (interfaces.length > 0) {
                for (Class<?> interfaceClass : interfaces) {
                    if (interfaceClass == IPowerSwitch.class) {
                        try {
                            Field fieldEpNumber = deviceClazz.getField("endpoint_number");
                            // The argument is ignored when the field is static, so passing the
                            // Class object works for a static endpoint_number.
                            endpoint = fieldEpNumber.getInt(deviceClazz);
                        } catch (NoSuchFieldException | IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        return endpoint;
    }

    private void initData() {
        int endpoint = getEndpointByDeviceType(device.type);
        JSONObject enumObject = new JSONObject();
        enumObject.put("type", "enum");
        JSONObject specsObject = new JSONObject();
        // Keys run from "1" up to the endpoint count; for 3 endpoints the specs are {"1":
        // prefix+"1", "2": prefix+"2", "3": prefix+"3"}, with each label made of a fixed prefix
        // and the number.
        for (int i = 1; i <= endpoint; i++) {
            specsObject.put(String.valueOf(i), "开关" + i);
        }
        enumObject.put("specs", specsObject);
        // The null third argument means no entry is preselected.
        multiValueEnumView.setData(identifier, enumObject.toJSONString(), null);
    }

    private List<MultiControlTaskBean> getTaskList() {
        List<MultiControlTaskBean> taskList = new ArrayList<>();
        Set<String> keys = multiValueEnumView.getData().keySet();
        // Each selected key is an endpoint number string; the order follows the HashMap key set,
        // not ascending endpoint order, and an empty selection yields an empty list.
        for (String key : keys) {
            MultiControlTaskBean task = new MultiControlTaskBean();
            task.ep = key;
            task.thingId = device.deviceId;
            taskList.add(task);
        }
        return taskList;
    }

    /**
     * Receives the tasks built from the selection when OK is pressed.
     */
    public interface OnActionAddListener {
        void onActionAdd(List<MultiControlTaskBean> tasks);
    }

}
