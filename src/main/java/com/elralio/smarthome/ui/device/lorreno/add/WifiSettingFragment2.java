/*
 * Collects the Wi-Fi network and password used for device pairing. A broadcast receiver keeps
 * currentWifi and the SSID label in step with the connected network; on Android 9+ it is
 * registered only once location permission is granted. The next button stays inactive until a
 * password is typed or the no-password box is ticked. Pressing next rejects a missing network or a
 * 5 GHz one. It then passes the caller's arguments plus ssid, bssid and password to
 * AddTipStepFragment, started for result with request code 2.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;
import com.espressif.iot.esptouch.util.ByteUtil;

public class WifiSettingFragment2 extends BaseStackFragment {

    private TitleView titleView;
    private TextView wifiSupportTip;
    private EditText passwordInput;
    private TextView ssidText;
    private TextView switchWifiButton;
    private TextView nextButton;
    private ButtonSkinWrapper nextButtonHelper;
    private AppCompatCheckBox eyeCheckbox;
    private AppCompatCheckBox noPasswordCheckbox;

    /**
     * Last usable connection, or null when there is none or its name is withheld; onClickView
     * decides from this field alone whether a network is available.
     */
    private WifiInfo currentWifi;
    /**
     * Tracks registration so that onDestroy unregisters only a receiver that was registered; a
     * denied permission leaves it unregistered.
     */
    private boolean receiverRegistered = false;

    /**
     * P is API level 28, the level from which this screen asks for location permission and also
     * listens for location provider changes.
     */
    private boolean isAndroid9OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private void updateWifiInfo(WifiInfo info) {
        // An empty name or the "<unknown ssid>" placeholder is treated as no network, so the label
        // is cleared instead of showing the placeholder.
        if (info != null && (TextUtils.isEmpty(info.getSSID()) || info.getSSID().contains("<unknown ssid>"))) {
            info = null;
        }
        currentWifi = info;
        if (info == null) {
            ssidText.setText("");
            ssidText.setTag(null);
        } else {
            String ssid = info.getSSID();
            // Drops only a surrounding pair of quotes: "\"Home\"" shows as Home, while an unquoted
            // name is kept as is. The tag holds the bytes of the stripped name.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            ssidText.setText(ssid);
            ssidText.setTag(ByteUtil.getBytesByString(ssid));
        }
    }

    private void refreshNextButton() {
        // For example, an empty password with the box unticked leaves next inactive; typing one
        // character or ticking the box activates it.
        boolean visible = passwordInput.getText().length() > 0 || noPasswordCheckbox.isChecked();
        nextButtonHelper.setActive(visible);
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null)
                return;

            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // A change in location providers can make the network name readable or unreadable, so
            // the current connection is read again.
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                updateWifiInfo(wifiManager.getConnectionInfo());

            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                WifiInfo info;
                if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                    info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    String ssid = info.getSSID();
                    // fall back to the current connection when the broadcast has no usable name
                    if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                        info = wifiManager.getConnectionInfo();
                    }
                } else {
                    info = wifiManager.getConnectionInfo();
                }
                updateWifiInfo(info);
            }
        }
    };

    public void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isAndroid9OrLater()) {
            // Added only on Android 9+, where reading the network name depends on location access.
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        fragmentManager.registerReceiver(wifiReceiver, filter);
        // Set after registering so that onDestroy unregisters exactly what was registered.
        receiverRegistered = true;
    }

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
        return R.layout.fragment_wozailock_add_wifi_set;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Request code 1 must match the check in onRequestPermissionsResult. Below Android 9, or
        // when permission is already held, the receiver is registered at once.
        if (isAndroid9OrLater() && ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            registerWifiReceiver();
        }
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            fragmentManager.unregisterReceiver(wifiReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result leaves the receiver unregistered, so currentWifi stays null
        // and next shows the permission dialog again.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerWifiReceiver();
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.wifi_setting))
                .enableBack(this);

        wifiSupportTip = (TextView) rootView.findViewById(R.id.tv_wifi_support_tip);

        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {
                refreshNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        eyeCheckbox = rootView.findViewById(R.id.checkbox_eye);
        eyeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticked shows the password in plain text, unticked masks it. The selection is
                // moved to the end so the cursor stays after the last character.
                passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        noPasswordCheckbox = rootView.findViewById(R.id.checkbox_no_password);
        noPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking clears and disables the field; unticking enables it again but does not
                // restore earlier text.
                if (isChecked) {
                    passwordInput.setText("");
                }
                passwordInput.setEnabled(!isChecked);
                refreshNextButton();
            }
        });

        ssidText = (TextView) rootView.findViewById(R.id.tv_wifi_ssid);

        switchWifiButton = rootView.findViewById(R.id.btn_switch_wifi);
        switchWifiButton.setOnClickListener(this);

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        nextButtonHelper = new ButtonSkinWrapper(nextButton);
        // Sets the initial state, inactive because the field starts empty and the box unticked.
        refreshNextButton();
    }

    @Override
    public void onClickView(View v) {
        if (v == switchWifiButton) {
            // Opens the system Wi-Fi settings; after the user returns, the receiver's broadcasts
            // update the SSID label.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);

        } else if (v == nextButton) {
            hideSoftKeyboard(v);
            WifiInfo info = currentWifi;
            // With no usable network, a missing location permission gets an explanatory dialog
            // that requests it again; otherwise the user is asked to connect to a network first.
            if (info == null) {
                if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                    dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                            })
                            .show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int freq = currentWifi.getFrequency();
                // Frequency is in MHz and read only on Lollipop and later. Anything strictly
                // between 4900 and 5900, such as 5180, is rejected as 5 GHz, while 2437 passes.
                if (freq > 4900 && freq < 5900) {
                    // 不支持5G网络
                    ToastUtil.showToast("暂不支持5G网络");
                    return;
                }
            }

            AddTipStepFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(AddTipStepFragment.class);
            if (fragment == null) {
                fragment = new AddTipStepFragment();
            }

            // Copies the arguments this screen received, so values such as deviceId flow on
            // together with the new Wi-Fi fields.
            Bundle args = new Bundle(getArguments());
            String ssid = info.getSSID();
            // Same quote stripping as updateWifiInfo, applied to the stored WifiInfo rather than
            // to the label text.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() -1);
            }
            args.putString("ssid", ssid);
            args.putString("bssid", info.getBSSID());
            // Empty when the no-password box is ticked, because ticking clears the field.
            args.putString("password", passwordInput.getText().toString());
            fragment.setArguments(args);
            // Request code 2 identifies the result returned from AddTipStepFragment.
            startForResult(fragment, 2);
        }
    }
}
