/*
 * Shows the gateway's default hotspot name and keeps the phone's current WifiInfo in a field,
 * updated from Wi-Fi and location-provider broadcasts. On Android 9 and later the receiver is
 * registered only once fine location permission is granted; below that it is registered at once.
 * It is unregistered in onDestroy. When next is tapped with Wi-Fi connected, connectServer takes
 * the DHCP gateway address as the gateway's domain and asks ZTGatewayHelper for version info. The
 * returned SN replaces deviceId, and isAPConfig, isWire and the gateway's init flag pick the next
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.util.IpFormatter;
import com.elralio.smarthome.util.NetworkUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayHelper;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayInfoBean;

public class ZTGatewayAddAPFragment extends BaseStackFragment {

    /**
     * Request code for location permission, used both by initData and by the dialog in
     * onWifiChanged, so a grant from either place reaches onRequestPermissionsResult and registers
     * the receiver.
     */
    public static final int REQUEST_PERMISSION = 1;
    private TitleView titleView;
    private ImageView iv_tip;
    private TextView tv_wifi_info;
    private TextView btn_next;
    /**
     * Hotspot name shown in tv_wifi_info; it stays null when the fragment has no arguments.
     */
    private String mAPName;
    /**
     * Taken from arguments, but replaced by the SN from getVersionInfo before any navigation uses
     * it.
     */
    private String deviceId;
    private boolean isWire;
    /**
     * When true this takes precedence over isWire in connectServer; both default to false, which
     * selects the wireless path.
     */
    private boolean isAPConfig;
    /**
     * Latest connection info from the receiver, possibly null. While null, onClickView refuses to
     * continue and the forwarding methods leave APName out of their bundles.
     */
    private WifiInfo wifiInfo;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void initView() {
        // fragmentManager is the host activity here: it is cast to BaseStackActivity and also used
        // as a Context throughout.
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
        iv_tip = rootView.findViewById(R.id.iv_tip);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_ap;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults and only the image, text and receiver
        // setup below run.
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            mAPName = "MINI_" + "xxxx";
            isAPConfig = bundle.getBoolean("isAPConfig");
            isWire = bundle.getBoolean("isWire");
        }
        iv_tip.setImageResource(R.mipmap.image_device_add_gw_zt_2);
        tv_wifi_info.setText(String.format("WiFi默认名称：%s", mAPName));
        // Permission is checked only on Android 9 and later. If it is missing, registration is
        // deferred to onRequestPermissionsResult.
        if (isSDKAtLeastP()) {
            if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // The receiver is registered only on a grant. On denial nothing listens, so wifiInfo
            // stays null and the next button just shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerBroadcastReceiver();
            }
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * The network-state action is always watched. On Android 9 and later, location provider
     * changes are watched too, so turning location on re-reads the connection. The flag records
     * registration for onDestroy.
     */
    public void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        fragmentManager.registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    // Prefers the WifiInfo carried by the broadcast, but falls back to
                    // WifiManager.getConnectionInfo when the extra is absent or its SSID is empty
                    // or "<unknown ssid>".
                    WifiInfo wifiInfo = null;
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        // WiFi打开的时候立刻和wifi名称一起，会收到一个空的wifiInfo，SSID可能为null，需要重新获取下
                        String SSID = wifiInfo.getSSID();
                        if (TextUtils.isEmpty(SSID) || SSID.contains("<unknown ssid>")) {
                            wifiInfo = wifiMgr.getConnectionInfo();
                        }
                    } else {
                        wifiInfo = wifiMgr.getConnectionInfo();
                    }
                    onWifiChanged(wifiInfo);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // just fetch the latest wifi connection state
                    onWifiChanged(wifiMgr.getConnectionInfo());
                    break;
            }
        }
    };

    private boolean mReceiverRegistered = false;

    @Override
    public void onDestroy() {
        // Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that was
        // never registered, for example after the permission was denied.
        if (mReceiverRegistered) {
            fragmentManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Stores the value even when null. A null value shows either a dialog that asks for the
     * permission again or, if the permission is held, a toast. A non-null value changes only the
     * field.
     */
    private void onWifiChanged(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        if (wifiInfo == null) {
            // 提示权限问题
            if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // 尝试获取该权限
                                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                                requestPermissions(permissions, REQUEST_PERMISSION);
                            }
                        }).show();
            } else {
                ToastUtil.showToast("请先连接一个WIFI网络");
            }
        }
    }


    /**
     * Reuses a matching fragment already on the stack, or creates one. It forwards deviceId,
     * isWire and the SSID with surrounding quotes removed, so "\"Home\"" becomes "Home".
     * SINGLETASK keeps this screen below it, while the other navigations pop it.
     */
    private void toWifiFragment(String deviceId) {
        ZTGatewayAddWifiFragment addWifiFragment = ((BaseStackActivity) fragmentManager).findFragment(ZTGatewayAddWifiFragment.class);
        if (addWifiFragment == null) {
            addWifiFragment = new ZTGatewayAddWifiFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putBoolean("isWire",isWire);
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            bundle.putString("APName", ssid);
        }
        addWifiFragment.setArguments(bundle);
        start(addWifiFragment, SINGLETASK);
    }

    /**
     * Wired setup continues on the waiting screen with deviceId and isWire, replacing this
     * fragment.
     */
    private void toWaitingFragment() {
        ZTGatewayAddWaitingFragment waitingFragment = ((BaseStackActivity) fragmentManager).findFragment(ZTGatewayAddWaitingFragment.class);
        if (waitingFragment == null) {
            waitingFragment = new ZTGatewayAddWaitingFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putBoolean("isWire",isWire);
        waitingFragment.setArguments(bundle);
        startWithPop(waitingFragment);
    }

    /**
     * Forwards the connected network's name, unquoted, as APName, which the AP config screen shows
     * as the gateway hotspot name; isWire is not passed.
     */
    private void toApConfigFragment() {
        ZTGatewayAddApConfigFragment addApConfigFragment = ((BaseStackActivity) fragmentManager).findFragment(ZTGatewayAddApConfigFragment.class);
        if (addApConfigFragment == null) {
            addApConfigFragment = new ZTGatewayAddApConfigFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            bundle.putString("APName", ssid);
        }
        addApConfigFragment.setArguments(bundle);
        startWithPop(addApConfigFragment);
    }


    // 配网失败
    private void toFailedFragment() {
        // Result screen with isSuccess false, replacing this fragment.
        ElralioWifiAddResultFragment wifiAddResultFragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (wifiAddResultFragment == null) {
            wifiAddResultFragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        wifiAddResultFragment.setArguments(bundle);
        startWithPop(wifiAddResultFragment);
    }

    @Override
    public void onClickView(View view) {
        // Both checks must pass: NetworkUtils must report Wi-Fi connected, and a broadcast must
        // already have supplied wifiInfo.
        if (view == btn_next) {
            if (NetworkUtils.isWifiConnected(fragmentManager) && wifiInfo != null) {
                connectServer();
            } else {
                ToastUtil.showToast("请先连接一个WIFI网络");
            }
        }
    }

    /**
     * The DHCP gateway address, converted by IpFormatter, becomes the domain on the shared
     * ZTGatewayHelper instance. Later screens reuse that instance. If Wi-Fi is disabled or
     * wifiInfo is null, nothing happens and no message is shown.
     */
    private void connectServer() {
        final WifiManager wifiMgr = (WifiManager) fragmentManager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 如果WiFi已开启,获取网关的地址
        if (wifiMgr.isWifiEnabled()) {
            DhcpInfo info = wifiMgr.getDhcpInfo();
            int gateway = info.gateway;
            String domain = IpFormatter.formatIp(gateway);
            if (wifiInfo != null) {
                ZTGatewayHelper.getInstance().setDomain(domain);
                ZTGatewayHelper.getInstance().getVersionInfo(new CommonApiListener<ZTGatewayInfoBean>() {
                    @Override
                    public void onSuccess(ZTGatewayInfoBean bean) {
                        // 记下网关的SN，再按配网方式继续
                        deviceId = bean.sn;
                        // deviceId is updated before branching because toWifiFragment and
                        // toWaitingFragment read the field.
                        if(isAPConfig){//AP配网
                            toApConfigFragment();
                        }else{
                            // An isinit value of 1 counts as initialised; any other value sends
                            // setGatewayInitConfig first.
                            if(isWire) toWireConfig(bean.isinit == 1);
                            else toWirelessConfig(bean.isinit == 1);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showToast("请连接到正确的网关WIFI网络");
                    }
                });
            }
        }
    }

    /**
     * An initialised gateway goes straight to waiting. Otherwise init config is sent first, and
     * success leads to waiting while failure leads to the failure result.
     */
    private void toWireConfig(boolean isInit){
        if(isInit) {
            toWaitingFragment();
        }else{
            ZTGatewayHelper.getInstance().setGatewayInitConfig(new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    toWaitingFragment();
                }

                @Override
                public void onFail(int code, String msg) {
                    toFailedFragment();
                }
            });
        }
    }

    /**
     * Same as toWireConfig, but both successful routes lead to the Wi-Fi screen with the current
     * deviceId.
     */
    private void toWirelessConfig(boolean isInit){
        if(isInit){
            toWifiFragment(deviceId);
        }else{
            ZTGatewayHelper.getInstance().setGatewayInitConfig(new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    toWifiFragment(deviceId);
                }

                @Override
                public void onFail(int code, String msg) {
                    toFailedFragment();
                }
            });
        }
    }
}
