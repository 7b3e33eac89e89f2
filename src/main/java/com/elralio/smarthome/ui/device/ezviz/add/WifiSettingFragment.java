/*
 * Lets the user pick the Wi-Fi network and password to hand to the device. A broadcast receiver
 * tracks the current connection by listening for network-state changes and, from Android 9 (P),
 * for location provider changes, since reading the SSID there needs fine location permission. The
 * receiver is registered only once that permission is held or not needed, and is unregistered in
 * onDestroy. Each update passes through updateWifiInfo, which keeps a WifiInfo only when it
 * carries a real SSID. Next is active when a password is typed or "no password" is ticked.
 * Pressing it rejects a missing or 5 GHz network, then opens SoundWaveTipFragment with ssid, bssid
 * and password added to the inherited arguments.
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

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import com.espressif.iot.esptouch.util.ByteUtil;

public class WifiSettingFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tvWifiSupportTip;
    private TextView tvWifiSsid;
    private TextView btnSwitchWifi;
    private EditText etPassword;
    private AppCompatCheckBox checkboxEye;
    private AppCompatCheckBox checkboxNoPassword;
    private TextView btnNext;

    /**
     * Null whenever no network, or only a placeholder SSID, is known; onClickView checks it to
     * decide whether Next can go on.
     */
    private WifiInfo wifiInfo;
    private ButtonSkinWrapper nextButtonState;

    /**
     * Each handled action ends in updateWifiInfo, so the shown name and wifiInfo follow the latest
     * broadcast.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Turning location on or off can make the SSID readable or hidden without any network
            // change, so the current connection is read again.
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                WifiInfo info = wifiManager.getConnectionInfo();
                updateWifiInfo(info);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                WifiInfo info;
                // The broadcast's own WifiInfo can carry an empty or "<unknown ssid>" name, and in
                // that case the manager's current info is used instead.
                if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                    info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    String ssid = info.getSSID();
                    if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>"))
                        info = wifiManager.getConnectionInfo();

                } else {
                    info = wifiManager.getConnectionInfo();
                }
                updateWifiInfo(info);
            }
        }
    };

    /**
     * Guards onDestroy, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;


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
        // Before Android 9 the receiver is registered straight away. On 9 and later it waits for
        // the permission and is registered from onRequestPermissionsResult if the user grants it.
        if (needLocationPermission() &&
                ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches the check in onRequestPermissionsResult and the request made
            // from the dialog that Next opens.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            registerWifiReceiver();
        }
    }

    private boolean needLocationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Location provider changes matter only on versions that need the location permission, so
        // the extra action is added just there.
        if (needLocationPermission()) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        // Registered on the host activity, so onDestroy unregisters it from that same context.
        fragmentManager.registerReceiver(wifiReceiver, intentFilter);
        receiverRegistered = true;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            fragmentManager.unregisterReceiver(wifiReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves the receiver unregistered; pressing Next with no network known then
        // shows the permission dialog again.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerWifiReceiver();
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.wifi_setting))
                .setBackButton(this);

        tvWifiSupportTip = rootView.findViewById(R.id.tv_wifi_support_tip);

        etPassword = rootView.findViewById(R.id.et_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so Next turns active as soon as the password is
                // non-empty.
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        checkboxEye = rootView.findViewById(R.id.checkbox_eye);
        checkboxEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it. The selection
                // is then moved to the end so the cursor stays after the last character.
                etPassword.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        checkboxNoPassword = rootView.findViewById(R.id.checkbox_no_password);
        checkboxNoPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking "no password" clears and disables the field; unticking only re-enables
                // it and leaves it empty.
                if (isChecked) {
                    etPassword.setText("");
                }
                etPassword.setEnabled(!isChecked);
                updateNextButton();
            }
        });

        tvWifiSsid = rootView.findViewById(R.id.tv_wifi_ssid);
        btnSwitchWifi = rootView.findViewById(R.id.btn_switch_wifi);
        btnSwitchWifi.setOnClickListener(this);

        btnNext = rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        // Wraps btnNext so updateNextButton can switch its active look; it is created before the
        // call below.
        nextButtonState = new ButtonSkinWrapper(btnNext);

        updateNextButton();
    }

    private void updateWifiInfo(final WifiInfo wifiInfo) {
        String rawSsid = wifiInfo == null ? null : wifiInfo.getSSID();
        // A null info, an empty SSID or one containing "<unknown ssid>" all count as no network.
        this.wifiInfo = TextUtils.isEmpty(rawSsid) || rawSsid.contains("<unknown ssid>") ? null : wifiInfo;

        if (this.wifiInfo == null) {
            tvWifiSsid.setText("");
            tvWifiSsid.setTag(null);
        } else {
            String ssid = wifiInfo.getSSID();
            // Android reports a UTF-8 SSID wrapped in double quotes, which are stripped for
            // display: "\"Home\"" shows as Home. Unquoted names are left as they are.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tvWifiSsid.setText(ssid);
            // The tag keeps the SSID's bytes from ByteUtil alongside the displayed text.
            tvWifiSsid.setTag(ByteUtil.getBytesByString(ssid));
        }
    }

    private void updateNextButton() {
        // Active when the field has at least one character or "no password" is ticked. For
        // example, an empty field with the box unticked leaves Next inactive.
        nextButtonState.setActive(etPassword.getText().length() > 0 || checkboxNoPassword.isChecked());
    }


    @Override
    public void onClickView(View v) {
        if (v == btnSwitchWifi) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } else if (v == btnNext) {
            hideSoftKeyboard(v);

            final WifiInfo wifiInfo = this.wifiInfo;
            if (wifiInfo == null) {
                // With no network known, the message depends on the permission: if location is not
                // granted, a dialog asks for it again; otherwise the user is told to connect to a
                // Wi-Fi network first.
                if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                    dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                            }).show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
            } else {
                // WifiInfo.getFrequency exists from Lollipop, so older versions skip the band
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int frequency = wifiInfo.getFrequency();
                    // The value is in MHz, and anything strictly between 4900 and 5900 counts as 5
                    // GHz and is refused. For example, 5180 stops here, while 2437, a 2.4 GHz
                    // channel, continues.
                    if (frequency > 4900 && frequency < 5900) {
                        ToastUtil.showToast("暂不支持5G网络");
                        return;
                    }
                }

                SoundWaveTipFragment nextFragment = ((BaseStackActivity) fragmentManager).findFragment(SoundWaveTipFragment.class);
                if (nextFragment == null) {
                    nextFragment = new SoundWaveTipFragment();
                }
                // Copies the earlier arguments (device id, security code, device type, wired flag)
                // and adds the network details for the next steps.
                Bundle bundle = new Bundle(getArguments());
                // The quotes are stripped here too, so the ssid passed on matches the displayed
                // name.
                String ssid = this.wifiInfo.getSSID();
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                bundle.putString("ssid", ssid);
                bundle.putString("bssid", this.wifiInfo.getBSSID());
                // With "no password" ticked the field was cleared, so an empty string is passed
                // on.
                bundle.putString("password", etPassword.getText().toString());
                nextFragment.setArguments(bundle);

                startForResult(nextFragment, 0x2);
            }
        }
    }
}
