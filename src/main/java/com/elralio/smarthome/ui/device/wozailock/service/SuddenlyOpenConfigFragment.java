/*
 * Lets the user turn the lock's LockSuddenOpen device service on or off and pick its TimeInterval
 * rule from a fixed list of day counts. initData fetches the device's services; when that service
 * is found it enables the switch, shows the time row only if subscribed, and reads the stored
 * interval into timeInHours and tv_time. onClickView subscribes or unsubscribes on switch taps. On
 * taps of the time row it opens a ListSelectDialog over dataArray and resubscribes with the picked
 * interval. isAlarmOpen and timeInHours change only in success callbacks, so both track what the
 * server last confirmed.
 */
package com.elralio.smarthome.ui.device.wozailock.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.entity.KeyValueBean;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceBean;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceListBean;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.view.dialog.ListSelectDialog;

import java.util.Arrays;
import java.util.Locale;

public class SuddenlyOpenConfigFragment extends BaseStackFragment {
    private static final String SERVICE_CODE = "LockSuddenOpen";
    private static final String SERVICE_RULE_TIME_INTERVAL = "TimeInterval";
    /**
     * 3600 * 24 = 86400 links the stored TimeInterval to the day count: picking 7 sends "604800",
     * and a stored 604800 reads back as 7.
     */
    private static final int TIME_UNIT_SCALE = 3600 * 24;
    /**
     * Choices shown in the time dialog; each label is displayed and its value is the day count
     * that gets multiplied and sent.
     */
    private static final KeyValueBean[] dataArray = new KeyValueBean[]{
            new KeyValueBean("3天", 3), new KeyValueBean("7天", 7),
            new KeyValueBean("10天", 10), new KeyValueBean("14天", 14),
            new KeyValueBean("30天", 30), new KeyValueBean("60天", 60),
            new KeyValueBean("180天", 180), new KeyValueBean("360天", 360),
    };

    private String deviceId;

    private TitleView titleView;
    private SwitchCompat switch_alarm;
    private View item_time;
    private TextView tv_time;

    /**
     * Day count shown in tv_time and used to preselect the dialog entry; the default 7 matches an
     * entry in dataArray.
     */
    private int timeInHours = 7;
    private boolean isAlarmOpen = false;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_lock_abnormal_config;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.suddenly_open_alarm))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        TextView tv_label_name = rootView.findViewById(R.id.tv_label_name);
        tv_label_name.setText(R.string.suddenly_open_alarm);
        TextView tv_label_time = rootView.findViewById(R.id.tv_label_time);
        tv_label_time.setText(R.string.at_least_time);
        TextView tv_tip = rootView.findViewById(R.id.tv_tip);
        tv_tip.setText(R.string.suddenly_open_alarm_tip);

        switch_alarm = rootView.findViewById(R.id.switch_alarm);
        switch_alarm.setOnClickListener(this);
        // Disabled until initData finds the service, which also makes the time row ignore taps.
        switch_alarm.setEnabled(false);

        item_time = rootView.findViewById(R.id.item_time);
        item_time.setOnClickListener(this);
        // Hidden until a subscribed service is confirmed.
        item_time.setVisibility(View.GONE);
        tv_time = rootView.findViewById(R.id.tv_time);
        // Shows the default until the server's rule is read.
        tv_time.setText(String.format(Locale.getDefault(), "%d天", timeInHours));
    }

    @Override
    protected View getStatusBarPaddingView() {
        return this.titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            String deviceType = bundle.getString("type");
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            DeviceApiUnit.getInstance().getDeviceServices(deviceId, deviceType, new CommonApiListener<DeviceServiceListBean>() {
                @Override
                public void onSuccess(DeviceServiceListBean deviceServiceListBean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // A missing or empty service list leaves the switch disabled.
                    if (deviceServiceListBean.services == null || deviceServiceListBean.services.size() <= 0) {
                        return;
                    }
                    for (DeviceServiceBean deviceServiceBean : deviceServiceListBean.services) {
                        if (SERVICE_CODE.equals(deviceServiceBean.code)) {
                            // 服务是否开启
                            isAlarmOpen = deviceServiceBean.isSubscription != 0;
                            switch_alarm.setEnabled(true);
                            switch_alarm.setChecked(isAlarmOpen);
                            // The time row is shown only while the service is subscribed.
                            item_time.setVisibility(isAlarmOpen ? View.VISIBLE : View.GONE);

                            // 读取服务规则配置
                            JSONObject jsonObject = JSON.parseObject(deviceServiceBean.rules);
                            if (jsonObject != null) {
                                if (jsonObject.containsKey(SERVICE_RULE_TIME_INTERVAL)) {
                                    int serviceRuleTimeInterval = jsonObject.getIntValue(SERVICE_RULE_TIME_INTERVAL);
                                    // Integer division truncates, so a stored 100000 shows as 1
                                    // day.
                                    timeInHours = serviceRuleTimeInterval / TIME_UNIT_SCALE;
                                    // If the rule lacks TimeInterval, the default of 7 stays on
                                    // screen.
                                    tv_time.setText(String.format(Locale.getDefault(), "%d天", timeInHours));
                                }
                            }
                            // Only the first service with this code is used.
                            break;
                        }
                    }
                }

                @Override
                public void onFail(int errCode, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == switch_alarm) {
            // The branch follows isAlarmOpen, since the tap has already flipped the switch's
            // checked state.
            if (isAlarmOpen) {
                DialogUtil.showLoadingDialog(fragmentManager, pageName);
                DeviceApiUnit.getInstance().unsubscribeDeviceService(deviceId, SERVICE_CODE, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        isAlarmOpen = false;
                        item_time.setVisibility(View.GONE);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        // Restores the switch to the last confirmed state.
                        switch_alarm.setChecked(isAlarmOpen);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(msg);
                    }
                });
            } else {
                DialogUtil.showLoadingDialog(fragmentManager, pageName);
                // Turning on sends an empty rules object rather than the current timeInHours.
                JSONObject jsonObject = new JSONObject();

                DeviceApiUnit.getInstance().subscribeDeviceService(deviceId, SERVICE_CODE, jsonObject, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        isAlarmOpen = true;
                        item_time.setVisibility(View.VISIBLE);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        switch_alarm.setChecked(isAlarmOpen);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(msg);
                    }
                });
            }
        } else if (v == item_time) {
            // The time row is ignored until the service has been found.
            if (!switch_alarm.isEnabled()) {
                return;
            }

            ListSelectDialog<KeyValueBean> selectDialog = new ListSelectDialog<KeyValueBean>(fragmentManager).setTitle(getString(R.string.time_config));
            // Preselects the entry whose value equals timeInHours; a stored count that is not in
            // dataArray, such as 5, passes null.
            selectDialog.setItems(Arrays.asList(dataArray), findBeanByValue(dataArray, timeInHours)).setListener(new ListSelectDialog.OnItemSelectListener<KeyValueBean>() {
                @Override
                public void onItemSelected(int position, final KeyValueBean item) {
                    DialogUtil.showLoadingDialog(fragmentManager, pageName);
                    final int time = item.value;
                    JSONObject jsonObject = new JSONObject();
                    // The interval is sent as a string, for example "2592000" for 30.
                    jsonObject.put(SERVICE_RULE_TIME_INTERVAL, String.valueOf(time * TIME_UNIT_SCALE));

                    DeviceApiUnit.getInstance().subscribeDeviceService(deviceId, SERVICE_CODE, jsonObject, new CommonApiListener<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            // timeInHours and the label change only after the server accepts the
                            // new rule.
                            timeInHours = time;
                            tv_time.setText(String.format(Locale.getDefault(), "%d天", timeInHours));
                            DialogUtil.dismissDialog(fragmentManager, pageName);
                        }

                        @Override
                        public void onFail(int errCode, String msg) {
                            DialogUtil.dismissDialog(fragmentManager, pageName);
                            ToastUtil.showToast(msg);
                        }
                    });
                }
            }).show();
        }
    }

    /**
     * Linear search returning the first entry with the given value, or null when none matches.
     */
    private KeyValueBean findBeanByValue(KeyValueBean[] arr, int value) {
        for (KeyValueBean bean : arr) {
            if (bean.value == value) {
                return bean;
            }
        }
        return null;
    }
}
