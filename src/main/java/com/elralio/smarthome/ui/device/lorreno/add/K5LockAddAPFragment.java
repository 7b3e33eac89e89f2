/*
 * Guides the user to join the lock's own Wi-Fi hotspot, named "K5-" plus the upper-cased last four
 * characters of the device id, and moves to K5LockWifiFragment once the phone is connected to it.
 * The broadcast receiver is registered only after ACCESS_FINE_LOCATION is granted, either at once
 * in initData or later in the permission callback. Network-state broadcasts, and on API 28+
 * location-provider changes, feed onWifiChanged. When the SSID matches, onWifiChanged schedules a
 * 1.5 s delayed transition on a main-thread handler. onDestroy unregisters the receiver and clears
 * pending handler work. The button only opens the system Wi-Fi settings.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

public class K5LockAddAPFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView btn_next;

    private String deviceId;
    /**
     * Upper-cased last four characters of deviceId, for example "ab12cd34" gives "CD34". It is
     * used in both the on-screen hint and the SSID match.
     */
    private String deviceIdEnd;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_add_ap;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device))
                .enableBack(this);

        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // This flag only swaps the title text. The rest of the flow is the same.
        boolean isWiFiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
        }
        // Needs a deviceId of at least four characters, or substring throws
        // StringIndexOutOfBoundsException.
        deviceIdEnd = deviceId.substring(deviceId.length() - 4).toUpperCase();
        if (isWiFiConfig) {
            titleView.title(getString(R.string.wifi_setting));
        }
        TextView tv_step = rootView.findViewById(R.id.tv_step);
        // The hint embeds the expected hotspot name, "K5-" followed by the suffix.
        tv_step.setText(String.format("进入手机的WiFi设置，连接上名为“K5-%s”的热点，然后返回此页面\n连接后将自动进入下一步", deviceIdEnd));
        // Registration waits for the permission. If it is already granted, the receiver is
        // registered now.
        if (ContextCompat.checkSelfPermission(fragmentManager,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, REQUEST_PERMISSION);
        } else {
            registerBroadcastReceiver();
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);

    }

    /**
     * Bound to the main looper so the delayed transition and the dialog run on the UI thread.
     * onDestroy clears it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // If permission is denied, or the request is cancelled with an empty grantResults, the
            // receiver stays unregistered and nothing advances.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerBroadcastReceiver();
            }
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public void registerBroadcastReceiver() {
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            // On API 28 and later, turning location services on or off also triggers a fresh check
            // of the current connection.
            theFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        fragmentManager.registerReceiver(this.mReceiver, theFilter);
        // This flag lets onDestroy skip unregisterReceiver when registration never happened, since
        // unregistering an unknown receiver throws IllegalArgumentException.
        mReceiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (mReceiverRegistered)
            fragmentManager.unregisterReceiver(mReceiver);
        // Drops a pending toNextStepFragmentTask so no transition starts after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public static final int REQUEST_PERMISSION = 1;
    private WifiInfo wifiInfo;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action == null) {
                return;
            }

            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo info;
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        String ssid = info.getSSID();
                        // If the broadcast's WifiInfo carries an empty or "<unknown ssid>" name,
                        // the code falls back to WifiManager's current connection info.
                        if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            info = wifiManager.getConnectionInfo();

                        }
                    } else {
                        info = wifiManager.getConnectionInfo();
                    }
                    onWifiChanged(info);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // A provider change carries no Wi-Fi info, so the current connection is
                    // queried directly.
                    onWifiChanged(wifiManager.getConnectionInfo());
                    break;

            }
        }
    };

    private boolean mReceiverRegistered = false;

    private void onWifiChanged(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        if (wifiInfo != null) {
            // getSSID usually returns the name in quotes, for example "\"K5-CD34\"". A contains
            // check still matches it.
            if (wifiInfo.getSSID().contains("K5-" + deviceIdEnd)) {
                // Removing before posting debounces the transition. Repeated broadcasts within
                // 1500 ms restart the delay, so only one transition runs.
                handler.removeCallbacks(toNextStepFragmentTask);
                handler.postDelayed(toNextStepFragmentTask, 1500);
            }
        } else {
            // With no connection info, this step posts to the UI thread. If location permission is
            // missing, it shows a dialog whose OK button asks for it again. Otherwise it shows a
            // toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(fragmentManager,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        requestPermissions(new String[]{
                                                Manifest.permission.ACCESS_FINE_LOCATION
                                        }, REQUEST_PERMISSION);
                                    }
                                }).show();
                    } else {
                        ToastUtil.showToast("请先连接一个WIFI网络");
                    }
                }
            });
        }
    }

    private Runnable toNextStepFragmentTask = new Runnable() {
        @Override
        public void run() {
            toNextStepFragment();
        }
    };

    private void toNextStepFragment() {
        // Reuses a K5LockWifiFragment already in the stack if there is one, and otherwise creates
        // one.
        K5LockWifiFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(K5LockWifiFragment.class);
        if (fragment == null) {
            fragment = new K5LockWifiFragment();
        }
        // Passes a copy of this fragment's arguments, so the next step receives deviceId and the
        // other values without sharing this Bundle.
        fragment.setArguments(new Bundle(getArguments()));
        startWithPop(fragment);

    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // Only opens the system Wi-Fi settings. The registered receiver detects the connection
            // to the hotspot once the user joins it.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
