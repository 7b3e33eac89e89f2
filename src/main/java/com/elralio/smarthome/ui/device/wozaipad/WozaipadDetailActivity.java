/*
 * Detail screen for one pad device, taken from the app's device cache by the "deviceId" extra.
 * initView binds the views, closes the screen if the device is not cached, draws from the cached
 * data at once, then fetches the latest thing data and draws again. refreshDeviceInfo is the one
 * renderer: it sets the title, hides the action bar for shared devices, and shows the Wi-Fi signal
 * and battery level parsed from the reported JSON. The bottom buttons open the unlock keypad
 * inside this activity or start the record, share and key-management screens, each given the
 * device id and type. DeviceEvent posts reload the device from the cache and redraw.
 */
package com.elralio.smarthome.ui.device.wozaipad;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.wozailock.UnlockKeypadFragment;
import com.elralio.smarthome.ui.device.wozailock.data.LockData;
import com.elralio.smarthome.ui.device.wozailock.manage.WozailockKeysActivity;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.elralio.smarthome.ui.share.ShareUsersActivity;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我在 Pad 界面
 *
 */

public class WozaipadDetailActivity extends BaseStackActivity {

    private TitleView titleView;
    private View bottomLayout;
    private View unlockButton;
    private View unlockRecordButton;
    private View shareButton;
    private View unlockManageButton;
    private View savingModeLayout;

    private ImageView batteryImage;
    private ImageView signalImage;
    private ImageView modeImage;
    private TextView batteryText;
    private TextView signalText;
    private TextView modeText;
    /**
     * Set from the cache in initView and replaced by the current cache entry on every DeviceEvent.
     * Once initView has returned without finishing, it is non-null.
     */
    private Device device;

    /**
     * On success the fetched data is stored on the device and the screen is redrawn. A failure is
     * silent and leaves the values drawn from the cache on screen.
     */
    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {

            @Override
            public void onFailure(int code, String error) {
            }

            @Override
            public void onSuccess(ThingData data) {
                device.thingData = data;
                refreshDeviceInfo();
            }
        });
    }

    /**
     * Safe to call more than once: each call rewrites the title, the bar visibility and whichever
     * readings are present in the report.
     */
    private void refreshDeviceInfo() {
        titleView.setTitle(device.getAlias());
        // A device shared with this user gets no unlock, record, share or key-management buttons.
        if (device.isShared()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // 根据设备上报的状态刷新UI
        String reportedString = device.getThingData().getProperties().getMetadata().getReported();
        if (reportedString == null) {
            return;
        }
        // fastjson fills LockData by field name, so the names LockState, WiFI_RSSI and Electricit
        // must match the keys in the reported JSON as they stand. If a reading is missing, its
        // views keep what they showed before.
        LockData reportedData = JSON.parseObject(reportedString, LockData.class);
        IntegerValueBean lockState = reportedData.LockState;
        IntegerValueBean wifiRssi = reportedData.WiFI_RSSI;
        if (wifiRssi != null) {
            int wifiStrength = wifiRssi.value;
            // The RSSI value is bucketed as follows: below -70 is low, -70 to -56 is middle, and
            // -55 or above is high. For example, -60 shows middle and -55 shows high.
            if (wifiStrength < -70) {
                signalImage.setImageResource(R.mipmap.icon_wifi_signal_low);
                signalText.setText(R.string.signal_strength_low);
            } else if (wifiStrength < -55) {
                signalImage.setImageResource(R.mipmap.icon_wifi_signal_normal);
                signalText.setText(R.string.signal_strength_middle);
            } else {
                signalImage.setImageResource(R.mipmap.icon_wifi_signal_high);
                signalText.setText(R.string.signal_strength_high);
            }
        }

        IntegerValueBean electricity = reportedData.Electricit;
        if (electricity != null) {
            int powerPercentage = electricity.value;
            // A fixed locale keeps the digits stable whatever the phone's language, so a value of
            // 87 prints as "87%".
            batteryText.setText(String.format(Locale.CHINA, "%d%%", powerPercentage));
            // The battery is split into five bands: 0–19 empty, 20–39 low, 40–59 normal, 60–94
            // high and 95 or more full. For example, 94 shows high and 95 shows full.
            if (powerPercentage < 20) {
                batteryImage.setImageResource(R.mipmap.icon_battery_empty);
            } else if (powerPercentage < 40) {
                batteryImage.setImageResource(R.mipmap.icon_battery_low);
            } else if (powerPercentage < 60) {
                batteryImage.setImageResource(R.mipmap.icon_battery_normal);
            } else if (powerPercentage < 95) {
                batteryImage.setImageResource(R.mipmap.icon_battery_high);
            } else {
                batteryImage.setImageResource(R.mipmap.icon_battery_full);
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wozailock_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }
                }).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WozaipadDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        bottomLayout = findViewById(R.id.layout_bottom);
        unlockButton = findViewById(R.id.btn_unlock);
        unlockRecordButton = findViewById(R.id.btn_unlock_record);
        shareButton = findViewById(R.id.btn_lock_share);
        unlockManageButton = findViewById(R.id.btn_unlock_manage);
        unlockButton.setOnClickListener(this);
        unlockRecordButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        unlockManageButton.setOnClickListener(this);

        savingModeLayout = findViewById(R.id.layout_saving_mode);
        batteryImage = findViewById(R.id.iv_battery);
        signalImage = findViewById(R.id.iv_signal);
        modeImage = findViewById(R.id.iv_mode);
        batteryText = findViewById(R.id.tv_battery);
        signalText = findViewById(R.id.tv_signal);
        modeText = findViewById(R.id.tv_mode);

        // The early finish and return come before refreshDeviceInfo, which dereferences device and
        // would fail on null.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            this.finish();
            return;
        }
        // Drawing first from the cached copy gives an immediate screen, which the fetch then
        // brings up to date.
        refreshDeviceInfo();
        loadThingData();
    }

    /**
     * Back first pops a fragment opened on top of this activity, such as the unlock keypad, when
     * it can pop. Otherwise the default handling runs and leaves the activity.
     */
    @Override
    public void onBackPressedSupport() {
        BaseStackFragment top = (BaseStackFragment) getTopFragment();
        if (top != null && top.canPop()) {
            top.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View view) {
        // The keypad fragment is reused if it is already on the stack. It gets the current device
        // id and type and is shown in layout_container over this screen.
        if (view == unlockButton) {
            UnlockKeypadFragment unlockKeypadFragment = findFragment(UnlockKeypadFragment.class);
            if (unlockKeypadFragment == null) {
                unlockKeypadFragment = new UnlockKeypadFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", device.deviceId);
            bundle.putString("type", device.type);
            unlockKeypadFragment.setArguments(bundle);
            replaceFragment(R.id.layout_container, unlockKeypadFragment, true, true);
        } else if (view == unlockRecordButton) {
            Intent intent = new Intent(this, DeviceRecordActivity.class);
            intent.putExtra("deviceId", device.deviceId);
            intent.putExtra("type", device.type);
            intent.putExtra("eventId", "LockOpenNotification");
            startActivity(intent);
        } else if (view == shareButton) {
            Intent intent = new Intent(this, ShareUsersActivity.class);
            intent.putExtra("deviceId", device.deviceId);
            intent.putExtra("type", device.type);
            startActivity(intent);
        } else if (view == unlockManageButton) {
            Intent intent = new Intent(this, WozailockKeysActivity.class);
            intent.putExtra("deviceId", device.deviceId);
            intent.putExtra("type", device.type);
            startActivity(intent);
        }

    }

    /**
     * Each event re-reads the device from the cache, so a device that has been removed closes the
     * screen before any action is checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
        // Action 1 applies only when the event names this device; it then falls through into case
        // 0 to redraw. Action 0 always redraws. For any other action the device is refreshed from
        // the cache but the screen is not redrawn.
        switch (event.action) {
            case 1: {
                if (event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    return;
                }
            }
            case 0: {
                refreshDeviceInfo();
                break;
            }
        }
    }
}
