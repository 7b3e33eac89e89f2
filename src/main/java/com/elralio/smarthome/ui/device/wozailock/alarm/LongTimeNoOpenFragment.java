/*
 * Configures the lock's "LockNoOpen" service, which raises an alarm when the lock stays unopened
 * longer than a chosen number of hours. initData fetches the device services; when that service is
 * found, it sets the switch from the subscription flag and the hours from the rules'
 * "TimeInterval", given in seconds. The switch stays disabled until that load succeeds. Turning
 * the alarm on sends the rules with the current hours, turning it off invokes the service, and the
 * time row picks a value from TIME_OPTIONS and sends new rules. enabled and hours change only in
 * success callbacks.
 */
package com.elralio.smarthome.ui.device.wozailock.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.entity.KeyValueBean;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceBean;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceListBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.ListSelectDialog;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.Arrays;
import java.util.Locale;

public class LongTimeNoOpenFragment extends BaseStackFragment {

    /**
     * Choices for the time dialog: each label is the number of hours, and the value is that
     * number, which is converted to seconds when sent.
     */
    private static final KeyValueBean[] TIME_OPTIONS = new KeyValueBean[]{
            new KeyValueBean("6小时", 6),
            new KeyValueBean("12小时", 12),
            new KeyValueBean("24小时", 24),
            new KeyValueBean("36小时", 36),
            new KeyValueBean("48小时", 48)
    };

    private TitleView titleView;
    private SwitchCompat alarmSwitch;
    private View timeItem;
    private TextView timeText;

    private String deviceId;
    /**
     * Defaults to 24 until rules are loaded; initView shows it, and it is used when the alarm is
     * first turned on.
     */
    private int hours = 24;
    /**
     * Holds the last state the server confirmed. onClickView uses it, not the switch's checked
     * state, to decide between turning the alarm on and off.
     */
    private boolean enabled = false;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lock_abnormal_config;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            String type = bundle.getString("type");

            DialogManager.showLoading(fragmentManager, pageName);
            DeviceRepository.getInstance().fetchDeviceServices(deviceId, type, new ResultCallback<DeviceServiceListBean>() {
                @Override
                public void onSuccess(DeviceServiceListBean data) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    if (data.services != null && data.services.size() > 0) {
                        DeviceServiceBean serviceBean = null;
                        for (DeviceServiceBean tmp : data.services) {
                            if ("LockNoOpen".equals(tmp.code)) {
                                serviceBean = tmp;
                                break;
                            }
                        }
                        if (serviceBean != null) {
                            // Any non-zero isSubscription counts as on.
                            enabled = (serviceBean.isSubscription != 0);
                            // The switch is enabled only once the service has been found, and that
                            // also unlocks the time row.
                            alarmSwitch.setEnabled(true);
                            alarmSwitch.setChecked(enabled);
                            if (enabled) {
                                timeItem.setVisibility(View.VISIBLE);
                            } else {
                                timeItem.setVisibility(View.GONE);
                            }

                            JSONObject args = JSON.parseObject(serviceBean.rules);
                            if (args != null && args.containsKey("TimeInterval")) {
                                int timeInterval = args.getIntValue("TimeInterval");
                                // Converts seconds to whole hours by integer division, so 43200
                                // gives 12 and 5400 gives 1.
                                hours = timeInterval / 3600;
                                timeText.setText(String.format(Locale.getDefault(), "%d小时", hours));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.long_time_no_open_alarm))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        TextView label = rootView.findViewById(R.id.tv_label_name);
        label.setText(R.string.long_time_no_open_alarm);

        label = rootView.findViewById(R.id.tv_label_time);
        label.setText(R.string.at_most_time);

        label = rootView.findViewById(R.id.tv_tip);
        label.setText(R.string.long_time_no_open_alarm_tip);

        alarmSwitch = rootView.findViewById(R.id.switch_alarm);
        alarmSwitch.setOnClickListener(this);
        // Stays disabled until initData finds the "LockNoOpen" service, so no toggle can be sent
        // before the current state is known.
        alarmSwitch.setEnabled(false);

        timeItem = rootView.findViewById(R.id.item_time);
        timeItem.setOnClickListener(this);

        timeText = rootView.findViewById(R.id.tv_time);
        timeText.setText(String.format(Locale.getDefault(), "%d小时", hours));
    }

    @Override
    public void onClickView(View v) {
        if (v == alarmSwitch) {
            // enabled still holds the state from before this click. Turning off calls
            // invokeService for "LockNoOpen"; turning on sends the rules with the current
            // interval.
            if (enabled) {
                DialogManager.showLoading(fragmentManager, pageName);
                DeviceRepository.getInstance().invokeService(deviceId, "LockNoOpen", new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        enabled = false;
                        timeItem.setVisibility(View.GONE);
                        DialogManager.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Restores the switch to the unchanged enabled value, undoing the toggle
                        // the click made.
                        alarmSwitch.setChecked(enabled);
                        DialogManager.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(msg);
                    }
                });
            } else {
                DialogManager.showLoading(fragmentManager, pageName);
                JSONObject args = new JSONObject();
                // The interval is sent as a string of seconds, so 24 hours becomes "86400".
                args.put("TimeInterval", String.valueOf(hours * 3600));
                DeviceRepository.getInstance().setServiceRules(deviceId, "LockNoOpen", args, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        enabled = true;
                        timeItem.setVisibility(View.VISIBLE);
                        DialogManager.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        alarmSwitch.setChecked(enabled);
                        DialogManager.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(msg);
                    }
                });
            }
        } else if (v == timeItem) {
            // Ignores taps until the service has loaded.
            if (!alarmSwitch.isEnabled()) {
                return;
            }

            // The option matching the current hours is passed for preselection through
            // findOptionByValue.
            new ListSelectDialog<KeyValueBean>(fragmentManager).setTitle(getString(R.string.time_config))
                    .setItems(Arrays.asList(TIME_OPTIONS), findOptionByValue(TIME_OPTIONS, hours))
                    .setListener(new ListSelectDialog.OnItemSelectListener<KeyValueBean>() {
                        @Override
                        public void onItemSelected(int position, KeyValueBean item) {
                            DialogManager.showLoading(fragmentManager, pageName);
                            // item.value is in hours. It is stored in hours only after the request
                            // succeeds, so a failed request leaves the displayed time unchanged.
                            final int hoursValue = item.value;
                            JSONObject args = new JSONObject();
                            args.put("TimeInterval", String.valueOf(hoursValue * 3600));
                            DeviceRepository.getInstance().setServiceRules(deviceId, "LockNoOpen", args, new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object data) {
                                    hours = hoursValue;
                                    timeText.setText(String.format(Locale.getDefault(), "%d小时", hours));
                                    DialogManager.dismissDialog(fragmentManager, pageName);
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    DialogManager.dismissDialog(fragmentManager, pageName);
                                    ToastUtil.showToast(msg);
                                }
                            });
                        }
                    }).show();
        }
    }

    /**
     * Returns the first option whose value equals value, or null when none does; for example,
     * hours 1 from a 5400-second interval matches no option.
     */
    private KeyValueBean findOptionByValue(KeyValueBean[] options, int value) {
        KeyValueBean result = null;
        for (KeyValueBean item : options) {
            if (item.value == value) {
                result = item;
                break;
            }
        }
        return result;
    }
}
