/*
 * Collects the Wi-Fi network and password that a device should join and hands them to the waiting
 * page that runs SmartConfig. On Android 9 and later it first needs fine-location permission.
 * After that, a broadcast receiver tracks Wi-Fi and location-provider changes to keep the shown
 * network name and the stored WifiInfo current. The next button looks active only with a typed
 * password or the no-password box checked. Pressing it rejects an unreadable network name or a 5
 * GHz band, then opens the waiting page with the unquoted SSID, the BSSID and the password.
 * onDestroy unregisters the receiver only if it was registered.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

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
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.espressif.iot.esptouch.util.ByteUtil;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

/**
 * Wi-Fi 方式配网, 设置联网界面
 */
public class ElralioWifiAddWifiFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tv_wifi_support_tip;
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;
    private TextView tv_wifi_ssid;
    private TextView btn_switch_wifi;
    private TextView btn_next;
    private ButtonSkinWrapper buttonSkinWrapper;
    /**
     * Latest connection info from the receiver. It is null until a broadcast arrives, which
     * onClickView treats like an unknown network.
     */
    private WifiInfo wifiInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_wifi_set;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting)).enableBack(this);

        tv_wifi_support_tip = rootView.findViewById(R.id.tv_wifi_support_tip);

        // Wi-Fi设置
        et_password = rootView.findViewById(R.id.et_password);
        // Each edit re-evaluates whether the next button looks active.
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBtnNext();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        checkbox_eye = rootView.findViewById(R.id.checkbox_eye);
        checkbox_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Both branches keep the cursor at the end of the text after the switch.
                    et_password.setSelection(et_password.getText().length());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().length());
                }
            }
        });

        checkbox_no_password = rootView.findViewById(R.id.checkbox_no_password);
        checkbox_no_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking clears and locks the field, so an empty password is sent on.
                    // Unchecking only unlocks it and leaves it empty.
                    et_password.setText("");
                    et_password.setEnabled(false);
                } else {
                    et_password.setEnabled(true);
                }

                updateBtnNext();
            }
        });

        tv_wifi_ssid = rootView.findViewById(R.id.tv_wifi_ssid);
        btn_switch_wifi = rootView.findViewById(R.id.btn_switch_wifi);
        btn_switch_wifi.setOnClickListener(this);

        // "下一步"按钮
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        updateBtnNext();
    }

    private void updateBtnNext() {
        // Example: an empty field with the box unchecked gives inactive; one typed character or
        // the checked box gives active.
        buttonSkinWrapper.setActive(et_password.getText().length() > 0 || checkbox_no_password.isChecked());
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Before Android 9 the receiver is registered at once. From Android 9 on, registration
        // waits for fine-location permission, which is requested here if missing.
        if (isSDKAtLeastP()) {     // 适用 Android 9 的情况
            if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Uses the fragment's own request, so the result comes back to
                // onRequestPermissionsResult below.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);      // 获取定位权限
            } else {       // 已经获得定位权限
                registerBroadcastReceiver();
            }
        } else {                   // 适用 Android 9 之前的情况
            registerBroadcastReceiver();
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    /**
     * Request code shared by both permission requests on this page.
     */
    public static final int REQUEST_PERMISSION = 0x01;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // A denied or empty result registers nothing, so the network name stays blank until
            // the next press of the button asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {        // 允许定位权限
                registerBroadcastReceiver();
            }
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * 监听 Wi-Fi 状态变化; SDK 28(Android 9.0) 起还监听位置服务开关的变化
     */
    public void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        // Registered on the hosting activity. mReceiverRegistered records this so onDestroy
        // unregisters only a registered receiver.
        fragmentManager.registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    private boolean mReceiverRegistered = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                // A location on/off change carries no Wi-Fi data, so the current connection is
                // read from WifiManager.
                case LocationManager.PROVIDERS_CHANGED_ACTION:      // GPS 打开或关闭时, 回调参数 intent 只包含 action:  android.location.PROVIDERS_CHANGED
                    onWifiChanged(wifiManager.getConnectionInfo());
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:     // Wi-Fi 状态改变时, 回调参数 intent 包含 action:  android.net.wifi.STATE_CHANGE
                    WifiInfo wifiInfo;
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        String ssid = wifiInfo.getSSID();
                        // The WifiInfo in the broadcast may have no readable name; in that case
                        // WifiManager is asked for the current connection instead.
                        if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            wifiInfo = wifiManager.getConnectionInfo();
                        }
                    } else {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }

                    onWifiChanged(wifiInfo);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        if (mReceiverRegistered) {
            fragmentManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    // Wi-Fi 或定位服务状态变化时更新显示的网络名称
    private void onWifiChanged(WifiInfo wifiInfo) {
        // Stored even when null, so onClickView sees the same state as the label.
        this.wifiInfo = wifiInfo;
        if (wifiInfo == null) {
            tv_wifi_ssid.setText("");
            tv_wifi_ssid.setTag(null);
        } else {
            String ssid = wifiInfo.getSSID();
            // Android reports a UTF-8 SSID wrapped in double quotes, so "\"MyNet\"" is shown as
            // MyNet.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tv_wifi_ssid.setText(ssid);
            // The tag holds the SSID bytes from ByteUtil, and it is cleared to null when there is
            // no connection.
            tv_wifi_ssid.setTag(ByteUtil.getBytesByString(ssid));
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_switch_wifi) {
            // Opens the system Wi-Fi settings; a later network change reaches the receiver and
            // updates the shown name.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } else if (v == btn_next) {
            hideSoftKeyboard(v);
            // A null wifiInfo or an unknown SSID means the network name is not readable yet; the
            // likely causes are missing permission, location services off or no connection.
            if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())
                    || wifiInfo.getSSID().contains("<unknown ssid>")) { // 如果获取不到 WifiInfo, 弹出框提示
                // If permission is missing, a dialog explains the need and requests it again. If
                // it is granted, the cause is taken to be no connection.
                if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 获取位置信息权限未被授权, 要求用户允许
                    CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                    dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称").setPositiveButton(R.string.ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
                                }
                            }).show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
                return;
            }

            // 不支持 5G 网络
            if (Build.VERSION.SDK_INT >= 21) {
                int frequency = wifiInfo.getFrequency();
                // Example: 2437 MHz passes and 5180 MHz is rejected. The bounds are exclusive, so
                // exactly 4900 or 5900 passes.
                if (frequency > 4900 && frequency < 5900) {
                    ToastUtil.showToast("暂不支持5G网络");       // 5G 的频率为 4900-5900
                    return;
                }
            }

            // Reuses a waiting page already in the stack, gives it fresh arguments and starts it
            // in single-task mode.
            ElralioWifiAddWaitingFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddWaitingFragment.class);
            if (fragment == null) {
                fragment = new ElralioWifiAddWaitingFragment();
            }
            Bundle bundle = new Bundle();
            String ssid = wifiInfo.getSSID();
            // Quotes are stripped again because this is the raw WifiInfo SSID, not the label text.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            bundle.putString("ssid", ssid);
            // The BSSID goes on as text; the waiting page parses it to bytes for ESPTouch.
            bundle.putString("bssid", wifiInfo.getBSSID());
            bundle.putString("password", et_password.getText().toString());
            fragment.setArguments(bundle);
            start(fragment, SINGLETASK);
        }
    }
}
