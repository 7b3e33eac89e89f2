/*
 * Lets the user turn a lock's "long time not opened" alarm service on or off and choose how many
 * hours may pass before it fires. initData fetches the device's service list, finds the LockNoOpen
 * entry, and loads its subscription flag and TimeInterval rule into isAlarmOpen and timeInHours.
 * onClickView then subscribes, unsubscribes or re-subscribes with a new interval, and changes
 * local state only inside success callbacks. The interval is shown in hours but sent and read in
 * seconds, so TIME_UNIT_SCALE converts between the two.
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

public class LongTimeNoOpenConfigFragment extends BaseStackFragment {
    /**
     * Service code matched against the fetched service list and passed to every subscribe and
     * unsubscribe call.
     */
    private static final String SERVICE_CODE = "LockNoOpen";
    /**
     * Seconds per hour. The rule stores the interval in seconds while the UI works in hours, so 24
     * hours becomes 24 * 3600 = 86400.
     */
    private static final int TIME_UNIT_SCALE = 60 * 60;
    /**
     * Key of the interval entry inside the service's rules JSON and inside the rule object sent
     * when subscribing.
     */
    private static final String SERVICE_RULE_TIME_INTERVAL = "TimeInterval";

    /**
     * Interval choices offered in the selection dialog, each pairing a label with its hour count;
     * findBeanByValue matches timeInHours against these values to preselect one.
     */
    private static final KeyValueBean[] dataArray = new KeyValueBean[]{
            new KeyValueBean("6小时", 6),
            new KeyValueBean("12小时", 12),
            new KeyValueBean("24小时", 24),
            new KeyValueBean("36小时", 36),
            new KeyValueBean("48小时", 48),
    };

    private TitleView titleView;
    private String deviceId;
    private SwitchCompat switch_alarm;
    private View item_time;
    private TextView tv_time;

    /**
     * Starts at 24 until the server rule replaces it; both the displayed text and the subscribe
     * request use it.
     */
    private int timeInHours = 24;
    /**
     * Last subscription state the server confirmed; the switch handler reads it to choose between
     * subscribe and unsubscribe, and uses it to restore the switch after a failure.
     */
    private boolean isAlarmOpen = false;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.long_time_no_open_alarm))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        ((TextView) rootView.findViewById(R.id.tv_label_name)).setText(R.string.long_time_no_open_alarm);
        ((TextView) rootView.findViewById(R.id.tv_label_time)).setText(R.string.at_most_time);
        ((TextView) rootView.findViewById(R.id.tv_tip)).setText(R.string.long_time_no_open_alarm_tip);

        switch_alarm = rootView.findViewById(R.id.switch_alarm);
        switch_alarm.setOnClickListener(this);
        // Disabled until the service appears in the fetched list, so the switch and the time row
        // cannot act before the real state is known.
        switch_alarm.setEnabled(false);

        item_time = rootView.findViewById(R.id.item_time);
        item_time.setOnClickListener(this);
        tv_time = rootView.findViewById(R.id.tv_time);
        // Shows the default interval until the server rule is loaded.
        tv_time.setText(String.format(Locale.getDefault(), "%d小时", timeInHours));
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without arguments nothing is fetched, and the switch stays disabled.
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            String type = bundle.getString("type");
            // The loading dialog is keyed by pageName and dismissed in both callbacks.
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            DeviceApiUnit.getInstance()
                    .getDeviceServices(deviceId, type, new CommonApiListener<DeviceServiceListBean>() {
                        @Override
                        public void onSuccess(DeviceServiceListBean bean) {
                            DialogUtil.dismissDialog(fragmentManager, pageName);
                            // Only the first service whose code matches is used; if none matches,
                            // the switch stays disabled and the defaults remain.
                            if (bean.services != null && bean.services.size() > 0) {
                                for (DeviceServiceBean service : bean.services) {
                                    if (SERVICE_CODE.equals(service.code)) {
                                        // Any nonzero flag counts as subscribed.
                                        isAlarmOpen = (service.isSubscription != 0);
                                        switch_alarm.setEnabled(true);
                                        switch_alarm.setChecked(isAlarmOpen);
                                        // The time row is shown only while the alarm is
                                        // subscribed.
                                        if (isAlarmOpen) {
                                            item_time.setVisibility(View.VISIBLE);
                                        } else {
                                            item_time.setVisibility(View.GONE);
                                        }
                                        JSONObject jsonObject = JSON.parseObject(service.rules);
                                        if (jsonObject != null && jsonObject.containsKey(SERVICE_RULE_TIME_INTERVAL)) {
                                            int secondInInt = jsonObject.getIntValue(SERVICE_RULE_TIME_INTERVAL);
                                            // Integer division drops partial hours: 86400 gives
                                            // 24, 90000 gives 25, 5400 gives 1.
                                            timeInHours = secondInInt / TIME_UNIT_SCALE;
                                            tv_time.setText(String.format(Locale.getDefault(), "%d小时", timeInHours));
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            DialogUtil.dismissDialog(fragmentManager, pageName);
                            ToastUtil.showToast(msg);
                        }
                    });
        }
    }

    @Override
    public void onClickView(View view) {
        // SwitchCompat flips its own checked state before the click listener runs, so isAlarmOpen
        // still holds the old state and decides which request to send.
        if (view == switch_alarm) {
            if (isAlarmOpen) {
                DialogUtil.showLoadingDialog(fragmentManager, pageName);
                DeviceApiUnit.getInstance().unsubscribeDeviceService(deviceId, SERVICE_CODE, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        isAlarmOpen = false;
                        item_time.setVisibility(View.GONE);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Puts the switch back to the state the server last confirmed, undoing the
                        // flip made by the click.
                        switch_alarm.setChecked(isAlarmOpen);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(msg);
                    }
                });
            } else {
                DialogUtil.showLoadingDialog(fragmentManager, pageName);
                JSONObject subRuleObj = new JSONObject();
                // The interval is sent as a string of seconds, so 12 hours becomes "43200".
                subRuleObj.put(SERVICE_RULE_TIME_INTERVAL, String.valueOf(timeInHours * TIME_UNIT_SCALE));
                DeviceApiUnit.getInstance().subscribeDeviceService(deviceId, SERVICE_CODE, subRuleObj, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        isAlarmOpen = true;
                        item_time.setVisibility(View.VISIBLE);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        switch_alarm.setChecked(isAlarmOpen);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(msg);
                    }
                });
            }
        } else if (view == item_time) {
            // Ignored until the service has been found, so no rule is sent for a device whose
            // service is unknown.
            if (switch_alarm.isEnabled()) {
                new ListSelectDialog<KeyValueBean>(fragmentManager)
                        .setTitle(getString(R.string.time_config))
                        .setItems(Arrays.asList(dataArray), findBeanByValue(dataArray, timeInHours))
                        .setListener(new ListSelectDialog.OnItemSelectListener<KeyValueBean>() {
                            @Override
                            public void onItemSelected(int position, KeyValueBean bean) {
                                DialogUtil.showLoadingDialog(fragmentManager, pageName);
                                // Held in a final local so the callback can use it; timeInHours
                                // changes only after the server accepts, so a failed request
                                // leaves the old interval on screen.
                                final int time = bean.value;
                                JSONObject subRuleObj = new JSONObject();
                                subRuleObj.put(SERVICE_RULE_TIME_INTERVAL, String.valueOf(time * TIME_UNIT_SCALE));
                                // A new interval is applied by calling subscribe again with the
                                // new rule; isAlarmOpen is not touched.
                                DeviceApiUnit.getInstance().subscribeDeviceService(deviceId, SERVICE_CODE, subRuleObj, new CommonApiListener<Object>() {
                                    @Override
                                    public void onSuccess(Object bean) {
                                        timeInHours = time;
                                        tv_time.setText(String.format(Locale.getDefault(), "%d小时", timeInHours));
                                        DialogUtil.dismissDialog(fragmentManager, pageName);
                                    }

                                    @Override
                                    public void onFail(int code, String msg) {
                                        DialogUtil.dismissDialog(fragmentManager, pageName);
                                        ToastUtil.showToast(msg);
                                    }
                                });
                            }
                        })
                        .show();
            }

        }
    }

    /**
     * Linear scan that returns the first item whose value equals the argument, or null when there
     * is none.
     */
    private KeyValueBean findBeanByValue(KeyValueBean[] items, int value) {
        for (KeyValueBean item : items) {
            if (item.value == value) return item;
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lock_abnormal_config;
    }
}
