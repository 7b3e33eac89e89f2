/*
 * Guides the user to join the device's own hotspot and moves on by itself once the phone is
 * connected to it. The hotspot name is "K5-" plus the last four characters of deviceId,
 * upper-cased. A broadcast receiver reports connection changes to onWifiInfoChanged, which stores
 * the latest WifiInfo. A matching SSID schedules the step to WifiSettingFragment on the shared
 * main-thread handler, while a missing WifiInfo leads to a location-permission prompt or a toast.
 * The receiver is registered only after fine location permission is granted, either in initData or
 * in the permission result. onDestroy unregisters it and clears all pending handler work.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class ApConnectFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView nextButton;
    private String deviceId;
    /**
     * Set once in initData from the last four characters of deviceId, upper-cased: "ab12cd34"
     * gives "CD34", so the expected hotspot is "K5-CD34".
     */
    private String deviceIdSuffix;
    /**
     * Last connection reported by the receiver; null when no connection info was available.
     */
    private WifiInfo wifiInfo;
    /**
     * Runs the delayed next step and the permission prompt on the main thread; onDestroy removes
     * everything queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * True from Android 9 (API 28), where reading the SSID also depends on location services being
     * on.
     */
    private boolean isAndroidPOrLater() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P; }

    /**
     * Both handled actions end in onWifiInfoChanged, so a location toggle is treated like a
     * connection change.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Location services were switched on or off, so the SSID may have become readable;
                // re-read the current connection.
                if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    onWifiInfoChanged(wifiManager.getConnectionInfo());
                } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    WifiInfo wifiInfo = null;
                    // The broadcast's own WifiInfo is preferred; an empty SSID, or the "<unknown
                    // ssid>" placeholder Android returns when it hides the SSID, falls back to the
                    // current connection.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        // 广播中的WifiInfo没有SSID时改用当前连接信息
                        String ssid = wifiInfo.getSSID();
                        if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            wifiInfo = wifiManager.getConnectionInfo();
                        }
                    } else {
                        // No WifiInfo extra in the broadcast: read the current connection instead.
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                    onWifiInfoChanged(wifiInfo);
                }
            }
        }
    };

    /**
     * Keeps the latest info in the wifiInfo field, then either schedules the next step or explains
     * why no network name is available.
     */
    private void onWifiInfoChanged(WifiInfo info) {
        this.wifiInfo = info;
        if (info != null) {
            // A contains check, so the quoted SSID Android reports ("\"K5-CD34\"") still matches.
            if (info.getSSID().contains("K5-" + deviceIdSuffix)) {
                // Removing before re-posting restarts the 1500 ms countdown on each matching
                // broadcast, so a burst of broadcasts navigates only once, 1.5 s after the last
                // one.
                handler.removeCallbacks(gotoNextStepTask);
                handler.postDelayed(gotoNextStepTask, 1500);
            }
        } else {
            // With no connection info, the handler checks fine location permission. If it is
            // missing, a dialog asks for it with request code 1; otherwise a toast asks the user
            // to join a Wi-Fi network first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean granted = ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (!granted) {
                        CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                        dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                                        // The answer arrives in onRequestPermissionsResult, which
                                        // registers the receiver when the permission is granted.
                                        requestPermissions(permissions, 1);
                                    }
                                }).show();
                    } else {
                        ToastUtil.showToast("请先连接一个WIFI网络");
                    }
                }
            });
        }
    }

    /**
     * A single shared instance, so removeCallbacks in onWifiInfoChanged can cancel an earlier
     * posting of it.
     */
    private Runnable gotoNextStepTask = new Runnable() {
        @Override
        public void run() {
            goToNextStep();
        }
    };

    /**
     * Reuses a WifiSettingFragment already in the stack, or creates one. It gets a copy of this
     * fragment's arguments (deviceId and securityCode from the caller), and startWithPop replaces
     * this page with it.
     */
    private void goToNextStep() {
        WifiSettingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(WifiSettingFragment.class);
        if (fragment == null) {
            fragment = new WifiSettingFragment();
        }

        Bundle bundle = new Bundle(getArguments());
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    /**
     * Guards unregisterReceiver in onDestroy, because the receiver is never registered while
     * permission is denied, and unregistering a receiver that was never registered throws.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_add_ap;
    }

    /**
     * Registers on the host activity for connection changes. On Android 9 and later it also
     * listens for location provider toggles.
     */
    public void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isAndroidPOrLater()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        fragmentManager.registerReceiver(wifiStateReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only changes the title; the hotspot check is the same in both modes.
        boolean isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            deviceId = arguments.getString("deviceId");
        }

        // The suffix feeds both the instruction text and the SSID match in onWifiInfoChanged.
        deviceIdSuffix = deviceId.substring(deviceId.length() - 4).toUpperCase();
        if (isWifiConfig) {
            titleView.setTitle(getString(R.string.wifi_setting));
        }
        TextView textView = rootView.findViewById(R.id.tv_step);
        textView.setText(String.format("进入手机的WiFi设置，连接上名为“K5-%s”的热点，然后返回此页面\n连接后将自动进入下一步", deviceIdSuffix));

        // With permission already granted, listening starts at once; otherwise it waits for the
        // request-code-1 result.
        boolean granted = ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(permissions, 1);
        } else {
            registerWifiReceiver();
        }
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            fragmentManager.unregisterReceiver(wifiStateReceiver);
        }
        // Drops any pending next step or permission prompt, so neither runs after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 covers both the request from initData and the one from the permission dialog. A
        // denial leaves the receiver unregistered, so no connection change is seen.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerWifiReceiver();
            }
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device))
                .enableBack(this);

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View view) {
        if (view == nextButton) {
            // Opens the system Wi-Fi settings; the return is detected through the broadcast, not
            // through an activity result.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
