/*
 * Collects the Wi-Fi network and password for provisioning a device, then hands the SSID, BSSID
 * and password to WifiConfigWaitFragment. A broadcast receiver feeds network-state changes, and
 * location-provider changes on API 28 and up, into showWifiInfo, which keeps the latest WifiInfo
 * in currentWifi. On API 28 and up the receiver is registered only after fine-location permission
 * is granted; below that it is registered at once. The next button is active while the password
 * field has text or the no-password box is checked. Tapping it checks currentWifi, refuses 5 GHz
 * networks, then starts the next screen for a result.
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

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

/**
 *
 * <p>Fragment：设置Wifi信息</p>
 *
 */

public class WifiSettingFragment extends BaseStackFragment {

    //布局控件
    private TitleView titleView;
    private TextView wifiSupportTip;
    private TextView ssidText;
    private AppCompatCheckBox eyeCheckBox;
    private AppCompatCheckBox noPasswordCheckBox;
    private EditText passwordEdit;
    private TextView switchWifiButton;
    private TextView nextButton;

    //功能对象
    private WifiInfo currentWifi;
    private ButtonSkinWrapper nextButtonHelper;

    //数据参数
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
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.wifi_setting)).setBackListener(this);

        wifiSupportTip = (TextView) rootView.findViewById(R.id.tv_wifi_support_tip);

        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        // Each edit re-checks the next button, so it goes active as soon as one character is typed
        // and inactive when the field is emptied.
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        eyeCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_eye);
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                // Puts the cursor after the last character so typing resumes at the end after the
                // display mode changes.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        noPasswordCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_no_password);
        noPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing happens before the field is disabled, so a password typed earlier is
                // never sent with the box checked; unchecking only re-enables the now empty field.
                if (isChecked) {
                    passwordEdit.setText("");
                }
                passwordEdit.setEnabled(!isChecked);
                // Needed when unchecking: the text does not change then, so the TextWatcher would
                // not deactivate the button.
                updateNextButton();
            }
        });

        ssidText = (TextView) rootView.findViewById(R.id.tv_wifi_ssid);

        switchWifiButton = (TextView) rootView.findViewById(R.id.btn_switch_wifi);
        switchWifiButton.setOnClickListener(this);

        nextButton = (TextView) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        nextButtonHelper = new ButtonSkinWrapper(nextButton);

        // Sets the starting state: an empty field and an unchecked box give an inactive button.
        updateNextButton();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Request code 1 is the one onRequestPermissionsResult looks for; until it reports a
        // grant, no receiver is registered and currentWifi stays null.
        if (needsLocationPermission() && androidx.core.content.ContextCompat.checkSelfPermission(fragmentManager,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            registerWifiReceiver();
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The flag prevents unregistering a receiver that was never registered, which the platform
        // rejects with an exception.
        if (receiverRegistered) fragmentManager.unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result registers nothing, so the next button keeps offering the
        // permission dialog.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerWifiReceiver();
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == switchWifiButton) {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } else if (v == nextButton) {
            hideSoftKeyboard(v);
            // An empty SSID or the "<unknown ssid>" placeholder is treated the same as having no
            // connection.
            if (currentWifi == null || TextUtils.isEmpty(currentWifi.getSSID())
                    || currentWifi.getSSID().contains("<unknown ssid>")) {
                // Without location permission, a dialog explains why and its OK button requests
                // the permission again; with permission, the user is told to connect to a Wi-Fi
                // network first.
                if (androidx.core.content.ContextCompat.checkSelfPermission(fragmentManager,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                    dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称").setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                            requestPermissions(permissions, 1);
                        }
                    }).show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
                return;
            }
            // getFrequency needs API 21; the value is in MHz, so 2437 passes while 5180 lies
            // between 4900 and 5900 and is refused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && currentWifi.getFrequency() > 4900 && currentWifi.getFrequency() < 5900) {
                ToastUtil.showToast("暂不支持5G网络");
                return;
            }
            // An instance already in the activity's stack is reused; otherwise a new one is
            // created.
            WifiConfigWaitFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(WifiConfigWaitFragment.class);
            if (fragment == null) {
                fragment = new WifiConfigWaitFragment();
            }
            Bundle bundle = new Bundle();
            String ssid = currentWifi.getSSID();
            // Surrounding quotes are stripped, so a quoted "Home" is passed as Home, and an
            // unquoted SSID is passed unchanged.
            bundle.putString("ssid", ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid);
            bundle.putString("bssid", currentWifi.getBSSID());
            // Empty when the no-password box is checked, since the box clears the field.
            bundle.putString("password", passwordEdit.getText().toString());
            fragment.setArguments(bundle);
            // Request code 2 identifies the result that comes back from the wait screen.
            startForResult(fragment, 2);
        }
    }

    private boolean needsLocationPermission() {
        // API 28 is the level from which this class gates the receiver on location permission and
        // also listens for location-provider changes.
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * currentWifi keeps the raw WifiInfo with its quotes; only the displayed text and the tag use
     * the stripped SSID.
     */
    private void showWifiInfo(WifiInfo wifiInfo) {
        this.currentWifi = wifiInfo;
        if (wifiInfo == null) {
            ssidText.setText("");
            // A null WifiInfo clears both the text and the byte tag so no stale network stays on
            // screen.
            ssidText.setTag(null);
        } else {
            String ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            ssidText.setText(ssid);
            // The tag holds the SSID converted to bytes by ByteUtil, alongside the readable text.
            ssidText.setTag(com.espressif.iot.esptouch.util.ByteUtil.getBytesByString(ssid));
        }
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A broadcast with no action is ignored.
            if (action == null) return;

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // A location-provider change carries no Wi-Fi data, so the current connection is
                // read directly from WifiManager.
                showWifiInfo(wifiManager.getConnectionInfo());
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                WifiInfo info;
                // fall back to the current connection when the broadcast carries no usable SSID
                if (intent.hasExtra("wifiInfo")) {
                    info = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    String ssid = info.getSSID();
                    if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                        info = wifiManager.getConnectionInfo();
                    }
                } else {
                    info = wifiManager.getConnectionInfo();
                }
                // Both branches end here, so currentWifi and the SSID label always reflect the
                // chosen WifiInfo.
                showWifiInfo(info);
            }
        }
    };

    private void updateNextButton() {
        // For example, an empty field with the box unchecked gives false and an inactive button;
        // checking the box alone makes it true.
        boolean isPasswordOK = (passwordEdit.getText().length() > 0 || noPasswordCheckBox.isChecked());
        nextButtonHelper.setActive(isPasswordOK);
    }

    public void registerWifiReceiver() {
        // Network-state changes are always watched; location-provider changes are added only where
        // needsLocationPermission is true.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (needsLocationPermission()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        fragmentManager.registerReceiver(wifiReceiver, filter);
        // Recorded so onDestroy unregisters only after registration has happened.
        receiverRegistered = true;
    }
}
