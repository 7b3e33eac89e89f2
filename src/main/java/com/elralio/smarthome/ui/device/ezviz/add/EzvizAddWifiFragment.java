/*
 * Collects the Wi-Fi network and password that a camera will join, then passes them to the next
 * setup step. On Android P and later, fine location permission must be granted before a broadcast
 * receiver is registered; on older versions the receiver is registered at once. The receiver sends
 * each network or location-provider change through onWifiChanged, which stores the current
 * connection in wifiInfo and shows its name. The next button is active only when a password has
 * been typed or the no-password box is checked. On tap it rejects a missing or 5 GHz network, then
 * starts EzvizAddTip3Fragment with the ssid, bssid and password added to its arguments.
 */
package com.elralio.smarthome.ui.device.ezviz.add;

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

import me.yokeyword.fragmentation.ISupportFragment;

public class EzvizAddWifiFragment extends BaseStackFragment {
    private TitleView titleView;
    private EditText et_password;
    private TextView tv_wifi_ssid, tv_wifi_support_tip;
    private TextView btn_switch_wifi;
    private TextView btn_next;
    private ButtonSkinWrapper buttonSkinWrapper;
    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;
    /**
     * Last connection accepted by onWifiChanged. It is null when there is no network or its name
     * cannot be read, and then the next button shows a prompt instead of continuing.
     */
    private WifiInfo wifiInfo;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting))
                .enableBack(this);
        tv_wifi_support_tip = rootView.findViewById(R.id.tv_wifi_support_tip);
        et_password = rootView.findViewById(R.id.et_password);
        // Re-evaluates the next button on every edit, so its active state follows whether the
        // field is empty.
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
                // Switches between plain and masked display, then puts the cursor back at the end
                // of the text so typing continues from there.
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean isNoPassword) {
                // Clearing and disabling the field means an empty password is passed on for open
                // networks, while updateBtnNext keeps the button active through the checkbox.
                if (isNoPassword) {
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
        // Sets the starting state, because no listener has fired yet when the view is built.
        updateBtnNext();
    }

    private void updateBtnNext() {
        // Example: an empty field with the box unchecked gives an inactive button; typing "a" or
        // checking the box makes it active.
        buttonSkinWrapper.setActive(et_password.getText().length() > 0 || checkbox_no_password.isChecked());
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On P and later the receiver is registered only once fine location is granted, either
        // here or later in onRequestPermissionsResult.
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

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_wifi_set;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission is requested. A denial
        // leaves the receiver unregistered, so wifiInfo stays null.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerBroadcastReceiver();
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            // Turning location services on or off also triggers a fresh read of the current
            // connection.
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        fragmentManager.registerReceiver(mReceiver, intentFilter);
        // Lets onDestroy skip unregistering when the receiver was never registered, for example
        // after the permission was refused.
        mReceiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (mReceiverRegistered) {
            fragmentManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    public static final int REQUEST_PERMISSION = 0x01;
    //WiFi状态的监听广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo;
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    // The broadcast's own WifiInfo is used first. If it is absent, or its name is
                    // empty or "<unknown ssid>", the manager's current connection is read instead.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        String ssid = wifiInfo.getSSID();
                        if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            wifiInfo = wifiManager.getConnectionInfo();
                        }
                    } else {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                    onWifiChanged(wifiInfo);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    wifiInfo = wifiManager.getConnectionInfo();
                    onWifiChanged(wifiInfo);
                    break;
            }
        }
    };
    private boolean mReceiverRegistered = false;

    private void onWifiChanged(WifiInfo wifiInfo) {
        // A name that is empty or "<unknown ssid>" is treated as having no network, so the UI is
        // cleared and the next button takes its prompt path.
        if (wifiInfo != null && (TextUtils.isEmpty(wifiInfo.getSSID()) || wifiInfo.getSSID().contains("<unknown ssid>"))) {
            wifiInfo = null;
        }
        this.wifiInfo = wifiInfo;
        if (this.wifiInfo == null) {
            tv_wifi_ssid.setText("");
            tv_wifi_ssid.setTag(null);
        } else {
            String ssid = wifiInfo.getSSID();
            // Android wraps names that decode as UTF-8 in double quotes. For example, "\"Home\""
            // becomes Home, while a name missing either quote is kept as it is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tv_wifi_ssid.setText(ssid);
            // The tag holds the byte form of the shown name from ByteUtil; it is cleared together
            // with the text when there is no network.
            tv_wifi_ssid.setTag(ByteUtil.getBytesByString(ssid));
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_switch_wifi) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (v == btn_next) {
            hideSoftKeyboard(v);
            // Without a network: if location permission is missing, a dialog's OK asks for it
            // again, and the result comes back through onRequestPermissionsResult. Otherwise a
            // toast asks the user to connect first.
            if (wifiInfo == null) {
                if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    CommonDialog noNetDialog = DialogUtil.getCommonDialog(fragmentManager);
                    noNetDialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noNetDialog.dismiss();
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
                        }
                    })
                            .show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
                return;
            }
            //检查wifi是否支持2.4G
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int frequency = wifiInfo.getFrequency();
                // Frequency is in MHz, and the open range 4900–5900 covers the 5 GHz band. For
                // example, 5180 is rejected and 2437 passes.
                if (frequency > 4900 && frequency < 5900) {
                    ToastUtil.showToast("暂不支持5G网络");
                    return;
                }
            }
            // Reuses an instance already on the stack if one exists; SINGLETASK below brings it
            // forward instead of stacking a copy.
            EzvizAddTip3Fragment fragment = ((BaseStackActivity) fragmentManager).findFragment(EzvizAddTip3Fragment.class);
            if (fragment == null) {
                fragment = new EzvizAddTip3Fragment();
            }
            // Copies the incoming arguments so values from earlier steps carry forward alongside
            // the three keys added here.
            Bundle newBundle = new Bundle(getArguments());
            String ssid = wifiInfo.getSSID();
            // Same quote stripping as in onWifiChanged, applied to the connection as it stands at
            // tap time.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            newBundle.putString("ssid", ssid);
            newBundle.putString("bssid", wifiInfo.getBSSID());
            // Empty when the no-password box is checked, because that box clears the field.
            newBundle.putString("password", et_password.getText().toString());
            fragment.setArguments(newBundle);
            start(fragment, ISupportFragment.SINGLETASK);
        }
    }
}
