/*
 * Serves the "more" page for either a whole infrared remote or a single button of it, picked by
 * the "type" extra being "rc" or "btn". initView reads the intent, looks the device up in the
 * application's device cache and closes if it is gone; refreshButtons then labels the name row and
 * the two action buttons for that mode. Each action pairs a command sent over MQTT with a
 * DeviceRepository call, showing a loading dialog keyed "get_data" until the repository answers.
 * DeviceEvent reports from the device drive the pairing result: a successful learnControlCode
 * report sets learnFlag and hides the pair action.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class IRRCChildDeviceMoreActivity extends BaseStackActivity {


    private TitleView titleView;
    private View deviceNameItem;
    private TextView deviceNameText;
    private TextView firstButton;
    private TextView secondButton;

    /**
     * Built on the first pairing and reused after that; refreshButtons dismisses it in button mode
     * whenever it runs.
     */
    private CommonDialog pairDialog;

    /**
     * Re-read from the device cache on each event, so it follows removal and shared state; null
     * means the device is gone.
     */
    protected Device device;
    private String deviceId;
    private String controlId;
    private String controlType;
    private String controlCode;
    /**
     * mode decides every branch; rcName is filled only in "rc" mode and btnName only in "btn"
     * mode.
     */
    private String mode, rcName, btnName;
    /**
     * Read from the intent with 0 as default and set to 1 by a successful learnControlCode report;
     * at 1 the pair action is hidden.
     */
    private int learnFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_irrc_child_device_more;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.more)).bindActivity(this);

        deviceNameItem = findViewById(R.id.item_device_name);
        deviceNameItem.setOnClickListener(this);
        deviceNameText = findViewById(R.id.tv_device_name);
        firstButton = findViewById(R.id.btn_1);
        firstButton.setOnClickListener(this);
        secondButton = findViewById(R.id.btn_2);
        secondButton.setOnClickListener(this);
        // 获取设备信息
        this.deviceId = getIntent().getStringExtra("deviceId");
        // The device must already be in the cache; if it is not, the screen closes before any
        // label is filled.
        this.device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }

        mode = getIntent().getStringExtra("type");
        controlId = getIntent().getStringExtra("controlId");
        // Extras are mode-specific: an unknown or missing type leaves the names and codes null and
        // refreshButtons sets no label.
        if ("rc".equals(mode)) {
            rcName = getIntent().getStringExtra("controlName");
            controlType = getIntent().getStringExtra("controlType");
        } else if ("btn".equals(mode)) {
            btnName = getIntent().getStringExtra("codeName");
            controlCode = getIntent().getStringExtra("controlCode");
            learnFlag = getIntent().getIntExtra("learnFlag", 0);
        }
        refreshButtons();
    }

    @Override
    public void onBackPressedSupport() {
        // Pops a poppable top fragment first; otherwise the activity handles back itself.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View v) {
        // Branches that build a dialog store it here and it is shown once at the end; the pair
        // branch leaves it null because it shows its own pairDialog.
        Dialog dialog = null;
        if (v == deviceNameItem) {
            // 共享设备无法重命名
            if (device.isShared()) {
                return;
            }
            // The edit dialog starts with the name for the current mode.
            String oldName = "rc".equals(mode) ? rcName : btnName;
            String hint = "";
            dialog = DialogManager.showEditDialog(this, getString(R.string.rename), oldName, hint,
                    new EditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String value) {
                            renameControl(value);
                        }
                    });
        } else if (v == firstButton) {
            // In "rc" mode the first button clears the remote after a confirm dialog; in "btn"
            // mode it starts pairing at once with no confirm.
            if ("rc".equals(mode)) {
                // 清空遥控器
                CommonDialog builder = DialogManager.newCommonDialog(this);
                dialog = builder.setTitle("").setContent(R.string.ir_rc_clear_btn_tip)
                        .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                            }
                        }).setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                                clearRemote();
                            }
                        }).setPositiveDefaultColor();
            } else if ("btn".equals(mode)) {
                // 匹配按钮
                MqttRequests.sendRequest(IRRCCommands.learnControlCodeCommand(deviceId, controlId, controlCode));
                // The learn command goes out first, then the pair dialog waits; the refresh in
                // onEvent closes it when the device reports.
                showPairDialog();
            }

        } else if (v == secondButton) {
            // 删除遥控器或按钮
            CommonDialog builder = DialogManager.newCommonDialog(this);
            dialog = builder.setTitleRes(R.string.confirm_delete_device)
                    .setContent(R.string.confirm_delete_device_tip)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    }).setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            // One confirm dialog serves both modes; the mode decides whether the
                            // whole remote or only this button is removed.
                            if ("rc".equals(mode)) {
                                deleteRemote();
                            } else if ("btn".equals(mode)) {
                                deleteButton();
                            }
                        }
                    }).setPositiveDefaultColor();
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    private void renameControl(final String newName) {
        // An empty name changes nothing and shows no loading dialog.
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        // The same "get_data" tag dismisses it in both callbacks, tying the loading dialog to this
        // one request.
        DialogManager.showLoading(this, "get_data");
        if ("rc".equals(mode)) {
            // Renaming a remote goes through addControl with the stored control type and slot id.
            DeviceRepository.getInstance().addControl(newName, controlType, controlId, deviceId,
                    new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                            ToastUtil.showToastRes(R.string.change_success);
                            rcName = newName;
                            refreshButtons();
                            // Puts the new name on the launching intent and returns it as the
                            // result, so the caller can read "name" after this screen closes.
                            setResult(Activity.RESULT_OK, getIntent().putExtra("name", newName));
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                            ToastUtil.showToast(message);
                        }
                    });
        } else if ("btn".equals(mode)) {
            // Renaming a button re-sends its code and current learnFlag together with the new name
            // through learnInfraredCode.
            DeviceRepository.getInstance().learnInfraredCode(deviceId, controlId, newName, controlCode, learnFlag,
                    new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                            ToastUtil.showToastRes(R.string.change_success);
                            btnName = newName;
                            refreshButtons();
                            setResult(Activity.RESULT_OK, getIntent().putExtra("name", newName));
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                            ToastUtil.showToast(message);
                        }
                    });
        }

    }

    private void showPairDialog() {
        if (pairDialog == null) {
            pairDialog = DialogManager.newCommonDialog(this)
                    .setTitle("")
                    .setContent(getString(R.string.ir_rc_btn_pair_hint))
                    .setNegativeButton(getString(R.string.ir_rc_btn_pair), null)
                    .setImageVisibility(R.mipmap.ic_rc_btn_pair);
        }
        pairDialog.show();
    }

    private void dismissPairDialog() {
        if (pairDialog != null) {
            pairDialog.dismiss();
        }
    }

    private void refreshButtons() {
        // Posted to the UI thread since it is also called from repository callbacks and the event
        // handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("rc".equals(mode)) {
                    deviceNameText.setText(rcName);
                    firstButton.setText(R.string.ir_rc_clear_btn);
                    firstButton.setVisibility(View.VISIBLE);
                    secondButton.setText(R.string.ir_rc_rc_delete);
                } else if ("btn".equals(mode)) {
                    dismissPairDialog();
                    deviceNameText.setText(btnName);
                    // Example: a button opened with learnFlag 0 shows the pair action; after a
                    // successful report sets 1, the next refresh hides it.
                    if (learnFlag == 1) {
                        firstButton.setVisibility(View.GONE);
                    } else {
                        firstButton.setText(R.string.ir_rc_pair_btn);
                        firstButton.setVisibility(View.VISIBLE);
                    }
                    secondButton.setText(R.string.ir_rc_delete_btn);
                }
            }
        });
    }

    public void clearRemote() {
        DialogManager.showLoading(this, "get_data");
        // Sends the delete command with the fixed code "31", then passes an empty string as the
        // code to updateControlCode; the screen stays open on success.
        MqttRequests.sendRequest(IRRCCommands.deleteControlCodeCommand(deviceId, controlId, "31"));
        DeviceRepository.getInstance().updateControlCode(controlId, "", deviceId,
                new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                        ToastUtil.showToast(message);
                    }
                });
    }

    public void deleteButton() {
        DialogManager.showLoading(this, "get_data");
        // The MQTT delete goes out before the repository call and is not awaited; the screen
        // closes only when the repository succeeds.
        MqttRequests.sendRequest(IRRCCommands.deleteControlCodeCommand(deviceId, controlId, controlCode));
        DeviceRepository.getInstance().updateControlCode(controlId, controlCode, deviceId,
                new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                        ToastUtil.showToast(message);
                    }
                });

    }

    public void deleteRemote() {
        DialogManager.showLoading(this, "get_data");
        // Sends the device-side delete for the whole slot, then removes the control on the
        // backend; failure keeps the screen open with the server message.
        MqttRequests.sendRequest(IRRCCommands.deleteControlIdCommand(deviceId, controlId));
        DeviceRepository.getInstance().deleteControl(controlId, deviceId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                DialogManager.dismissDialog(IRRCChildDeviceMoreActivity.this, "get_data");
                ToastUtil.showToast(message);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Runs for every event, whatever its action or device, before the filters below.
        if (device != null) {
            this.device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        }
        if (device == null) { // 收到事件时，检查此设备是否被删除了。如果被删除，退出此界面
            finish();
            return;
        }
        if (event.action == 1) {
            if (event.device == null || !TextUtils.equals(deviceId, event.device.deviceId)) {
                return;
            }
            String result = event.device.getThingData().getProperties().getMetadata().getReported();
            Log.d(className, "onEvent: result=" + result);
            try {
                // An empty report from this device counts as a failed pairing and shows a toast.
                if (result == null || result.isEmpty()) {
                    ToastUtil.showToast("匹配失败");
                } else {
                    JSONObject data = new JSONObject(result);
                    // cmd and code hold JSON text of their own; a missing key gives an empty
                    // string whose parse throws and is caught below.
                    JSONObject cmd = new JSONObject(data.optString("cmd"));
                    JSONObject code = new JSONObject(data.optString("code"));
                    if ("learnControlCode".equals(cmd.optString("value")) && code.optInt("value") == 0) {
                        learnFlag = 1;
                    }
                    // Refreshes after any parsed report, successful or not, which also dismisses
                    // the pair dialog in button mode.
                    refreshButtons();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
