/*
 * Waits for the phone to join the device's own Wi-Fi access point, then moves on to
 * OrviboCubeAddConnectFragment. initData adjusts the text for Wi-Fi setup mode and registers a
 * broadcast receiver for network changes. On Android 9 and later the receiver is registered only
 * after fine location permission is held, because the platform withholds the SSID without it. Each
 * broadcast resolves a WifiInfo and hands it to onWifiChanged, which schedules navigation when the
 * SSID matches or, when no info is available, asks for permission or for a Wi-Fi connection. The
 * Next button only opens system Wi-Fi settings, and all navigation comes from the broadcasts.
 */
package com.elralio.smarthome.ui.device.remotecontrol.add;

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

public class OrviboCubeAddAPFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView btn_next;
    /**
     * Request code shared by the request in initData and the one re-issued from the dialog, so
     * onRequestPermissionsResult handles both in one branch.
     */
    public static final int REQUEST_PERMISSION = 1;

    /**
     * Main-looper handler for the delayed navigation and the dialog posts; onDestroy clears it so
     * neither runs after the fragment is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last value passed to onWifiChanged, which may be null when no connection info could be
     * obtained.
     */
    private WifiInfo wifiInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_add_ap;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).enableBack(this);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The flag is read from the hosting activity's intent, which is held in fragmentManager,
        // not from the fragment's arguments.
        boolean isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if(isWifiConfig) {
            titleView.title(getString(R.string.wifi_setting));
            TextView tv_tip = rootView.findViewById(R.id.tv_step);
            tv_tip.setText("加入无线局域网“HomeMate_AP”来配置WIFI");
        }
        // If permission is missing on Android 9 and later, registration waits for
        // onRequestPermissionsResult, so a denial leaves no receiver and the screen never advances
        // by itself.
        if(isSDKAtLeastP()) {
            if(ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 首先requestPermission，之后再registerBroadcastReceiver
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
            } else {
                registerBroadcastReceiver();
            }
        } else {
            registerBroadcastReceiver();
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // The user joins the access point in system settings, and the resulting network-state
            // broadcast drives navigation when they return.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, such as from an interrupted request, or a denial registers
        // nothing; only a grant of the first permission registers the receiver.
        if(requestCode == REQUEST_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerBroadcastReceiver();
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if(isSDKAtLeastP()) {
            // Toggling location services changes whether the SSID can be read, so the info is
            // re-read on provider changes as well.
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        fragmentManager.registerReceiver(mReceiver, filter);
        // Lets onDestroy skip unregistering when the permission was never granted and registration
        // never happened.
        mReceiverRegistered = true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) {
                return;
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                    WifiInfo wifiInfo;
                    // Prefers the WifiInfo carried by the broadcast, but falls back to WifiManager
                    // when that extra is missing or its SSID is empty or the "<unknown ssid>"
                    // placeholder the platform reports when the name is hidden.
                    if (intent.hasExtra("wifiInfo")) {
                        wifiInfo = (WifiInfo) intent.getParcelableExtra("wifiInfo");
                        String currWifiSSID = wifiInfo.getSSID();
                        if(TextUtils.isEmpty(currWifiSSID) || currWifiSSID.contains("<unknown ssid>")) {
                            wifiInfo = wifiManager.getConnectionInfo();
                        }
                    } else {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                    onWifiChanged(wifiInfo);
                    break;
                }
                case LocationManager.PROVIDERS_CHANGED_ACTION: {
                    // A location-provider broadcast carries no Wi-Fi details, so the current
                    // connection is queried directly.
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    onWifiChanged(wifiInfo);
                    break;
                }
            }
        }
    };

    private boolean mReceiverRegistered = false;

    @Override
    public void onDestroy() {
        if(mReceiverRegistered) {
            fragmentManager.unregisterReceiver(mReceiver);
        }
        // Removes a pending navigation or dialog post so it cannot run against a destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A single Runnable instance lets removeCallbacks cancel an earlier schedule before a new one
     * is posted.
     */
    private Runnable toConnectFragmentTask = new Runnable() {
        @Override
        public void run() {
            toConnectFragment();
        }
    };

    private void onWifiChanged(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        if (wifiInfo != null) {
            String wifiName = wifiInfo.getSSID();
            // contains() is used because getSSID returns the name wrapped in double quotes. For
            // example, matching broadcasts at 0 ms and 1000 ms restart the timer, so navigation
            // runs once, at 2500 ms.
            if (wifiName.contains("HomeMate_AP")) {
                // 连接到设备AP后延时跳转到连接界面fragment
                handler.removeCallbacks(toConnectFragmentTask);
                handler.postDelayed(toConnectFragmentTask, 1500);
            }
        } else {
            // Posted to the main handler because the receiver callback may fire while the UI is
            // mid-transition. Missing permission brings up a dialog that re-requests it; otherwise
            // a toast asks the user to connect to any Wi-Fi network first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称").setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                                requestPermissions(permissions, REQUEST_PERMISSION);
                            }
                        }).show();
                    } else {
                        ToastUtil.showToast("请先连接一个WIFI网络");
                    }
                }
            });
        }
    }

    private void toConnectFragment() {
        // Reuses an instance the activity already holds before creating a new one, so the stack
        // does not get a duplicate.
        OrviboCubeAddConnectFragment connectFragment = ((BaseStackActivity)fragmentManager).findFragment(OrviboCubeAddConnectFragment.class);
        if(connectFragment == null) {
            connectFragment = new OrviboCubeAddConnectFragment();
        }
        startWithPop(connectFragment);
    }
}
