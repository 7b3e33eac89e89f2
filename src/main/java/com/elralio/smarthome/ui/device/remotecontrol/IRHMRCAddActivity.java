/*
 * Walks the user through adding an infrared remote under one device in two steps: pick a type,
 * then confirm a name. The device, slot id and device kind arrive as intent extras in onCreate.
 * Confirming the name sends a create command over MQTT instead of saving at once. The device's
 * reply comes back as a DeviceEvent, and only a reported createControlId with code 0 leads to
 * saving the remote through DeviceRepository, after which a dialog offers to close the screen.
 * selectedType and remoteName are shared by the click handler, the event handler and the save
 * call.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class IRHMRCAddActivity extends BaseStackActivity {


    private TitleView titleView;
    private LinearLayout pageAddLayout;
    private LinearLayout nameLayout;
    private View tvOption;
    private ImageView tvSelectIcon;
    private View acOption;
    private ImageView acSelectIcon;
    private TextView customButton;
    private TextView addButton;
    private EditText nameEdit;

    private String deviceId;
    private String controlId;
    /**
     * Device kind from the "type" extra; "IR_WL" selects the command variant that also carries the
     * remote's name.
     */
    private String remoteType;
    /**
     * "1" after tapping the tv option, "2" for the ac option, "3" for custom; null until one of
     * them is tapped, and sent unchanged to the backend on save.
     */
    private String selectedType;
    /**
     * Default name set by the picked option, shown pre-filled in the name field and then replaced
     * by whatever the user has typed when add is pressed.
     */
    private String remoteName;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_irrc_add;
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
        titleView.setTitle(getString(R.string.add_remote_control)).bindActivity(this);

        tvOption = findViewById(R.id.item_add_tv);
        tvOption.setOnClickListener(this);
        acOption = findViewById(R.id.item_add_ac);
        acOption.setOnClickListener(this);

        customButton = findViewById(R.id.btn_custom);
        customButton.setOnClickListener(this);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        pageAddLayout = findViewById(R.id.ll_add_page1);

        tvSelectIcon = findViewById(R.id.tv_select_status);
        acSelectIcon = findViewById(R.id.ac_select_status);
        nameEdit = findViewById(R.id.et_rc_name);
        nameLayout = findViewById(R.id.ll_rc_name);
        // The name step starts hidden; showNameInput swaps the two layouts, and their visibility
        // pair tells onClickView which step the add button is on.
        nameLayout.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressedSupport() {
        // Back first pops a poppable top fragment and leaves the activity only when there is none
        // or it cannot pop.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == tvOption) {
            tvSelectIcon.setImageResource(R.mipmap.icon_ir_add_selected);
            acSelectIcon.setImageResource(R.mipmap.icon_ir_add_unselect);
            selectedType = "1";
            remoteName = "电视遥控器";
        } else if (v == acOption) {
            tvSelectIcon.setImageResource(R.mipmap.icon_ir_add_unselect);
            acSelectIcon.setImageResource(R.mipmap.icon_ir_add_selected);
            selectedType = "2";
            remoteName = "空调遥控器";
        } else if (v == customButton) {
            tvSelectIcon.setImageResource(R.mipmap.icon_ir_add_unselect);
            acSelectIcon.setImageResource(R.mipmap.icon_ir_add_unselect);
            selectedType = "3";
            remoteName = "";
            showNameInput();
        } else if (v == addButton) {
            // Step one is page visible and name hidden; the name step opens only after a type has
            // been picked.
            if (pageAddLayout.getVisibility() == View.VISIBLE && nameLayout.getVisibility() == View.GONE) {
                if (selectedType == null || selectedType.isEmpty()) {
                } else {
                    showNameInput();
                }
            } else if (pageAddLayout.getVisibility() == View.GONE && nameLayout.getVisibility() == View.VISIBLE) {
                remoteName = nameEdit.getText().toString();
                if (!remoteName.isEmpty()) {
                    // Slot ids above 15 are refused before any command goes out; for example "16"
                    // gives a failure toast and "15" proceeds.
                    if (Integer.parseInt(controlId) > 15) {
                        ToastUtil.showToast("添加遥控器失败");
                        return;
                    }
                    String command;
                    // Only the command is sent here; saving waits for the device to confirm
                    // through onEvent.
                    if ("IR_WL".equals(remoteType)) {
                        command = IRRCCommands.createNamedControlIdCommand(deviceId, controlId, remoteName);
                    } else {
                        command = IRRCCommands.createControlIdCommand(deviceId, controlId);
                    }
                    MqttRequests.sendRequest(command);
                }
            }
        }
    }

    /**
     * Called from onEvent once the device confirms creation; stores the chosen name, type, slot
     * and device on the backend, and on failure shows the server message.
     */
    private void addRemoteControl() {
        DeviceRepository.getInstance().updateControl(remoteName, selectedType, controlId, deviceId,
                new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        showAddSuccessDialog();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        ToastUtil.showToast(message);
                    }
                });
    }

    /**
     * Prefills the field with the option's default name, or empty for custom, so the user can keep
     * or edit it.
     */
    private void showNameInput() {
        pageAddLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.VISIBLE);
        nameEdit.setText(remoteName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getStringExtra("deviceId");
        controlId = getIntent().getStringExtra("controlId");
        remoteType = getIntent().getStringExtra("type");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Only action 1 for this activity's device is handled; events about other devices and
        // empty reports are ignored.
        if (event.action == 1) {
            if (event.device == null || !TextUtils.equals(deviceId, event.device.deviceId)) {
                return;
            }
            String result = event.device.getThingData().getProperties().getMetadata().getReported();
            Log.e(className, "onEvent: result=" + result);
            if (result == null || result.isEmpty()) {
                return;
            }
            try {
                JSONObject data = new JSONObject(result);
                // cmd and code are each parsed as their own JSON object from the string value; a
                // missing key yields an empty string, which fails to parse and lands in the catch.
                JSONObject cmd = new JSONObject(data.optString("cmd"));
                JSONObject code = new JSONObject(data.optString("code"));
                // Example: reported cmd value "createControlId" with code value 0 saves the
                // remote; any other parsed report from this device shows the failure toast.
                if ("createControlId".equals(cmd.optString("value")) && code.optInt("value") == 0) {
                    addRemoteControl();
                } else {
                    ToastUtil.showToast("创建失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showAddSuccessDialog() {
        // Posted to the UI thread so the dialog is built there whichever thread the repository
        // callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.newCommonDialog(IRHMRCAddActivity.this).setTitle("").setContent(R.string.ir_rc_add_success)
                        .setNegativeButton("稍后", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setPositiveDefaultColor().show();

            }
        });

    }
}
