/*
 * Shows and edits the lock's sudden-open alarm for one device. initData reads deviceId and type
 * from the arguments and loads the device's services. From the LockSuddenOpen entry it sets the
 * switch and the interval in days, and the switch stays disabled until that entry arrives. Tapping
 * the switch asks the server to turn the alarm off or on. Tapping the time row lets the user pick
 * a day count from DURATION_OPTIONS and saves it as seconds. alarmEnabled and intervalDays hold
 * the last state the server confirmed, and failures restore the switch from alarmEnabled.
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
import java.util.List;
import java.util.Locale;

public class SuddenOpenAlarmFragment extends BaseStackFragment {

    /**
     * Choices for the time picker. Each label pairs with a day count in value, which
     * findBeanByValue matches against intervalDays and onItemSelected converts to seconds.
     */
    private static final KeyValueBean[] DURATION_OPTIONS = new KeyValueBean[]{
            new KeyValueBean("3天", 3),
            new KeyValueBean("7天", 7),
            new KeyValueBean("10天", 10),
            new KeyValueBean("14天", 14),
            new KeyValueBean("30天", 30),
            new KeyValueBean("60天", 60),
            new KeyValueBean("180天", 180),
            new KeyValueBean("360天", 360)
    };

    private TitleView titleView;
    private SwitchCompat alarmSwitch;
    private View timeItem;
    private TextView timeText;

    private String deviceId;
    /**
     * Day count shown in timeText. It starts at 7 and changes only when the server reports or
     * accepts a new interval.
     */
    private int intervalDays = 7;
    /**
     * Server-confirmed alarm state. onClickView uses it to decide whether a switch tap turns the
     * alarm off or on, and the failure handlers reset the switch to it.
     */
    private boolean alarmEnabled = false;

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
        Bundle arguments = getArguments();
        // Without arguments nothing is loaded, and the switch stays disabled as initView left it.
        if (arguments != null) {
            deviceId = arguments.getString("deviceId");
            String type = arguments.getString("type");
            // The loading dialog is keyed by pageName, so both callbacks dismiss the same one.
            DialogManager.showLoading(fragmentManager, pageName);
            DeviceRepository.getInstance().fetchDeviceServices(deviceId, type, new ResultCallback<DeviceServiceListBean>() {
                @Override
                public void onSuccess(DeviceServiceListBean result) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    List<DeviceServiceBean> serviceList = result.services;
                    if (serviceList != null && serviceList.size() > 0) {
                        for (DeviceServiceBean serviceBean : result.services) {
                            // Only the first service whose code is LockSuddenOpen is used, and the
                            // break ends the scan there. If none matches, the switch stays
                            // disabled and the time row stays inactive.
                            if ("LockSuddenOpen".equals(serviceBean.code)) {
                                // Any nonzero isSubscription counts as enabled.
                                alarmEnabled = serviceBean.isSubscription != 0;
                                alarmSwitch.setEnabled(true);
                                alarmSwitch.setChecked(alarmEnabled);
                                // rules is parsed as a JSON object string. The interval is read
                                // only when the object exists and has a TimeInterval key;
                                // otherwise the default of 7 days stays.
                                JSONObject args = JSON.parseObject(serviceBean.rules);
                                if (args != null && args.containsKey("TimeInterval")) {
                                    int intervalSeconds = args.getIntValue("TimeInterval");
                                    // The server value is in seconds, so 604800 / 86400 gives 7
                                    // days. Integer division drops the remainder, so 90000 seconds
                                    // shows as 1 day.
                                    intervalDays = intervalSeconds / (24 * 60 * 60);
                                    timeText.setText(String.format(Locale.getDefault(), "%d天", intervalDays));
                                }
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast(message);
                }
            });
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.suddenly_open_alarm))
                .setBackButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        TextView labelText = rootView.findViewById(R.id.tv_label_name);
        labelText.setText(R.string.suddenly_open_alarm);
        TextView labelTime = rootView.findViewById(R.id.tv_label_time);
        labelTime.setText(R.string.at_least_time);
        TextView tipText = rootView.findViewById(R.id.tv_tip);
        tipText.setText(R.string.suddenly_open_alarm_tip);

        alarmSwitch = rootView.findViewById(R.id.switch_alarm);
        alarmSwitch.setOnClickListener(this);
        // Stays disabled until initData finds the LockSuddenOpen service; the enabled state also
        // gates the time row in onClickView.
        alarmSwitch.setEnabled(false);

        timeItem = rootView.findViewById(R.id.item_time);
        timeItem.setOnClickListener(this);
        // The time row starts hidden; only its text is prepared below.
        timeItem.setVisibility(View.GONE);
        timeText = rootView.findViewById(R.id.tv_time);
        // Shows the default of 7 days until the server value arrives.
        timeText.setText(String.format(Locale.getDefault(), "%d天", intervalDays));
    }

    @Override
    public void onClickView(View view) {
        if (view == alarmSwitch) {
            // By the time this listener runs, the switch has already toggled its own checked
            // state. So the branch is chosen from alarmEnabled, not from isChecked.
            if (alarmEnabled) { // 关闭报警
                DialogManager.showLoading(fragmentManager, pageName);
                // Disabling goes through invokeService, and alarmEnabled flips only after the
                // server reports success.
                DeviceRepository.getInstance().invokeService(deviceId, "LockSuddenOpen", new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        alarmEnabled = false;
                        DialogManager.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // Undoes the switch's own toggle by restoring the last confirmed state.
                        alarmSwitch.setChecked(alarmEnabled);
                        DialogManager.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(message);
                    }
                });
            } else { // 打开报警
                DialogManager.showLoading(fragmentManager, pageName);
                // Enabling sends an empty rules object, so the stored interval is not resent here.
                JSONObject actionArgs = new JSONObject();
                DeviceRepository.getInstance().setServiceRules(deviceId, "LockSuddenOpen", actionArgs, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        alarmEnabled = true;
                        DialogManager.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        alarmSwitch.setChecked(alarmEnabled);
                        DialogManager.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(message);
                    }
                });
            }
        } else if (view == timeItem && alarmSwitch.isEnabled()) {
            // Reached only for the time row while the switch is enabled, which means the service
            // has loaded. The option equal to intervalDays is preselected; a server value outside
            // the list, such as 5 days, passes null as the selection.
            new ListSelectDialog<KeyValueBean>(fragmentManager)
                    .setTitle(getString(R.string.time_config))
                    .setItems(Arrays.asList(DURATION_OPTIONS), findBeanByValue(DURATION_OPTIONS, intervalDays))
                    .setListener(new ListSelectDialog.OnItemSelectListener<KeyValueBean>() {
                        @Override
                        public void onItemSelected(int index, KeyValueBean selectedBean) {
                            DialogManager.showLoading(fragmentManager, pageName);
                            int interval = selectedBean.value;
                            JSONObject args = new JSONObject();
                            // Days become seconds sent as a string; for example, 14 * 86400 gives
                            // "1209600".
                            args.put("TimeInterval", String.valueOf(interval * 24 * 60 * 60));
                            DeviceRepository.getInstance().setServiceRules(deviceId, "LockSuddenOpen", args,
                                    new ResultCallback<Object>() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            // intervalDays and the label change only after the
                                            // server accepts the new value.
                                            intervalDays = interval;
                                            timeText.setText(String.format(Locale.getDefault(), "%d天", intervalDays));
                                            DialogManager.dismissDialog(fragmentManager, pageName);
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String message) {
                                            DialogManager.dismissDialog(fragmentManager, pageName);
                                            ToastUtil.showToast(message);
                                        }
                                    });
                        }
                    }).show();
        }
    }

    /**
     * Returns the first bean whose value equals value, or null when none does.
     */
    private KeyValueBean findBeanByValue(KeyValueBean[] list, int value) {
        for (KeyValueBean bean : list) {
            if (bean.value == value) {
                return bean;
            }
        }
        return null;
    }
}
