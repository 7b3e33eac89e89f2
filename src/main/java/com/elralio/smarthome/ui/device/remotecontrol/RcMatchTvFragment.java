/*
 * Guides the user through matching a TV to one of several infrared code libraries for a brand and
 * device type, using the same paging flow as the air conditioner screen but without any simulated
 * device state. loadRids fills rids; pageIndex selects the library under test; each key tap sends
 * that key for the current library and asks whether the TV reacted. A yes adds the key to
 * matchedKeys, a no advances to the next library and clears the matches, and three matches reveal
 * confirm, which binds the library, registers the device and closes the host.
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
import com.elralio.smarthome.ui.device.remotecontrol.data.RCDataMapTv;
import com.elralio.smarthome.util.FlagUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.util.VibrationUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class RcMatchTvFragment extends BaseStackFragment {

    private TitleView titleView;

    private View confirmButton;
    private View lastButton;
    private View nextButton;
    private TextView pageText;

    private String deviceId;
    private String deviceType;
    private int brandId = -1;

    /**
     * Index into rids of the library under test, shown 1-based in pageText.
     */
    private int pageIndex = 0;
    /**
     * Keys confirmed for the current library only; cleared on every page change.
     */
    private HashSet<String> matchedKeys = new HashSet<>();
    /**
     * Library ids, empty until loadRids succeeds.
     */
    private ArrayList<Integer> rids = new ArrayList<>();

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /**
     * Puts the normal icon back on each matched key, then empties the set.
     */
    private void resetMatchedIcons() {
        for (String key : matchedKeys) {
            ImageView img = findKeyView(key);
            img.setImageResource(RCDataMapTv.getIcon(key));
        }
        matchedKeys.clear();
    }

    /**
     * Finds a key's view by the tag "btn_" + key; null when the layout has no such tag.
     */
    private ImageView findKeyView(String key) {
        final String TAG_PREFIX = "btn_";
        return (ImageView) rootView.findViewWithTag(TAG_PREFIX + key);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_rc_match_tv;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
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
     * Replaces rids with the server list on success (a null list leaves it empty) and redraws the
     * page. The "get_data" loading dialog is dismissed on both outcomes.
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
     * The page buttons clear the matches and move one library. They rely on refreshPage hiding the
     * button that would step past either end.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == lastButton) {
            resetMatchedIcons();;
            pageIndex = pageIndex - 1;
            refreshPage();
        } else if (v == nextButton) {
            resetMatchedIcons();
            pageIndex = pageIndex + 1;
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

        confirmButton = rootView.findViewById(R.id.btn_confirm);
        lastButton = rootView.findViewById(R.id.btn_last);
        nextButton = rootView.findViewById(R.id.btn_next);
        confirmButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pageText = rootView.findViewById(R.id.tv_page);

        // Wires only those keys in RCDataMapTv.dataMap that have a tagged view in this layout.
        for (String key : RCDataMapTv.dataMap.keySet()) {
            View view = findKeyView(key);
            if (view != null) {
                view.setOnClickListener(keyClickListener);
            }
        }
        // The usage tip shows once, until flag 1 is set; the air conditioner screen uses a
        // separate flag.
        if (!FlagUtil.hasFlag(1)) {
            showDirectionTip();
            FlagUtil.setFlag(1, true);
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == confirmButton) {
            sendConfirm();
        }
    }

    /**
     * Binds the selected library id to the device, then registers the returned device id under the
     * same "get_data" dialog. Full success reloads devices and records and closes the host; either
     * failure toasts the server message.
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
     * Power and mute send the fixed value "1" to PowerSwitch and MuteState. Every other key sends
     * its own name as the command with a null value. No local state is kept, so the result is just
     * whether the MQTT send succeeded.
     */
    private boolean sendKey(String key) {
        String request;
        if (TextUtils.equals("power", key)) {//开关机
            request = DeviceCommands.buildIrCodeMatchRequest(deviceId, String.valueOf(rids.get(pageIndex)), deviceType, "PowerSwitch", "1");
        } else if (TextUtils.equals("mute", key)) {//静音
            request = DeviceCommands.buildIrCodeMatchRequest(deviceId, String.valueOf(rids.get(pageIndex)), deviceType, "MuteState", "1");
        } else {
            request = DeviceCommands.buildIrCodeMatchRequest(deviceId, String.valueOf(rids.get(pageIndex)), deviceType, key, null);
        }
        return MqttRequests.sendRequest(request);
    }

    /**
     * 按键点击
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // sendKey indexes rids, so taps are ignored until the ids have loaded.
            if (rids.size() == 0) {
                return;
            }
            String tag = (String) v.getTag();
            // Strips the four-character "btn_" prefix from the tag: "btn_mute" gives "mute".
            final String key = tag.substring(4);
            if (matchedKeys.contains(key)) {
                return;
            }
            if (sendKey(key)) {
                VibrationUtil.vibrate();
                final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                dialog.setContent(R.string.rc_add_response_tip_tv)
                        .setPositiveButton(R.string.have_response, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                                // On the final library the dialog just closes and the page stays
                                // as it is.
                                if (pageIndex >= rids.size() - 1) {
                                    return;
                                }
                                // Matches from one library must not count toward the next, so they
                                // are cleared before advancing.
                                resetMatchedIcons();
                                pageIndex = pageIndex + 1;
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
     * 提示使用方法
     */
    private void showDirectionTip() {
        final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
        dialog.getContentView().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setTitleRes(R.string.direction_for_use)
                .setContent(R.string.rc_add_direction_tv)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Unlike the air conditioner screen, this only redraws the paging text, the match icons and
     * the button visibility, as there is no status panel.
     */
    private void refreshPage() {
        pageText.setText(String.format(Locale.getDefault(), "%d/%d", pageIndex + 1, rids.size()));
        for (String key : matchedKeys) {
            ImageView img = findKeyView(key);
            img.setImageResource(RCDataMapTv.getMatchIcon(key));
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
    }
}
