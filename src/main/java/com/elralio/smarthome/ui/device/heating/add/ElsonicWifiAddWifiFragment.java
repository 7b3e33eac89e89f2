/*
 * Asks for the Wi-Fi network and password to give the device, then passes them on to
 * ElsonicWifiAddWaitingFragment. The current network's name comes only from a broadcast receiver:
 * initData registers it at once below Android 9, and from Android 9 on only once fine location is
 * granted, either already or through onRequestPermissionsResult. Each broadcast goes through
 * onWifiChanged, which keeps wifiInfo and the shown name in step. onClickView reads wifiInfo,
 * rejects a missing or 5 GHz network, and forwards the name, BSSID, password and received
 * deviceId. onDestroy unregisters the receiver if it was registered.
 */
package com.elralio.smarthome.ui.device.heating.add;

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

import androidx.annotation.NonNull;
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
 * 填写WIFI密码界面
 *
 */
public class ElsonicWifiAddWifiFragment extends BaseStackFragment {

    /**
     * Request code shared by both permission requests and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 1;

    private TitleView titleView;
    private ButtonSkinWrapper buttonSkinWrapper;
    private TextView tv_wifi_support_tip;
    private TextView tv_wifi_ssid;
    private TextView btn_switch_wifi;
    private TextView btn_next;

    private AppCompatCheckBox checkbox_eye;
    private EditText et_password;
    private AppCompatCheckBox checkbox_no_password;

    /**
     * Last network accepted by onWifiChanged, or null when none is readable; Next refuses to go on
     * while it is null.
     */
    private WifiInfo wifiInfo;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_wifi_set;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting))
                .enableBack(ElsonicWifiAddWifiFragment.this);

        tv_wifi_support_tip = rootView.findViewById(R.id.tv_wifi_support_tip);

        et_password = rootView.findViewById(R.id.et_password);
        // Each edit re-evaluates whether Next looks active.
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
                    // Changing the transformation method can reset the cursor, so both branches
                    // move it back to the end of the text.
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Checking clears and locks the field so an empty password is sent; unchecking
                    // only re-enables it and leaves it empty.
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
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        // Must come after the wrapper is built on the line above, since updateBtnNext uses it;
        // this sets the button's starting state.
        updateBtnNext();
    }

    private void updateBtnNext() {
        // Next looks active when a password is typed or the no-password box is checked; this only
        // styles the button, and onClickView does not check it.
        buttonSkinWrapper.setActive(et_password.getText().length() > 0 || checkbox_no_password.isChecked());
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // From Android 9 on, reading the network name needs fine location, so the receiver waits
        // for that permission; if it is refused, no name arrives and Next shows the permission
        // dialog.
        if (isSDKAtLeastP()) {
            if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request code registers the receiver; a denial leaves the screen
        // without a network name.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerBroadcastReceiver();
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    // ---------------------------------------Receiver---------------------------------------------
    private boolean mReceiverRegistered = false;
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            // Location providers are watched from Android 9 on, since switching location can
            // change whether the network name is readable.
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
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

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) {
                return;
            }
            Context applicationContext = context.getApplicationContext();
            WifiManager manager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo wifiInfo;
                    // When the broadcast's own info has no usable name, the manager's current
                    // connection is asked instead.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        String ssid = wifiInfo.getSSID();
                        if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            wifiInfo = manager.getConnectionInfo();
                        }
                    } else {
                        wifiInfo = manager.getConnectionInfo();
                    }
                    onWifiChanged(wifiInfo);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // This broadcast carries no Wi-Fi info, so the connection is re-read from the
                    // manager.
                    wifiInfo = manager.getConnectionInfo();
                    onWifiChanged(wifiInfo);
                    break;
            }
        }
    };

    private void onWifiChanged(WifiInfo info) {
        // Without a readable network the manager still returns an info, holding a placeholder name.
        if (info != null && (TextUtils.isEmpty(info.getSSID()) || info.getSSID().contains("<unknown ssid>"))) {
            // An unreadable name is treated exactly like having no network.
            info = null;
        }
        wifiInfo = info;
        if (info == null) {
            tv_wifi_ssid.setText("");
            tv_wifi_ssid.setTag(null);
        } else {
            String ssid = info.getSSID();
            // Known SSIDs are reported in double quotes, so a name like "Home" with its quotes
            // becomes Home.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tv_wifi_ssid.setText(ssid);
            byte[] ssidOriginalData = ByteUtil.getBytesByString(ssid);
            // The tag keeps the name's bytes from ByteUtil next to the shown text; it is cleared
            // whenever no network is held.
            tv_wifi_ssid.setTag(ssidOriginalData);
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_switch_wifi) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (v == btn_next) {
            hideSoftKeyboard(v);
            if (wifiInfo == null) {
                // Without a network, the dialog offers to request location when it has not been
                // granted; otherwise the user is told to join a Wi-Fi network.
                if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    CommonDialog locationDialog = DialogUtil.getCommonDialog(fragmentManager);
                    locationDialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    locationDialog.dismiss();
                                    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                                    ElsonicWifiAddWifiFragment.this.requestPermissions(permissions, REQUEST_PERMISSION);
                                }
                            })
                            .show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Frequencies strictly between 4900 and 5900 MHz count as 5 GHz and stop here:
                // 5180 is rejected, while a 2.4 GHz channel such as 2437 passes. getFrequency
                // needs Android 5.0, so older versions skip the check.
                int frequencies = wifiInfo.getFrequency();
                if (frequencies > 4900 && frequencies < 5900) {
                    // WIFI频段属于5G
                    ToastUtil.showToast("暂不支持5G网络");
                    return;
                }
            }
            ElsonicWifiAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElsonicWifiAddWaitingFragment.class);
            if (fragment == null) {
                fragment = new ElsonicWifiAddWaitingFragment();
            }
            Bundle bundle = new Bundle();
            // The SSID is read again from wifiInfo rather than from the text view, with the same
            // quote stripping as onWifiChanged.
            String ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            bundle.putString("ssid", ssid);
            bundle.putString("bssid", wifiInfo.getBSSID());
            // Empty when the no-password box is checked, since checking it cleared the field.
            bundle.putString("password", et_password.getText().toString());
            // Forwards the deviceId that ElsonicWifiAddTip1Fragment put in this fragment's
            // arguments, which may be null.
            bundle.putString("deviceId", getArguments().getString("deviceId"));
            fragment.setArguments(bundle);
            start(fragment, SINGLETASK);
        }
    }
}
