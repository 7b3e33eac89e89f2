/*
 * Waits for the phone to join the gateway's Wi‑Fi and then picks the next setup screen. A
 * broadcast receiver keeps currentWifi in step with network state changes and, on Android 9 and
 * later, with location provider changes; it is registered at once on older versions and only after
 * fine-location permission is granted on newer ones. When next is tapped with Wi‑Fi connected,
 * queryGateway points GatewayApi at the DHCP gateway address, calls checkInit and keeps the
 * returned address as deviceId. The isAPConfig and isWire arguments then select the AP, wired or
 * Wi‑Fi waiting screen; the wired and Wi‑Fi paths run setupWizard first when the status is not 1.
 */
package com.elralio.smarthome.ui.device.gateway.add;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.IpFormatter;
import com.elralio.smarthome.util.NetworkUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.elralio.smarthome.ui.device.gateway.add.router.GatewayApi;
import com.elralio.smarthome.ui.device.gateway.add.router.GatewayInfo;
import com.xinqihome.smarthome.R;

public class GatewayWifiConfigFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView nextButton;
    private TextView wifiInfoText;
    private ImageView tipImage;

    private String deviceId;
    private String apName;
    /**
     * Both flags come from arguments; apConfig takes precedence over wireConfig when choosing the
     * next screen.
     */
    private boolean apConfig;
    private boolean wireConfig;
    /**
     * Latest WifiInfo from the receiver, or null; while it is null, onClickView refuses to
     * continue and queryGateway sends no request.
     */
    private WifiInfo currentWifi;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True for API 28 and above; on these versions the receiver waits for fine-location permission
     * and also listens for location provider changes.
     */
    private boolean isAndroid9OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Runs only when Wi‑Fi is enabled and currentWifi is set; otherwise it returns without any
     * feedback to the user.
     */
    private void queryGateway() {
        WifiManager wifiManager = (WifiManager) fragmentManager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            // Takes the DHCP gateway address of the current network as the gateway's host, which
            // assumes the phone is on the gateway's own Wi‑Fi.
            final int gwIpInt = wifiManager.getDhcpInfo().gateway;
            String gwIp = IpFormatter.formatIp(gwIpInt);
            if (currentWifi != null) {
                // setHost changes the GatewayApi singleton, so later checkInit and setupWizard
                // calls from anywhere go to this address.
                GatewayApi.getInstance().setHost(gwIp);
                GatewayApi.getInstance().checkInit(new ResultCallback<GatewayInfo>() {
                    @Override
                    public void onFailure(int i, String s) {
                        ToastUtil.showToast("请连接到正确的网关WIFI网络");
                    }

                    @Override
                    public void onSuccess(GatewayInfo gatewayInfo) {
                        // Replaces any deviceId passed in arguments with the address the gateway
                        // reports.
                        deviceId = gatewayInfo.address;
                        // With apConfig set, status is never checked. Otherwise, status 1 goes
                        // straight to waiting, and any other status runs setupWizard first.
                        if (apConfig) {
                            showApWaiting();
                        } else {
                            if (wireConfig) {
                                navigateWire(gatewayInfo.status == 1);
                            } else {
                                navigateWifi(gatewayInfo.status == 1);
                            }
                        }
                    }
                });
            }
        }
    }

    private void showApWaiting() {
        GatewayWifiSetFragment2 fragment = ((BaseStackActivity) fragmentManager).findFragment(GatewayWifiSetFragment2.class);
        if (fragment == null) {
            fragment = new GatewayWifiSetFragment2();
        }
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        if (currentWifi != null) {
            String wifiName = currentWifi.getSSID();
            // getSSID returns UTF-8 names wrapped in double quotes; a quoted Home becomes Home,
            // while an unquoted name is kept as is.
            if (wifiName.startsWith("\"") && wifiName.endsWith("\"")){
                wifiName = wifiName.substring(1, wifiName.length()-1);
            }
            args.putString("APName", wifiName);
        }
        fragment.setArguments(args);
        // startWithPop removes this screen, unlike showDeviceWaiting, which uses startForResult
        // with request code 2 and keeps this screen.
        startWithPop(fragment);
    }

    private void showDeviceWaiting(String deviceId) {
        GatewayWifiSetFragment2 fragment = ((BaseStackActivity) fragmentManager).findFragment(GatewayWifiSetFragment2.class);
        if (fragment == null) {
            fragment = new GatewayWifiSetFragment2();
        }
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        // Tells the waiting screen whether this is a wired setup; apName is never passed, only the
        // current SSID.
        args.putBoolean("isWire", wireConfig);

        if (currentWifi != null) {
            String wifiName = currentWifi.getSSID();
            if (wifiName.startsWith("\"") && wifiName.endsWith("\"")){
                wifiName = wifiName.substring(1, wifiName.length()-1);
            }
            args.putString("APName", wifiName);
        }

        fragment.setArguments(args);
        startForResult(fragment, 2);
    }

    /**
     * Shows the failure result screen; it is reached when the setup wizard fails.
     */
    private void showAddFailed() {
        // This AddResultFragment is the wifiwozai one, not the nb_iot screen that
        // GatewayQrScanFragment uses.
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    private void showWireWaiting() {
        // Wired waiting screen, reused when findFragment returns one; it receives the gateway's
        // reported address as deviceId.
        ZTGatewayAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ZTGatewayAddWaitingFragment.class);
        if (fragment == null) {
            fragment = new ZTGatewayAddWaitingFragment();
        }

        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putBoolean("isWire", wireConfig);
        fragment.setArguments(args);
        startWithPop(fragment);
    }

    /**
     * Wired path: status 1 skips setupWizard; otherwise the wizard must succeed before waiting,
     * and a wizard failure ends on the failure screen.
     */
    private void navigateWire(boolean isConfigured) {
        if (isConfigured) {
            showWireWaiting();
        } else {
            GatewayApi.getInstance().setupWizard(new ResultCallback<Object>() {
                @Override
                public void onFailure(int i, String s) {
                    showAddFailed();
                }

                @Override
                public void onSuccess(Object o) {
                    showWireWaiting();
                }
            });
        }
    }

    /**
     * Wi‑Fi path, with the same pattern as navigateWire but ending on showDeviceWaiting with the
     * gateway address.
     */
    private void navigateWifi(boolean isConfigured) {
        if (isConfigured) {
            showDeviceWaiting(deviceId);
        } else {
            GatewayApi.getInstance().setupWizard(new ResultCallback<Object>() {
                @Override
                public void onFailure(int i, String s) {
                    showAddFailed();
                }

                @Override
                public void onSuccess(Object o) {
                    showDeviceWaiting(deviceId);
                }
            });
        }
    }

    /**
     * Stores every result, null included, so a lost connection also blocks onClickView. A null
     * result is blamed either on missing location permission, which leads to a permission request,
     * or on there being no Wi‑Fi connection.
     */
    private void handleWifiInfo(WifiInfo wifiInfo) {
        currentWifi = wifiInfo;

        if (wifiInfo == null) {
            // Checked on every Android version here, unlike initData, which checks only on Android
            // 9 and later.
            boolean result = androidx.core.content.ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                dialog
                        .setContent("请允许应用获取位置信息以获取WIFI网络名称")
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                String[] strings = {Manifest.permission.ACCESS_FINE_LOCATION};
                                // Request code 1 leads to onRequestPermissionsResult, which
                                // registers the receiver when permission is granted.
                                requestPermissions(strings, 1);
                            }
                        })
                        .show();
            } else {
                ToastUtil.showToast("请先连接一个WIFI网络");
            }
        }
    }

    /**
     * Guards unregisterReceiver in onDestroy; it becomes true only after registerWifiReceiver has
     * run.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Location provider changes, which are listened for only on Android 9 and later,
            // re-read the current connection from WifiManager.
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                handleWifiInfo(wifiInfo);
            }
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                WifiInfo wifiInfo = null;
                if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                    wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    String connectedWifiSsid = wifiInfo.getSSID();
                    // An empty SSID or Android's <unknown ssid> placeholder means the extra gave
                    // no usable name, so the live connection info is read instead.
                    if (TextUtils.isEmpty(connectedWifiSsid) || connectedWifiSsid.contains("<unknown ssid>")) {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                } else {
                    // When the broadcast carries no WifiInfo extra, the live connection info is
                    // used directly.
                    wifiInfo = wifiManager.getConnectionInfo();
                }

                handleWifiInfo(wifiInfo);
            }
        }
    };

    public void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The provider-change action is added only on Android 9 and later, which matches the
        // permission gate in initData.
        if (isAndroid9OrLater()) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        // Registered on the host activity, which is also where onDestroy unregisters it.
        fragmentManager.registerReceiver(wifiReceiver, intentFilter);

        receiverRegistered = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_ap;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            // The AP name shown is a fixed string, not taken from arguments; with null arguments,
            // apName stays null and the text shows null.
            apName = "MINI_xxxx";
            apConfig = bundle.getBoolean("isAPConfig");
            wireConfig = bundle.getBoolean("isWire");
        }

        tipImage.setImageResource(R.mipmap.image_device_add_gw_zt_2);
        wifiInfoText.setText(String.format("WiFi默认名称：%s", apName));

        // Below Android 9 the receiver is registered at once; on 9 and later it waits for
        // fine-location permission, which is requested with code 1.
        boolean locationPermissionGranted = true;
        if (isAndroid9OrLater()) {
            locationPermissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        if (locationPermissionGranted) {
            registerWifiReceiver();
        } else {
            String[] strings = {Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(strings, 1);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only when registration happened, since unregistering an unknown receiver
        // throws IllegalArgumentException.
        if(receiverRegistered) {
            fragmentManager.unregisterReceiver(wifiReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A denial leaves the receiver unregistered, so currentWifi stays null and tapping
            // next keeps showing the connect toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerWifiReceiver();
            }
        }
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView
                .setTitle(getString(R.string.wifi_setting))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        nextButton = (TextView) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        wifiInfoText = (TextView) rootView.findViewById(R.id.tv_wifi_info);
        tipImage = (ImageView) rootView.findViewById(R.id.iv_tip);
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            // Needs both a connected Wi‑Fi according to NetworkUtils and a WifiInfo already
            // delivered by the receiver.
            if (!NetworkUtils.isWifiConnected(fragmentManager) || currentWifi == null) {
                ToastUtil.showToast("请先连接一个WIFI网络");
            } else {
                queryGateway();
            }
        }
    }
}
