/*
 * Guides the user through joining the gateway's own Wi-Fi access point and then opening an MQTT
 * connection to it. The access point name is built from the device id in the arguments. A
 * broadcast receiver keeps wifiInfo current through onWifiChanged; on Android P and later it is
 * registered only once location permission is held. Pressing Next checks that the current SSID
 * contains that name and calls connectMqtt, which hands the DHCP gateway address to
 * MiniGatewayHelper. Results come back as MiniGatewayConnectEvent on the main thread through
 * EventBus, and the second action decides between the Wi-Fi setup screen and the failure result
 * screen.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.IpFormatter;
import com.elralio.smarthome.util.NetworkUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;
import com.elralio.smarthome.ui.device.gateway.add.helper.MiniGatewayConnectEvent;
import com.elralio.smarthome.ui.device.gateway.add.helper.MiniGatewayHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LegrandGatewayAddAPFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView tv_wifi_info;
    private TextView btn_next;

    private String deviceId;
    /**
     * Expected access point name, "legrand_" plus the characters of deviceId from index 6 on; it
     * stays null if no arguments were given.
     */
    private String mAPName;

    //region --- WIFI连接 ---
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Latest connection info pushed by the receiver; it is null until the first broadcast arrives,
     * and the Next button refuses to proceed while it is null.
     */
    private WifiInfo wifiInfo;
    //endregion

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tv_wifi_info = rootView.findViewById(R.id.tv_wifi_info);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            // With the 12-character id accepted by the scan screen, substring(6) keeps the last
            // six, e.g. AABBCC112233 gives legrand_112233.
            String macLast6Bits = deviceId.substring(6);
            mAPName = "legrand_" + macLast6Bits;
        }
        tv_wifi_info.setText(String.format("WiFi默认名称：%s", mAPName));
        //Android P要获取Wifi名称，需要注册广播接收器
        if (isSDKAtLeastP()) {
            // From API 28 the SSID is only readable with fine location, so the receiver is
            // registered right away only when that permission is already held; otherwise
            // registration waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(fragmentManager,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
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

    public static final int REQUEST_PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The receiver is registered only if the first requested permission was granted; a denial
        // leaves wifiInfo null, so Next keeps asking for a Wi-Fi connection.
        if (requestCode == REQUEST_PERMISSION
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerBroadcastReceiver();
        }
    }

    //Android P之后获取wifi名需要确定权限
    private boolean isSDKAtLeastP() {
        // 28 is the API level of Android P.
        return android.os.Build.VERSION.SDK_INT >= 28;
    }

    //region ----------------------------------- WIFI -----------------------------------------------

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    //网络状态变化
                    WifiInfo info;
                    // When the broadcast's own WifiInfo has no usable SSID, such as the "<unknown
                    // ssid>" placeholder given while the name is hidden, the current connection
                    // info is read from WifiManager instead.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        String ssid = info.getSSID();
                        if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            info = wifiManager.getConnectionInfo();
                        }
                    } else {
                        info = wifiManager.getConnectionInfo();
                    }
                    onWifiChanged(info);
                    break;
                // Turning location services on or off changes whether the SSID can be read, so the
                // connection info is read again and passed on.
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    onWifiChanged(wifiInfo);
                    break;
            }
        }
    };
    /**
     * Guards unregisterReceiver in onDestroy, because the receiver is never registered when
     * permission was refused.
     */
    private boolean mReceiverRegistered = false;

    public void registerBroadcastReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//WIFI连接状态改变
        if (isSDKAtLeastP()) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);//添加位置服务开关改变，Android P定位服务也会影响Wifi列表获取
        }
        // Registered on the host activity, so onDestroy must unregister this same receiver object.
        fragmentManager.registerReceiver(mReceiver, intentFilter);
        mReceiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (mReceiverRegistered) {
            fragmentManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void onWifiChanged(WifiInfo wifiInfo) {
        // Stored even when null so that Next notices a lost connection.
        this.wifiInfo = wifiInfo;
        if (wifiInfo == null) {
            // A null info without location permission means the name cannot be read, so the user
            // is asked to grant it; a grant then leads through onRequestPermissionsResult to
            // registerBroadcastReceiver.
            if (ContextCompat.checkSelfPermission(fragmentManager,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //提示用户授权
                final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
                                requestPermissions(perms, REQUEST_PERMISSION);
                            }
                        }).show();
            } else {
                ToastUtil.showToast("请先连接一个WIFI网络");
            }
        }
    }

    private void toWifiFragment() {

        // An instance already in the activity's stack is reused; either way it is given a new
        // Bundle carrying deviceId before it is started.
        LegrandGatewayAddWifiFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LegrandGatewayAddWifiFragment.class);
        if (fragment == null) {
            fragment = new LegrandGatewayAddWifiFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        fragment.setArguments(bundle);
        start(fragment, SINGLETASK);
    }

    private void toFailedFragment() {

        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    private void connectMqtt() {

        WifiManager wifiManager = (WifiManager) fragmentManager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Nothing happens when Wi-Fi is disabled or no connection info has arrived yet; any
        // outcome is reported only through MiniGatewayConnectEvent.
        if (wifiManager.isWifiEnabled()) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String netGearIp = IpFormatter.formatIp(dhcpInfo.gateway);
            if (wifiInfo != null) {
                // Port 1883 is the standard MQTT port; the host is the router address handed out
                // by DHCP, and this is read while the phone is joined to the gateway's access
                // point.
                String uri = netGearIp + ":1883";
                // A fresh time-based id is produced on every call, so each press of Next connects
                // under a different id.
                String smartHomeId = "a" + System.currentTimeMillis();
                String qrBarCode = "b";
                MiniGatewayHelper.getInstance().connect(smartHomeId, qrBarCode, uri);
            }
        }
    }
    //endregion

    @Override
    public void onClickView(View v) {

        if (v == btn_next) {
            // Both the system check and a received wifiInfo are required. The SSID test is a
            // case-insensitive substring match, so an SSID reported with surrounding quotes, such
            // as "Legrand_112233", still matches legrand_112233.
            if (NetworkUtils.isWifiConnected(fragmentManager) && this.wifiInfo != null) {
                if (!this.wifiInfo.getSSID().toLowerCase().contains(mAPName.toLowerCase())) {
                    ToastUtil.showToast("请连接到正确的网关WIFI网络");
                    return;
                }
                //连接网关MQTT
                connectMqtt();
            } else {
                ToastUtil.showToast("请先连接一个WIFI网络");
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_ap;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Runs on the main thread so toasts and navigation can touch the UI. A nonzero result for
     * action 1 only shows a toast and leaves the user here to retry, while action 2 leaves this
     * screen whatever its result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MiniGatewayConnectEvent event) {
        //action 1：连接网关，action 2：下发结果
        if (event.action == 1) {
            if (event.result != 0) {
                ToastUtil.showToast("连接失败，请确认已连接网关WiFi");
            }
        } else if (event.action == 2) {
            if (event.result == 0) {
                toWifiFragment();
            } else {
                toFailedFragment();
            }
        }
    }
}
