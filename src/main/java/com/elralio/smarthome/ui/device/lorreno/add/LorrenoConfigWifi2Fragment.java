/*
 * Lets the user confirm the phone's current Wi-Fi network and type its password, then hands SSID,
 * BSSID and password to LorrenoConfigWaitingFragment. The network name is not read once. initData
 * registers mReceiver, after asking for fine location on API 28 and up. Each Wi-Fi or
 * location-provider broadcast then goes through onWifiChanged, which stores wifiInfo and shows the
 * name. wifiInfo is the shared state the Next click relies on; while it is null, Next only
 * explains what is missing instead of moving on.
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

public class LorrenoConfigWifi2Fragment extends BaseStackFragment {

    /**
     * One request code serves both the initial request and the dialog's re-request, so
     * onRequestPermissionsResult handles them the same way.
     */
    public static final int REQUEST_PERMISSION = 1;
    private TextView tv_wifi_support_tip;
    private EditText et_password;
    private TextView tv_wifi_ssid, btn_switch_wifi;
    private TextView btn_next;

    private TitleView titleView;

    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;

    /**
     * Last network passed on by onWifiChanged; null while none is connected or its name is empty
     * or the placeholder.
     */
    private WifiInfo wifiInfo;

    private ButtonSkinWrapper buttonSkinWrapper;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_wifi_set;
    }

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

        tv_wifi_support_tip = rootView.findViewById(R.id.tv_wifi_support_tip);
        et_password = rootView.findViewById(R.id.et_password);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateBtnNext();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        checkbox_eye = rootView.findViewById(R.id.checkbox_eye);
        checkbox_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display switches between
                // hidden and shown.
                et_password.setSelection(et_password.getText().length());
            }
        });

        checkbox_no_password = rootView.findViewById(R.id.checkbox_no_password);
        checkbox_no_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    // Clearing the text before disabling the field means the password sent later
                    // is an empty string when no password is chosen.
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
        // Sets the starting state: with an empty field and the box unticked, the button starts
        // inactive.
        updateBtnNext();
    }

    private void updateBtnNext() {
        // Only the password side is tested here; whether a network is known is checked when Next
        // is clicked.
        if (et_password.getText().length() > 0 || checkbox_no_password.isChecked()) {
            buttonSkinWrapper.setActive(true);
        } else {
            buttonSkinWrapper.setActive(false);
        }
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // From API level 28 (Android 9) reading the Wi-Fi name needs fine location. The receiver
        // is registered only once that is granted; on older versions it is registered at once.
        if (isSDKAtLeastP()) {
            if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION)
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

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // If the permission is denied nothing is registered, so wifiInfo stays null and a
            // later Next click shows the permission dialog again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerBroadcastReceiver();
            }
        }
    }

    /**
     * Guards the unregister call in onDestroy, because unregistering a receiver that was never
     * registered throws.
     */
    private boolean mReceiverRegistered = false;

    private boolean isSDKAtLeastP() {
        if (Build.VERSION.SDK_INT >= 28) {
            return true;
        }
        return false;
    }

    public void registerBroadcastReceiver() {
        // for wifi connectivity
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            // Location provider changes are watched too, since switching location on or off
            // changes whether the current Wi-Fi name can be read.
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        // Registered on the host activity, the same object it is unregistered from in onDestroy.
        fragmentManager.registerReceiver(mReceiver, filter);

        mReceiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (mReceiverRegistered)
            fragmentManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void onWifiChanged(WifiInfo info) {
        // A placeholder name means no usable network is known, so it is handled like a null info.
        if (info != null && (TextUtils.isEmpty(info.getSSID()) || info.getSSID().contains("<unknown ssid>"))) {
            info = null;
        }
        wifiInfo = info;
        if (info == null) {
            // Text and tag are cleared together, so the tag holds bytes only while a name is
            // shown.
            tv_wifi_ssid.setText("");
            tv_wifi_ssid.setTag(null);
        } else {
            String ssid = info.getSSID();
            // WifiInfo reports a UTF-8 name wrapped in double quotes; for example "Home" with its
            // quotes becomes Home, while an unquoted name is kept as it is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tv_wifi_ssid.setText(ssid);
            // The tag keeps the name's bytes from ByteUtil next to the display text.
            tv_wifi_ssid.setTag(ByteUtil.getBytesByString(ssid));
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == btn_switch_wifi) {
            // Opens the system Wi-Fi settings; joining another network there triggers a broadcast
            // that updates the name shown here.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } else if(view == btn_next) {
            hideSoftKeyboard(view);
            // No usable network: without the permission, a dialog explains why location is needed
            // and its OK button requests it again; with the permission, a toast asks the user to
            // connect to a Wi-Fi network first. In both cases nothing is started.
            if (wifiInfo == null) {
                if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                    dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
                                    requestPermissions(perms, REQUEST_PERMISSION);
                                }
                            })
                            .show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
                return;
            }
            // Frequencies between 4900 and 5900 MHz are treated as the 5 GHz band and refused. For
            // example, 5180 stops here while 2437 passes. getFrequency exists only from API 21, so
            // older devices skip this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int frequency = wifiInfo.getFrequency();
                if (frequency > 4900 && frequency < 5900) {
                    ToastUtil.showToast("暂不支持5G网络");
                    return;
                }
            }
            // A waiting fragment already on the stack is reused with its arguments replaced, and
            // start is called with SINGLETASK.
            LorrenoConfigWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LorrenoConfigWaitingFragment.class);
            if (fragment == null) {
                fragment = new LorrenoConfigWaitingFragment();
            }
            // Starts from a copy of this screen's arguments so the keys it received travel on; the
            // waiting screen reads deviceId from them.
            Bundle bundle = new Bundle(getArguments());
            // The quotes are stripped again from wifiInfo itself rather than read back from
            // tv_wifi_ssid.
            String ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            bundle.putString("ssid", ssid);
            bundle.putString("bssid", wifiInfo.getBSSID());
            // When no password is chosen, the cleared field makes this an empty string.
            bundle.putString("password", et_password.getText().toString());
            fragment.setArguments(bundle);
            start(fragment, SINGLETASK);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both handled actions end in onWifiChanged; any other action matches no case and
            // changes nothing.
            final String action = intent.getAction();
            if (action == null) return;
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                    WifiInfo info;
                    // The info carried in the broadcast is preferred, but when its name is empty
                    // or the placeholder, the WifiManager's current connection is asked instead.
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
                }

                case LocationManager.PROVIDERS_CHANGED_ACTION: {
                    // Location was switched on or off, so the current connection is read again and
                    // a name that was hidden before can now appear.
                    WifiInfo info = wifiManager.getConnectionInfo();
                    onWifiChanged(info);
                    break;
                }
            }
        }
    };

}
