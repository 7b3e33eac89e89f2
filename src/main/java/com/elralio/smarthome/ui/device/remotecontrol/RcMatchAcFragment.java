/*
 * Guides the user through matching an air conditioner to one of several infrared code libraries
 * available for a brand and device type. initData reads the device id and arguments, then loadRids
 * fetches the library ids into rids; each page tests one library, chosen by pageIndex. Tapping a
 * key sends a match request built from the current library and a locally simulated AC state, then
 * asks whether the appliance reacted. A yes marks the key as matched; a no moves to the next
 * library and clears the matches. Once three keys match, confirm binds that library to the device,
 * registers the result and closes the screen.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.RemoteControlRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.api.bean.remotecontrol.RCDeviceBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.RidListBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.remotecontrol.data.RCDataMapAc;
import com.elralio.smarthome.util.FlagUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.util.VibrationUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class RcMatchAcFragment extends BaseStackFragment {

    private TitleView titleView;
    private View statusLayout;                      // 显示状态的layout
    private ImageView modeIcon;                     // 空调运行模式
    private ImageView windSpeedIcon;                // 风速
    private ImageView windsweeperIcon;              // 上下摆风
    private TextView temperatureText;               // 空调运行温度

    private View confirmButton;
    private View lastButton;
    private View nextButton;
    private TextView pageText;

    private String deviceId;
    private String deviceType;
    /**
     * Stays -1 when the arguments lack "brandid"; it is passed unchanged to both repository calls.
     */
    private int brandId = -1;

    /**
     * Index into rids of the library under test. It is shown 1-based in pageText, and refreshPage
     * hides the last and next buttons at the two ends.
     */
    private int pageIndex = 0;
    /**
     * Key names, each being a view tag without its "btn_" prefix, that the user confirmed the
     * appliance responded to on the current library. The set is cleared on every page change, and
     * three or more entries reveal the confirm button.
     */
    private HashSet<String> matchedKeys = new HashSet<>();
    /**
     * Library ids for this brand and type. The list stays empty until loadRids succeeds, and key
     * taps are ignored while it is empty.
     */
    private ArrayList<Integer> rids = new ArrayList<>();
    private View.OnClickListener keyClickListener = new View.OnClickListener() {// 按键点击
        @Override
        public void onClick(View v) {
            // sendKey reads rids.get(pageIndex), so taps before the ids arrive (or after a failed
            // load) do nothing.
            if (rids.size() == 0) {
                return;
            }
            String tag = (String) v.getTag();
            // Tags have the form "btn_" + key, so substring(4) drops the four-character prefix:
            // "btn_mode" gives "mode".
            final String key = tag.substring(4);
            // A key already confirmed for this library is not resent.
            if (matchedKeys.contains(key)) {
                return;
            }
            // sendKey returns false for a key it does not handle or when the MQTT send fails; the
            // state and the dialog are then skipped.
            if (sendKey(key)) {
                VibrationUtil.vibrate();
                final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                dialog.setContent(R.string.rc_add_response_tip_ac)
                        .setPositiveButton(R.string.have_response, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // refreshPage swaps this key to its match icon and shows confirm
                                // once three keys are matched.
                                matchedKeys.add(key);
                                refreshPage();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveDefaultColor()
                        .setNegativeButton(R.string.no_response, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // On the final library, "no response" only closes the dialog and
                                // leaves the page as it is.
                                if (pageIndex >= rids.size() - 1) {
                                    return;
                                }
                                // Icons are restored and the set cleared before moving on, so
                                // matches from one library never count toward the next. Only the
                                // temperature returns to 22; power, mode, wind speed and swing
                                // carry over to the next library.
                                resetMatchedIcons();
                                pageIndex = pageIndex + 1;
                                targetTemperature = 22;
                                refreshPage();
                                ToastUtil.showToast("已切换到下一个码库");
                            }
                        })
                        .show();
            } else {
                ToastUtil.showToast("发送失败");

            }
        }
    };

    /**
     * Simulated appliance state used to build each request. sendKey changes a field only after its
     * request is sent, and every key except power also forces powerState to 1.
     */
    private int powerState = 1;//是否开启，1开启，0关闭
    private int workMode = 0;// 0自动，1制冷，2制热，3通风，4除湿
    private int windSpeed = 0;//风速
    private int swingState = 0;//摆风，只支持上下
    /**
     * Kept within 16..30 by the increase and decrease branches of sendKey, and reset to 22
     * whenever the page changes.
     */
    private int targetTemperature = 22;//温度

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /**
     * Restores the normal icon of each matched key, then empties the set. The loop must run before
     * the clear, because the set is what tells it which icons to restore.
     */
    private void resetMatchedIcons() {
        for (String key : matchedKeys) {
            ImageView img = findKeyView(key);
            img.setImageResource(RCDataMapAc.getIcon(key));
        }
        matchedKeys.clear();
    }

    /**
     * Looks up a key's view by the tag "btn_" + key under rootView; findViewWithTag returns null
     * when no view carries that tag.
     */
    private ImageView findKeyView(String key) {
        final String TAG_PREFIX = "btn_";
        return rootView.findViewWithTag(TAG_PREFIX + key);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_rc_match_ac;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The device id comes from the host activity's intent, while the type and brand come from
        // this fragment's arguments.
        Intent intent = fragmentManager.getIntent();
        deviceId = intent.getStringExtra("deviceId");
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceType = bundle.getString("type");
            brandId = bundle.getInt("brandid", -1);
        }
        loadRids();
    }

    /**
     * Shows a loading dialog tagged "get_data" and dismisses it on both outcomes. Success replaces
     * rids with the server list (a null list leaves it empty) and redraws the page. Failure leaves
     * rids empty, so key taps stay ignored.
     */
    private void loadRids() {
        DialogManager.showLoading(fragmentManager, "get_data");
        RemoteControlRepository.getInstance().getRemoteIds(brandId, deviceType, new ResultCallback<RidListBean>() {
            @Override
            public void onSuccess(RidListBean data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                rids.clear();
                if (data.rids != null) {
                    rids.addAll(data.rids);
                }
                refreshPage();
            }

            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
            }
        });
    }

    /**
     * Handles the previous and next buttons: it clears the matches, moves one library, resets the
     * temperature and redraws. pageIndex stays within rids only because refreshPage hides the
     * button that would step past either end.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == lastButton) {
            resetMatchedIcons();;
            pageIndex = pageIndex - 1;
            targetTemperature = 22;
            refreshPage();
        } else if (v == nextButton) {
            resetMatchedIcons();
            pageIndex = pageIndex + 1;
            targetTemperature = 22;
            refreshPage();
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.match_remote_control))
                .setRightText(getString(R.string.direction_for_use), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDirectionTip();
                    }
                }).setBackClickListener(this);
        statusLayout = rootView.findViewById(R.id.layout_status);
        temperatureText = rootView.findViewById(R.id.tv_temperature);                   // 设定温度
        windsweeperIcon = rootView.findViewById(R.id.iv_windsweeper);
        modeIcon = rootView.findViewById(R.id.iv_mode);
        windSpeedIcon = rootView.findViewById(R.id.iv_wind_speed);

        confirmButton = rootView.findViewById(R.id.btn_confirm);
        lastButton = rootView.findViewById(R.id.btn_last);
        nextButton = rootView.findViewById(R.id.btn_next);
        confirmButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pageText = rootView.findViewById(R.id.tv_page);

        // Attaches the key listener to every key in RCDataMapAc.dataMap that has a tagged view in
        // this layout; keys without a view are skipped.
        for (String key : RCDataMapAc.dataMap.keySet()) {
            View view = findKeyView(key);
            if (view != null) {
                view.setOnClickListener(keyClickListener);
            }
        }
        //已读取提示，不再显示
        if (!FlagUtil.hasFlag(2)) {
            showDirectionTip();
            FlagUtil.setFlag(2, true);
        }
    }

    @Override
    public void onClickView(View view) {
        // Only the confirm button is handled here; the page buttons are handled in onClick.
        if (view == confirmButton) {
            sendConfirm();
        }
    }

    /**
     * Chains two calls under one "get_data" loading dialog. First matchRemoteDevice binds the
     * selected library id to the device. Then addDeviceWithPassword registers the returned device
     * id with this type, using deviceId as its last argument. Full success refreshes the device
     * list and records and closes the host; a failure at either step dismisses the loading dialog
     * and toasts the server message.
     */
    private void sendConfirm() {
        DialogManager.showLoading(fragmentManager, "get_data");
        RemoteControlRepository.getInstance().matchRemoteDevice(brandId, deviceType, deviceId, rids.get(pageIndex), new ResultCallback<RCDeviceBean>() {
            @Override
            public void onSuccess(RCDeviceBean bean) {

                DeviceRepository.getInstance().addDeviceWithPassword(bean.deviceId, deviceType, null, deviceId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        DeviceRepository.getInstance().fetchAllDevices(null);
                        RecordRepository.getInstance().loadFirstPage();
                        RecordRepository.getInstance().clearRecords(null);

                        fragmentManager.finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(message);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * Each handled key computes its next value, builds a request for the current library and sends
     * it over MQTT. The state is committed and redrawn only if the send succeeds; otherwise, or
     * for an unknown key, the method returns false.
     */
    private boolean sendKey(String key) {
        String request;
        if (TextUtils.equals("power", key)) {//开关机
            // Power sends the opposite of the current state: with powerState 1 the value is "0",
            // and it becomes 0 after the send.
            request = DeviceCommands.buildIrCodeMatchRequest(deviceId, String.valueOf(rids.get(pageIndex)), deviceType, "PowerSwitch", String.valueOf(powerState == 0 ? 1 : 0));
            if (MqttRequests.sendRequest(request)) {
                powerState = powerState == 0 ? 1 : 0;
                refreshStatus();
                return true;
            }
        } else if (TextUtils.equals("increase", key)) {// 温度加
            // Clamped at 30: from 30, increase still sends 30.
            int temp = targetTemperature + 1;
            if (temp > 30) {
                temp = 30;
            }
            request = DeviceCommands.buildIrCodeMatchRequest(deviceId, String.valueOf(rids.get(pageIndex)), deviceType, "TargetTemperature", String.valueOf(temp));
            if (MqttRequests.sendRequest(request)) {
                powerState = 1;
                targetTemperature = temp;
                refreshStatus();
                return true;
            }
        } else if (TextUtils.equals("decrease", key)) {// 温度减
            int temp = targetTemperature - 1;
            // Clamped at 16: from 16, decrease still sends 16.
            if (temp < 16) {
                temp = 16;
            }
            request = DeviceCommands.buildIrCodeMatchRequest(deviceId, String.valueOf(rids.get(pageIndex)), deviceType, "TargetTemperature", String.valueOf(temp));
            if (MqttRequests.sendRequest(request)) {
                powerState = 1;
                targetTemperature = temp;
                refreshStatus();
                return true;
            }
        } else if (TextUtils.equals("mode", key)) {//模式
            // Cycles through the five modes: 4 wraps to 0 (auto).
            int mode = (workMode + 1) % 5;
            request = DeviceCommands.buildIrCodeMatchRequest(deviceId, String.valueOf(rids.get(pageIndex)), deviceType, "WorkMode", String.valueOf(mode));
            if (MqttRequests.sendRequest(request)) {
                powerState = 1;
                workMode = mode;
                refreshStatus();
                return true;
            }
        } else if (TextUtils.equals("wind_speed", key)) {//风速
            // This local variable shadows the field; speeds cycle 0..3, and 3 wraps to 0.
            int windSpeed = (this.windSpeed + 1) % 4;
            request = DeviceCommands.buildIrCodeMatchRequest(deviceId, String.valueOf(rids.get(pageIndex)), deviceType, "WindSpeed", String.valueOf(windSpeed));
            if (MqttRequests.sendRequest(request)) {
                powerState = 1;
                this.windSpeed = windSpeed;
                refreshStatus();
                return true;
            }
        } else if (TextUtils.equals("windsweeper", key)) {//摆风
            // Swing toggles between 0 and 1.
            int swing = (swingState + 1) % 2;
            request = DeviceCommands.buildIrCodeMatchRequest(deviceId, String.valueOf(rids.get(pageIndex)), deviceType, "VerticalSwitch", String.valueOf(swing));
            if (MqttRequests.sendRequest(request)) {
                powerState = 1;
                swingState = swing;
                refreshStatus();
                return true;
            }
        }
        return false;
    }

    /**
     * 提示使用方法
     */
    private void showDirectionTip() {
        final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
        dialog.getContentView().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setTitleRes(R.string.direction_for_use)
                .setContent(R.string.rc_add_direction_ac)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Hides the status panel while the power is off; INVISIBLE keeps its space in the layout. Each
     * state field is mapped to an icon, and any mode or speed outside the listed values falls back
     * to the auto or wind0 icon.
     */
    private void refreshStatus() {
        statusLayout.setVisibility(powerState == 0 ? View.INVISIBLE : View.VISIBLE);

        temperatureText.setText(String.valueOf(targetTemperature));
        int modeIconId;
        if (workMode == 1) {
            modeIconId = R.mipmap.icon_rc_ac_cooling;
        } else if (workMode == 2) {
            modeIconId = R.mipmap.icon_rc_ac_heating;
        } else if (workMode == 3) {
            modeIconId = R.mipmap.icon_rc_ac_ventilate;
        } else if (workMode == 4) {
            modeIconId = R.mipmap.icon_rc_ac_dehumidification;
        } else {
            modeIconId = R.mipmap.icon_rc_ac_auto;
        }
        modeIcon.setImageResource(modeIconId);

        int windSpeedId;
        if (windSpeed == 1) {
            windSpeedId = R.mipmap.icon_rc_ac_wind1;
        } else if (windSpeed == 2) {
            windSpeedId = R.mipmap.icon_rc_ac_wind2;
        } else if (windSpeed == 3) {
            windSpeedId = R.mipmap.icon_rc_ac_wind3;
        } else {
            windSpeedId = R.mipmap.icon_rc_ac_wind0;
        }
        windSpeedIcon.setImageResource(windSpeedId);

        int windsweeperId;
        if (swingState == 0) {
            windsweeperId = R.mipmap.icon_rc_ac_direction1;
        } else {
            windsweeperId = R.mipmap.icon_rc_ac_direction2;
        }
        windsweeperIcon.setImageResource(windsweeperId);
    }

    private void refreshPage() {
        // With 5 ids and pageIndex 1 this reads "2/5".
        pageText.setText(String.format(Locale.getDefault(), "%d/%d", pageIndex + 1, rids.size()));
        // Marks every key matched on this page with its match icon.
        for (String key : matchedKeys) {
            ImageView img = findKeyView(key);
            img.setImageResource(RCDataMapAc.getMatchIcon(key));
        }

        if (matchedKeys.size() >= 3) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.INVISIBLE);
        }

        if (pageIndex == 0) {
            lastButton.setVisibility(View.INVISIBLE);
        } else {
            lastButton.setVisibility(View.VISIBLE);
        }

        if (pageIndex == (rids.size() - 1)) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
        // Redraws the status too, so a temperature reset on a page change shows at once.
        refreshStatus();
    }
}
