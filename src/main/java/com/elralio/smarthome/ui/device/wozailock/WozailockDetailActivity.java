/*
 * Detail screen for one lock, found in the device cache by the deviceId intent extra. It shows the
 * alias, hides the bottom action bar for shared devices, and draws WiFi and battery indicators
 * from the device's reported JSON. initView first draws from the cached data, then fetches the
 * latest thing data and redraws with fromServer set, which also copies the reported status into
 * the device. DeviceEvent updates re-read the device from the cache and redraw, and the activity
 * finishes if the device has been removed. The bottom buttons open the keypad fragment in the
 * container or start the record, share and key-management screens, each given deviceId and type.
 */
package com.elralio.smarthome.ui.device.wozailock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.wozailock.data.LockData;
import com.elralio.smarthome.ui.device.wozailock.manage.WozailockKeysActivity;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.elralio.smarthome.ui.share.ShareUsersActivity;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WozailockDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View layoutBottom;
    private View btnUnlock, btnUnlockRecord, btnLockShare, btnUnlockManage;
    private View layoutSavingMode;
    private ImageView ivBattery, ivSignal, ivMode;
    private TextView tvBattery, tvSignal, tvMode;
    /**
     * Replaced from the cache on every DeviceEvent, and becomes null there when the device is
     * removed, which the fetch callback checks for.
     */
    private Device device;

    /**
     * A failed fetch is ignored and the screen keeps the cached values. A successful one stores
     * the result on the device and redraws with fromServer true.
     */
    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onSuccess(ThingData result) {
                if (device == null)
                    return;
                device.thingData = result;
                refreshStatus(true);
            }
        });
    }

    /**
     * When reported is null, only the title and the bottom bar are updated. The indicators keep
     * whatever they last showed.
     */
    private void refreshStatus(boolean fromServer) {
        titleView.setTitle(device.getAlias());
        if (device.isShared()) {
            layoutBottom.setVisibility(View.GONE);
        } else {
            layoutBottom.setVisibility(View.VISIBLE);
        }
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            // fastjson maps reported keys such as Status, WiFI_RSSI and Electricit onto the
            // LockData fields of the same names.
            LockData lockData = com.alibaba.fastjson.JSON.parseObject(reported, LockData.class);
            // The device status is only overwritten from freshly fetched data, not when redrawing
            // from cached data.
            if (fromServer) {
                if(lockData.Status != null) {
                    device.status = lockData.Status.value;
                }
            }
            // 锁状态
            IntegerValueBean lockState = lockData.LockState;
            // 显示最新的wifi强度
            IntegerValueBean wifi = lockData.WiFI_RSSI;
            // RSSI below -70 shows low, -70 to -56 middle, and -55 or above high. For example, -60
            // shows middle. A missing value leaves the previous icon and text.
            if(wifi != null){
                int wifi_rssi = wifi.value;
                if(wifi_rssi < -70){
                    ivSignal.setImageResource(R.mipmap.icon_wifi_signal_low);
                    tvSignal.setText(R.string.signal_strength_low);
                }else if(wifi_rssi < -55){
                    ivSignal.setImageResource(R.mipmap.icon_wifi_signal_normal);
                    tvSignal.setText(R.string.signal_strength_middle);
                }else{
                    ivSignal.setImageResource(R.mipmap.icon_wifi_signal_high);
                    tvSignal.setText(R.string.signal_strength_high);
                }
            }
            // 显示最新的电池电量
            IntegerValueBean electricity = lockData.Electricit;
            // The percentage is shown as text, so 37 displays as "37%". The icon buckets are below
            // 20 empty, 20–39 low, 40–59 normal, 60–94 high, and 95 or more full. Locale.CHINA
            // only fixes the format locale, and %d still prints plain digits.
            if (electricity != null) {
                int value = electricity.value;
                tvBattery.setText(String.format(Locale.CHINA,"%d%%", value));
                if (value < 20) {
                    ivBattery.setImageResource(R.mipmap.icon_battery_empty);
                } else if (value < 40) {
                    ivBattery.setImageResource(R.mipmap.icon_battery_low);
                } else if (value < 60) {
                    ivBattery.setImageResource(R.mipmap.icon_battery_normal);
                } else if (value < 95) {
                    ivBattery.setImageResource(R.mipmap.icon_battery_high);
                } else {
                    ivBattery.setImageResource(R.mipmap.icon_battery_full);
                }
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
        // The status-bar padding is applied to the title bar.
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // The placeholder title stays until refreshStatus sets the device alias.
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads device at click time, so it uses the latest cached object.
                        Intent goIntent = new Intent(WozailockDetailActivity.this, DeviceMoreActivity.class);
                        goIntent.putExtra("deviceId", device.deviceId);
                        startActivity(goIntent);
                    }
                });
        layoutBottom = findViewById(R.id.layout_bottom);
        // 键盘开锁按钮
        btnUnlock = findViewById(R.id.btn_unlock);
        // 开锁记录按钮
        btnUnlockRecord = findViewById(R.id.btn_unlock_record);
        // 分享按钮
        btnLockShare = findViewById(R.id.btn_lock_share);
        // 开锁管理按钮
        btnUnlockManage = findViewById(R.id.btn_unlock_manage);
        btnUnlock.setOnClickListener(this);
        btnUnlockRecord.setOnClickListener(this);
        btnLockShare.setOnClickListener(this);
        btnUnlockManage.setOnClickListener(this);

        layoutSavingMode = findViewById(R.id.layout_saving_mode);
        ivBattery = findViewById(R.id.iv_battery);
        ivSignal = findViewById(R.id.iv_signal);
        ivMode = findViewById(R.id.iv_mode);
        tvBattery = findViewById(R.id.tv_battery);
        tvSignal = findViewById(R.id.tv_signal);
        tvMode = findViewById(R.id.tv_mode);
        // With no cached device the activity finishes before any drawing. Otherwise the cached
        // state is drawn first and the server fetch redraws it later.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        refreshStatus(false);
        loadThingData();
    }

    @Override
    public void onBackPressedSupport() {
        // Back first pops the top fragment, such as the keypad, when that fragment can pop, and
        // only otherwise performs the default back handling.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == btnUnlock) {
            // 键盘开锁
            UnlockKeypadFragment fragment = findFragment(UnlockKeypadFragment.class);
            if (fragment == null) {
                fragment = new UnlockKeypadFragment();
            }
            Bundle args = new Bundle();
            args.putString("deviceId", device.deviceId);
            args.putString("type", device.type);
            fragment.setArguments(args);
            // 替换到Fragment中
            replaceFragment(R.id.layout_container, fragment, true, true);
        }
        else if (view == btnUnlockRecord) {
            // 开锁记录
            Intent goIntent = new Intent(this, DeviceRecordActivity.class);
            goIntent.putExtra("deviceId", device.deviceId);
            goIntent.putExtra("type", device.type);
            // The record screen also receives the lock-open event id along with the device id and
            // type.
            goIntent.putExtra("eventId", "LockOpenNotification");
            startActivity(goIntent);
        } else if (view == btnLockShare) {
            // 共享
            Intent goIntent = new Intent(this, ShareUsersActivity.class);
            goIntent.putExtra("deviceId", device.deviceId);
            goIntent.putExtra("type", device.type);
            startActivity(goIntent);
        } else if (view == btnUnlockManage) {
            // 开锁管理
            Intent goIntent = new Intent(this, WozailockKeysActivity.class);
            goIntent.putExtra("deviceId", device.deviceId);
            goIntent.putExtra("type", device.type);
            startActivity(goIntent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Events that arrive after the device was removed and the activity was finishing are
        // ignored.
        if (device == null)
            return;
        // If the device has left the cache, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 1 for another device breaks out without redrawing. For this device it falls
        // through into case 0 and redraws from the cached data. Any other action does nothing.
        switch (event.action) {
            case 1:
                if (event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    break;
                }
                // 是当前设备时继续刷新
            case 0:
                refreshStatus(false);
                break;
        }
    }
}
