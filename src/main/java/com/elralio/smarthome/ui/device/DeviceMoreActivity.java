/*
 * Settings page for one device, opened with a "deviceId" extra and backed by the app's device
 * cache. initView resolves the device and closes the page if the cache lacks it. Owned devices get
 * extra DeviceItemView rows from DeviceFactory, while shared ones lose rename and area editing.
 * Taps open a rename dialog, the area or info fragments, or delete confirmations that call
 * DeviceRepository. DeviceEvent messages reach onEvent, which reloads the device from the cache
 * and either refreshes the name, area and remote-control button or finishes the page once the
 * device is gone.
 */
package com.elralio.smarthome.ui.device;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.ui.area.AreaConfigFragment;
import com.elralio.smarthome.ui.device.remotecontrol.IRRCCommands;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceMoreActivity extends BaseStackActivity {

    /**
     * Re-read from the cache on each event, so it may be replaced by a new instance.
     */
    protected Device device;
    private LinearLayout customLayout;
    private TitleView titleView;
    private View deviceNameItem;
    private TextView nameText;
    private View deviceInfoItem;
    private View deviceAreaItem;
    private TextView areaText;
    private TextView deleteDeviceButton;
    private TextView deleteRcButton;

    /**
     * Each extra row is preceded by a thin divider, 0.8dp converted to pixels, and receives the
     * device id before it is added. A null array adds nothing.
     */
    private void addCustomViews() {
        DeviceItemView[] itemViews = DeviceFactory.createDevices(this, device.type);
        if (itemViews != null) {
            for (DeviceItemView view : itemViews) {
                View divider = new View(this);
                divider.setBackgroundResource(R.color.line_undertext);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dp2px(this, 0.8f));
                customLayout.addView(divider, dividerParams);
                view.setDeviceId(device.deviceId);
                customLayout.addView(view);
            }
        }
    }

    /**
     * Empty names are dropped without a request. On success the local alias is updated first, then
     * action 1 is posted; onEvent uses it to refresh this page, and other subscribers see the
     * change too.
     */
    private void renameDevice(final String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        // The "get_data" tag pairs this loading dialog with the dismiss calls in both callbacks.
        DialogManager.showLoading(this, "get_data");
        DeviceRepository.getInstance().renameDevice(device.deviceId, alias, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                DialogManager.dismissDialog(DeviceMoreActivity.this, "get_data");
                ToastUtil.showToastRes(R.string.change_success);
                device.setAlias(alias);
                EventBus.getDefault().post(new DeviceEvent(1, device));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogManager.dismissDialog(DeviceMoreActivity.this, "get_data");
                ToastUtil.showToast(errorMsg);
            }
        });
    }

    /**
     * A missing area shows the no-area text. The remote-control delete button appears only for the
     * "IR_HM" and "IR_WL" types.
     */
    private void refreshViews() {
        nameText.setText(device.getAlias());
        String areaName = device.getAreaName();
        if (TextUtils.isEmpty(areaName)) {
            areaText.setText(R.string.no_area);
        } else {
            areaText.setText(areaName);
        }
        deleteRcButton.setVisibility("IR_HM".equals(device.type) || "IR_WL".equals(device.type) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_more;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.more))
                .enableBack(this);
        customLayout = (LinearLayout) findViewById(R.id.layout_custom);

        deviceNameItem = findViewById(R.id.item_device_name);
        deviceNameItem.setOnClickListener(this);
        deviceInfoItem = findViewById(R.id.item_device_info);
        deviceInfoItem.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tv_device_name);

        deviceAreaItem = findViewById(R.id.item_device_area);
        deviceAreaItem.setOnClickListener(this);
        areaText = (TextView) findViewById(R.id.tv_device_area);

        deleteDeviceButton = (TextView) findViewById(R.id.btn_delete_device);
        deleteDeviceButton.setOnClickListener(this);
        deleteRcButton = (TextView) findViewById(R.id.btn_delete_rc);
        deleteRcButton.setOnClickListener(this);

        String deviceId = getIntent().getStringExtra("deviceId");
        // If the id is not in the cache, the page closes before any view is filled, because every
        // later step reads the device.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);

        if (device == null) {
            finish();
            return;
        } else {
            // Shared devices get no extra rows, a disabled name item, and a hidden area row and
            // separator. onClickView also ignores rename taps for them.
            if (!device.isShared()) {
                addCustomViews();
            } else {
                deviceNameItem.setEnabled(false);
                deviceAreaItem.setVisibility(View.GONE);
                findViewById(R.id.line1).setVisibility(View.GONE);
            }
        }
        refreshViews();
    }

    /**
     * Lets a pushed fragment decide first: if the top fragment reports it can pop, it pops itself.
     * With no fragment or a refusal, the default back handling runs.
     */
    @Override
    public void onBackPressedSupport() {
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        boolean handled = false;
        if (fragment != null) {
            handled = fragment.canPop();
        }
        if (handled) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * onEvent relies on event delivery being enabled here.
     */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * The delete command goes out over MQTT, and the server request follows without waiting for
     * it. Only the server call's outcome closes the loading dialog or shows an error.
     */
    public void deleteRemoteControl() {
        DialogManager.showLoading(this, "get_data");
        final String random = "16";
        MqttRequests.sendRequest(IRRCCommands.deleteControlIdCommand(device.deviceId, random));
        DeviceRepository.getInstance().deleteControl(device.deviceId, "", new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                DialogManager.dismissDialog(DeviceMoreActivity.this, "get_data");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogManager.dismissDialog(DeviceMoreActivity.this, "get_data");
                ToastUtil.showToast(errorMsg);
            }
        });
    }

    /**
     * On success the records are reloaded and cleared, and the full device list is fetched again.
     * The page does not close here; it closes in onEvent once an event arrives and the cache no
     * longer holds the device.
     */
    public void deleteDevice() {
        DialogManager.showLoading(this, "get_data");
        DeviceRepository.getInstance().removeDevice(device.deviceId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                RecordRepository.getInstance().loadFirstPage();
                RecordRepository.getInstance().clearRecords(null);
                DeviceRepository.getInstance().fetchAllDevices(null);
                DialogManager.dismissDialog(DeviceMoreActivity.this, "get_data");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogManager.dismissDialog(DeviceMoreActivity.this, "get_data");
                ToastUtil.showToast(errorMsg);
            }
        });
    }

    @Override
    public void onClickView(View v) {
        // Only the rename and delete branches create a dialog. The fragment branches leave it
        // null, so nothing is shown at the end.
        Dialog dialog = null;
        if (v == deviceNameItem) {
            if (device.isShared()) {
                return;
            }
            dialog = DialogManager.showEditDialog(this, getString(R.string.rename), device.getAlias(), "", new EditDialog.OnEditConfirmListener() {
                @Override
                public void onConfirm(String newName) {
                    renameDevice(newName);
                }
            });
        } else if (v == deviceAreaItem) {
            // Reuses an AreaConfigFragment already on the stack or makes a new one. It passes the
            // device's id, type and current area code and name, then shows the fragment in
            // layout_container with the page's fragment stack.
            BaseStackFragment fragment = (AreaConfigFragment) findFragment(AreaConfigFragment.class);
            if (fragment == null) {
                fragment = new AreaConfigFragment();
            }
            Bundle args = new Bundle();
            args.putString("deviceId", device.deviceId);
            args.putString("type", device.type);
            args.putString("areaCode", device.areaCode);
            args.putString("areaName", device.areaName);
            fragment.setArguments(args);
            replaceFragment(R.id.layout_container, fragment, true, true);
        } else if (v == deviceInfoItem) {
            // Same reuse-or-create step for the info page, which needs only the id and type.
            BaseStackFragment fragment = (DeviceInfoFragment) findFragment(DeviceInfoFragment.class);
            if (fragment == null) {
                fragment = new DeviceInfoFragment();
            }
            Bundle args = new Bundle();
            args.putString("deviceId", device.deviceId);
            args.putString("type", device.type);
            fragment.setArguments(args);
            replaceFragment(R.id.layout_container, fragment, true, true);
        } else if (v == deleteDeviceButton) {
            // Deletion runs only from the positive button, and both buttons dismiss the dialog
            // first.
            CommonDialog confirmDialog = DialogManager.newCommonDialog(this);
            dialog = confirmDialog.setTitleRes(R.string.confirm_delete_device)
                    .setContent(R.string.confirm_delete_device_tip)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            deleteDevice();
                        }
                    }).setPositiveDefaultColor();
        }  else if (v == deleteRcButton) {
            CommonDialog confirmDialog = DialogManager.newCommonDialog(this);
            dialog = confirmDialog.setTitle("")
                    .setContent(R.string.ir_rc_delete_rc_tip)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            deleteRemoteControl();
                        }
                    }).setPositiveDefaultColor();
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The cache is the source of truth: the device is reloaded on every event, and the page
        // closes if the device has been removed.
        if (device != null) {
            device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        }
        if (device == null) {
            finish();
            return;
        }
        int action = event.action;
        switch (action) {
            // Action 1 refreshes only when the event concerns this device, such as the event
            // posted by renameDevice here. Action 0 refreshes unconditionally, and other actions
            // change nothing beyond the reload above.
            case 1:
                Device updateDevice = event.device;
                if (updateDevice == null || !TextUtils.equals(device.deviceId, updateDevice.deviceId)) {
                    return;
                }
                // falls through: an update of this device refreshes the views
            case 0:
                refreshViews();
                break;
        }
    }

}
