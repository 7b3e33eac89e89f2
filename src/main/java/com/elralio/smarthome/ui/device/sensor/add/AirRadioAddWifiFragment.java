/*
 * Collects the Wi-Fi network a device should join and its password, then hands them to
 * AirRadioAddWaitingFragment. initView wires the password field and two checkboxes so that the
 * next button is active only when there is a password or the no-password box is ticked. initData
 * obtains location permission on Android 9 and later before registering a receiver. The receiver
 * passes each network-state or location-provider broadcast to onWifiChanged, which stores the
 * current WifiInfo and shows its name. onClickView reads that stored WifiInfo: with none it asks
 * for permission or shows a toast, and with one it refuses 5 GHz frequencies and starts the next
 * fragment with ssid, bssid, password and deviceId.
 */
package com.elralio.smarthome.ui.device.sensor.add;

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

public class AirRadioAddWifiFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView tv_wifi_support_tip;
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;
    private TextView tv_wifi_ssid;
    private TextView btn_switch_wifi;

    private TextView btn_next;
    private ButtonSkinWrapper buttonSkinWrapper;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting)).enableBack(this);

        tv_wifi_support_tip = rootView.findViewById(R.id.tv_wifi_support_tip);
        et_password = rootView.findViewById(R.id.et_password);
        // Each edit re-evaluates the next button, so typing the first character activates it and
        // clearing the field deactivates it unless the no-password box is ticked.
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
                // Checked shows the password in plain text and unchecked masks it; both branches
                // put the cursor back at the end so it does not jump when the transformation
                // changes.
                if (b) {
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking the box empties and locks the field, so an empty string is what gets
                // sent as the password; unticking only unlocks the field and leaves it empty.
                if (b) {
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
        // The wrapper must exist before updateBtnNext runs, so the first call comes after this
        // line; for an empty field with the box unticked it starts inactive.
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        updateBtnNext();
    }

    private void updateBtnNext() {
        // Example: the password "abc" has length 3, so the button is active whatever the checkbox
        // says; an empty field is active only when no-password is ticked.
        buttonSkinWrapper.setActive(et_password.getText().length() > 0 || checkbox_no_password.isChecked());
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // From Android 9 on, the receiver is registered only once ACCESS_FINE_LOCATION is granted;
        // otherwise the request is sent and registration waits for onRequestPermissionsResult.
        // Older versions register at once.
        if (isSDKAtLeastP()) {
            if (ContextCompat.checkSelfPermission(fragmentManager, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                requestPermissions(
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION
                );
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
     * Request code shared by both permission requests, the one here and the one in the dialog, so
     * onRequestPermissionsResult handles either the same way.
     */
    public static final int REQUEST_PERMISSION = 0x01;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // Registers only when the first result is a grant; a denial or an empty result
                // from a cancelled request leaves no receiver, so wifiInfo stays null and the next
                // button leads back to the permission dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    registerBroadcastReceiver();
                }
                break;
            }
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Last network accepted by onWifiChanged; null means no usable network name, and onClickView
     * checks this before moving on.
     */
    private WifiInfo wifiInfo;
    /**
     * Set by registerBroadcastReceiver so that onDestroy unregisters only a receiver that was
     * registered, because unregistering one that never was throws.
     */
    private boolean mReceiverRegistered = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Context ctx = context.getApplicationContext();
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo wifiInfo;
                    // The WifiInfo carried by the broadcast is preferred, but when its SSID is
                    // empty or the platform's "<unknown ssid>" placeholder, the connection is read
                    // again from WifiManager.getConnectionInfo; the same lookup is used when the
                    // extra is absent.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        String ssid = wifiInfo.getSSID();
                        if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            wifiInfo = wifiManager.getConnectionInfo();
                        }
                    } else {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                    AirRadioAddWifiFragment.this.onWifiChanged(wifiInfo);
                    break;
                // A location provider switch can change whether the SSID is readable, so the
                // current connection is read again; this action is only in the filter from Android
                // 9 on.
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    AirRadioAddWifiFragment.this.onWifiChanged(wifiManager.getConnectionInfo());
                    break;
            }
        }
    };

    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // state at once and fills in the network name without waiting for a change.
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

    private void onWifiChanged(WifiInfo info) {
        // An empty or placeholder SSID is treated like no network, so the label and its tag are
        // cleared and wifiInfo becomes null.
        if (info != null && (TextUtils.isEmpty(info.getSSID()) || info.getSSID().contains("<unknown ssid>"))) {
            info = null;
        }
        wifiInfo = info;
        if (info == null) {
            tv_wifi_ssid.setText("");
            tv_wifi_ssid.setTag(null);
        } else {
            String ssid = info.getSSID();
            // getSSID wraps names it can decode in double quotes; for example "\"Home\"" is shown
            // as Home, and an unquoted value is shown as it is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tv_wifi_ssid.setText(ssid);
            // The tag keeps the shown name in the byte form produced by ByteUtil, and it is
            // cleared to null together with the text.
            tv_wifi_ssid.setTag(ByteUtil.getBytesByString(ssid));
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_switch_wifi) {
            // Opens the system Wi-Fi settings; after the user switches network, the receiver
            // reports it and the shown name updates.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (v == btn_next) {
            hideSoftKeyboard(v);
            // With no stored network, the branch depends on location permission: without it, a
            // dialog explains the need and then requests it on OK; with it, a toast is shown
            // instead.
            if (wifiInfo == null) {
                if (ContextCompat.checkSelfPermission(fragmentManager, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                    dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称").setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            requestPermissions(
                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSION
                            );
                        }
                    }).show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
            } else {
                // getFrequency exists only from API 21, so below that the band check is skipped.
                // Values strictly between 4900 and 5900 MHz cover the 5 GHz Wi-Fi band: 5180 is
                // refused with a toast, while 2437 passes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int frequency = wifiInfo.getFrequency();
                    if (frequency > 4900 && frequency < 5900) {
                        ToastUtil.showToast("暂不支持5G网络");
                        return;
                    }
                }
                // An AirRadioAddWaitingFragment already held by the activity is reused and given
                // new arguments; otherwise a new one is created.
                AirRadioAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AirRadioAddWaitingFragment.class);
                if (fragment == null) {
                    fragment = new AirRadioAddWaitingFragment();
                }
                Bundle args = new Bundle();
                String ssid = wifiInfo.getSSID();
                // Quotes are stripped the same way as in onWifiChanged. The password is sent as
                // typed, or empty when no-password is ticked, and deviceId is passed on from this
                // fragment's own arguments, which therefore must be set.
                args.putString("ssid", ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid);
                args.putString("bssid", wifiInfo.getBSSID());
                args.putString("password", et_password.getText().toString());
                args.putString("deviceId", getArguments().getString("deviceId"));
                fragment.setArguments(args);
                start(fragment, SINGLETASK);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_wifi_set;
    }

}
