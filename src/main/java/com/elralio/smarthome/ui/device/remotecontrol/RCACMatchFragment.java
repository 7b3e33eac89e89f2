/*
 * Helps the user find which code set (rid) of a chosen air-conditioner brand works with their
 * unit. It fetches the rid list for the brand and type, then shows one rid per page. Each panel
 * button publishes a code-match command for the current rid with the next state, then asks whether
 * the unit responded. Confirmed actions collect in activeActionSet. Once three are confirmed, the
 * confirm button appears; it requests a device id for that rid, binds it under the parent device
 * and closes the screen. The power, mode, speed, swing and temperature fields hold the state last
 * sent successfully.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.support.api.RemoteControlApiUnit;
import com.elralio.smarthome.support.api.bean.remotecontrol.RCDeviceBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.RidListBean;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.support.util.FlagsTool;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.util.VibrationUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.remotecontrol.data.RCDataMapAc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class RCACMatchFragment extends BaseStackFragment {

    private TitleView titleView;
    // data
    private int brandId = -1;
    /**
     * Zero-based index into dataList, so the rid under test is dataList.get(pageIndex), shown to
     * the user as pageIndex + 1.
     */
    private int pageIndex = 0;
    /**
     * Actions the user confirmed worked for the current rid. It is cleared on every page change,
     * and its size decides whether confirm is shown.
     */
    private HashSet<String> activeActionSet = new HashSet<>();
    /**
     * Rids returned by the server for this brand and type, one per page.
     */
    private ArrayList<Integer> dataList = new ArrayList<>();
    /**
     * Read from the host activity's intent. It is the device that sends the codes and the parent
     * used when binding.
     */
    private String parentDeviceId;
    private String deviceType;

    // view
    private static final String GET_DATA = "get_data";
    private View layout_status;
    private TextView tv_temperature;
    private ImageView iv_windsweeper;
    private ImageView iv_mode;
    private ImageView iv_wind_speed;
    private View btn_confirm;
    private View btn_last;
    private View btn_next;

    // page
    private TextView tv_page;

    // 状态
    private int powerSwitch = 1;
    /**
     * Cycles 0 to 4; updatePanel shows 1 cooling, 2 heating, 3 ventilate, 4 dehumidification and
     * anything else as auto.
     */
    private int workMode = 0;
    /**
     * Cycles 0 to 3; each value has its own icon in updatePanel.
     */
    private int windSpeed = 0;
    private int verticalSwitch = 0; // 风向 1 摆风
    /**
     * Temperature starts at 22 and goes back to it on every page change; increase and decrease
     * keep it within 16 to 30.
     */
    private static final int DEFAULT_TEMPERATURE = 22;
    private int temperature = DEFAULT_TEMPERATURE;

    /**
     * Number of distinct confirmed actions needed before the current rid can be accepted.
     */
    private static final int CONFIRM_TO_USE_COUNT = 3;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_rc_match_ac;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.match_remote_control))
                .right(getString(R.string.direction_for_use), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInstructionDialog();
                    }
                }).enableBack(this);
        layout_status = rootView.findViewById(R.id.layout_status);
        tv_temperature = rootView.findViewById(R.id.tv_temperature);
        iv_windsweeper = rootView.findViewById(R.id.iv_windsweeper);
        iv_mode = rootView.findViewById(R.id.iv_mode);
        iv_wind_speed = rootView.findViewById(R.id.iv_wind_speed);
        btn_confirm = rootView.findViewById(R.id.btn_confirm);
        btn_last = rootView.findViewById(R.id.btn_last);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_confirm.setOnClickListener(this);
        btn_last.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        tv_page = rootView.findViewById(R.id.tv_page);
        // 按钮添加点击事件
        for (String action : RCDataMapAc.dataMap.keySet()) {
            // Buttons are found by the view tag "btn_" plus each action key of
            // RCDataMapAc.dataMap; keys with no matching view in the layout get no listener.
            ImageView iv_button = findButtonByAction(action);
            if (iv_button != null) {
                iv_button.setOnClickListener(rcButtonListener);
            }
        }

        // 显示使用说明
        if (!FlagsTool.getFlag(2)) {
            // The instructions open on their own only while flag 2 is unset; setting it afterwards
            // limits this to the first visit.
            showInstructionDialog();
            FlagsTool.setFlag(2, true);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The parent device id comes from the host activity, while type and brand come from this
        // fragment's arguments.
        Intent intent = fragmentManager.getIntent();
        parentDeviceId = intent.getStringExtra("deviceId");

        Bundle data = getArguments();
        if (data != null) {
            deviceType = data.getString("type");
            brandId = data.getInt("brandid", -1);
        }
        getDataNet();
    }

    private ImageView findButtonByAction(String action) {
        // The "btn_" prefix is four characters long, which is what substring(4) in
        // rcButtonListener strips to get the action back.
        return rootView.findViewWithTag("btn_" + action);
    }

    private void showInstructionDialog() {
        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
        dialog.getContentView().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setTitleRes(R.string.direction_for_use)
                .setContent(R.string.rc_add_direction_ac)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // Previous and next clear the confirmations and reset the temperature before redrawing.
        // Staying in range relies on updateView hiding btn_last on the first page and btn_next on
        // the last.
        super.onClick(v);
        if (v == btn_last) {
            clearActiveAction();
            pageIndex -= 1;
            temperature = DEFAULT_TEMPERATURE;
            updateView();
        } else if (v == btn_next) {
            clearActiveAction();
            pageIndex += 1;
            temperature = DEFAULT_TEMPERATURE;
            updateView();
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_confirm) {
            getDeviceIdAndBind();
        }
    }

    private View.OnClickListener rcButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Taps do nothing until rids have loaded, because every send indexes dataList.
            if (dataList.size() == 0) {
                return;
            }
            // Removes the "btn_" prefix from the view tag to get the action key.
            final String action = ((String) v.getTag()).substring(4);
            // An action already confirmed for this rid is not sent again.
            if (activeActionSet.contains(action)) {
                return;
            }
            // sendActionMessage updates the local state only when publishing succeeds, so a
            // failure leaves the panel unchanged.
            boolean result = sendActionMessage(action);
            if (result) {
                VibrationUtil.vibrate();
                final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                dialog.setContent(R.string.rc_add_response_tip_ac)
                        .setPositiveButton(R.string.have_response, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "Has response" counts the action as working for this rid.
                                // updateView then switches its icon and may show confirm.
                                activeActionSet.add(action);
                                updateView();
                                dialog.dismiss();
                            }
                        }).setPositiveDefaultColor()
                        .setNegativeButton(R.string.no_response, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // "No response" moves on to the next rid, with confirmations
                                // cleared and the temperature reset. On the last rid the dialog
                                // simply closes.
                                if (pageIndex < dataList.size() - 1) {
                                    clearActiveAction();
                                    pageIndex += 1;
                                    temperature = DEFAULT_TEMPERATURE;
                                    updateView();
                                    ToastUtil.showToast("已切换到下一个码库");
                                }
                            }
                        })
                        .show();
            } else {
                // The publish failed, so no question is asked and no state changed.
                ToastUtil.showToast("发送失败");
            }
        }
    };

    /**
     * Each branch works out the target value from the local state and publishes a code-match
     * command for the current rid. The state is committed only when publishing succeeds. Every
     * action except power also forces powerSwitch to 1, since those commands turn the unit on. An
     * unknown action returns false, so the caller shows a send failure.
     */
    private boolean sendActionMessage(String action) {
        if (TextUtils.equals("power", action)) {
            // Toggles power: a current 1 sends 0, and a current 0 sends 1.
            int targetPowerSwitch = powerSwitch == 0 ? 1 : 0;
            boolean result = PublishHelper.publishRequest(RemoteControlCmdHelper.createCodeMatch
                    (parentDeviceId, String.valueOf(dataList.get(pageIndex)),
                            deviceType, "PowerSwitch", String.valueOf(targetPowerSwitch)));
            if (result) {
                powerSwitch = powerSwitch == 0 ? 1 : 0;
                updatePanel();
            }
            return result;
        } else if (TextUtils.equals("increase", action)) {
            // Example: at 30 the target stays 30, so the same temperature is sent again.
            int targetTemperature = temperature + 1;
            if (targetTemperature > 30) {
                targetTemperature = 30;
            }
            boolean result = PublishHelper.publishRequest(RemoteControlCmdHelper.createCodeMatch
                    (parentDeviceId, String.valueOf(dataList.get(pageIndex)),
                            deviceType, "TargetTemperature", String.valueOf(targetTemperature)));
            if (result) {
                powerSwitch = 1;
                temperature = targetTemperature;
                updatePanel();
            }
            return result;
        } else if (TextUtils.equals("decrease", action)) {
            // Example: at 16 the target stays 16 and is re-sent.
            int targetTemperature = temperature - 1;
            if (targetTemperature < 16) {
                targetTemperature = 16;
            }
            boolean result = PublishHelper.publishRequest(RemoteControlCmdHelper.createCodeMatch
                    (parentDeviceId, String.valueOf(dataList.get(pageIndex)),
                            deviceType, "TargetTemperature", String.valueOf(targetTemperature)));
            if (result) {
                powerSwitch = 1;
                temperature = targetTemperature;
                updatePanel();
            }
            return result;
        } else if (TextUtils.equals("mode", action)) {
            // Wraps around: workMode 4 sends 0.
            int targetWorkMode = (workMode + 1) % 5;
            boolean result = PublishHelper.publishRequest(RemoteControlCmdHelper.createCodeMatch
                    (parentDeviceId, String.valueOf(dataList.get(pageIndex)),
                            deviceType, "WorkMode", String.valueOf(targetWorkMode)));
            if (result) {
                powerSwitch = 1;
                workMode = targetWorkMode;
                updatePanel();
            }
            return result;
        } else if (TextUtils.equals("wind_speed", action)) {
            // Wraps around: windSpeed 3 sends 0.
            int targetWindSpeed = (windSpeed + 1) % 4;
            boolean result = PublishHelper.publishRequest(RemoteControlCmdHelper.createCodeMatch
                    (parentDeviceId, String.valueOf(dataList.get(pageIndex)),
                            deviceType, "WindSpeed", String.valueOf(targetWindSpeed)));
            if (result) {
                powerSwitch = 1;
                windSpeed = targetWindSpeed;
                updatePanel();
            }
            return result;
        } else if (TextUtils.equals("windsweeper", action)) {
            // Alternates 0 and 1; 1 means swing, per the field's note.
            int targetVerticalSwitch = (verticalSwitch + 1) % 2;
            boolean result = PublishHelper.publishRequest(RemoteControlCmdHelper.createCodeMatch
                    (parentDeviceId, String.valueOf(dataList.get(pageIndex)),
                            deviceType, "VerticalSwitch", String.valueOf(targetVerticalSwitch)));
            if (result) {
                powerSwitch = 1;
                verticalSwitch = targetVerticalSwitch;
                updatePanel();
            }
            return result;
        }
        return false;
    }

    /**
     * Opens the loading dialog, then asks for the rids of this brand and type. On failure the
     * dialog just closes and dataList stays empty, so the panel buttons stay inactive.
     */
    private void getDataNet() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        RemoteControlApiUnit.getInstance().getRids(brandId, deviceType, new CommonApiListener<RidListBean>() {
            @Override
            public void onSuccess(RidListBean data) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                dataList.clear();
                // A null rids field leaves the list empty; the page label then reads "1/0".
                if (data.rids != null) {
                    dataList.addAll(data.rids);
                }
                updateView();
            }

            @Override
            public void onFail(int error, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
            }
        });
    }

    private void getDeviceIdAndBind() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        // Works in two steps: it gets a remote-control device id for brand, type, parent and the
        // current rid, then binds that id. The loading dialog stays open across both calls and is
        // closed by whichever callback ends the chain.
        RemoteControlApiUnit.getInstance().getRemoteControlDeviceId(brandId, deviceType, parentDeviceId, dataList.get(pageIndex), new CommonApiListener<RCDeviceBean>() {
            @Override
            public void onSuccess(final RCDeviceBean data) {
                DeviceApiUnit.getInstance().bindDevice(data.deviceId, deviceType, null, parentDeviceId, new CommonApiListener() {
                    @Override
                    public void onSuccess(Object data) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        // After binding, it refreshes the device cache and the notification
                        // records, then closes the hosting activity.
                        DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                        // 请求一次最新的通知消息记录
                        RecordApiUnit.getInstance().getAlarmRecordsForHome();
                        RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
                        fragmentManager.finish();
                    }

                    @Override
                    public void onFail(int error, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToast(msg);
                    }
                });
            }

            @Override
            public void onFail(int error, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void clearActiveAction() {
        // Puts the normal icon back on each confirmed button before the set is emptied, so no
        // stale match icon carries over to the next rid.
        for (String action : activeActionSet) {
            ImageView iv_button = findButtonByAction(action);
            iv_button.setImageResource(RCDataMapAc.getIcon(action));
        }
        activeActionSet.clear();
    }

    private void updateView() {
        // Shows the page as current/total, for example "2/5" when pageIndex is 1 of 5 rids.
        tv_page.setText(String.format(Locale.getDefault(), "%d/%d", pageIndex + 1, dataList.size()));
        for (String action : activeActionSet) {
            ImageView iv_button = findButtonByAction(action);
            // Confirmed buttons get the match icon; others keep whatever icon they already had.
            iv_button.setImageResource(RCDataMapAc.getMatchIcon(action));
        }
        // Uses INVISIBLE rather than GONE here and for paging, so the layout keeps its space.
        if (activeActionSet.size() >= CONFIRM_TO_USE_COUNT) {
            btn_confirm.setVisibility(View.VISIBLE);
        } else {
            btn_confirm.setVisibility(View.INVISIBLE);
        }
        if (pageIndex == 0) {
            btn_last.setVisibility(View.INVISIBLE);
        } else {
            btn_last.setVisibility(View.VISIBLE);
        }
        if (pageIndex == dataList.size() - 1) {
            btn_next.setVisibility(View.INVISIBLE);
        } else {
            btn_next.setVisibility(View.VISIBLE);
        }
        updatePanel();
    }

    private void updatePanel() {
        // Powering off only hides the status area; temperature, mode, speed and swing keep their
        // values for when power returns.
        layout_status.setVisibility(powerSwitch == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_temperature.setText(String.valueOf(temperature));
        if (workMode == 1) {
            iv_mode.setImageResource(R.mipmap.icon_rc_ac_cooling);
        } else if (workMode == 2) {
            iv_mode.setImageResource(R.mipmap.icon_rc_ac_heating);
        } else if (workMode == 3) {
            iv_mode.setImageResource(R.mipmap.icon_rc_ac_ventilate);
        } else if (workMode == 4) {
            iv_mode.setImageResource(R.mipmap.icon_rc_ac_dehumidification);
        } else {
            iv_mode.setImageResource(R.mipmap.icon_rc_ac_auto);
        }
        if (windSpeed == 1) {
            iv_wind_speed.setImageResource(R.mipmap.icon_rc_ac_wind1);
        } else if (windSpeed == 2) {
            iv_wind_speed.setImageResource(R.mipmap.icon_rc_ac_wind2);
        } else if (windSpeed == 3) {
            iv_wind_speed.setImageResource(R.mipmap.icon_rc_ac_wind3);
        } else {
            iv_wind_speed.setImageResource(R.mipmap.icon_rc_ac_wind0);
        }
        if (verticalSwitch == 0) {
            iv_windsweeper.setImageResource(R.mipmap.icon_rc_ac_direction1);
        } else {
            iv_windsweeper.setImageResource(R.mipmap.icon_rc_ac_direction2);
        }
    }
}
