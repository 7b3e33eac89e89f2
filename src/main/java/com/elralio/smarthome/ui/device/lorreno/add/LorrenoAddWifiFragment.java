/*
 * Shows the SSID of the phone's current Wi-Fi, lets the user type its password or mark the network
 * as open, and then hands both on. On API 28 and above, the network receiver is registered only
 * once fine location permission is held, either at start or from the permission result; below
 * that, it is registered at once. Every network or location-provider broadcast goes through
 * onWifiChanged, which keeps wifiInfo and the SSID label in step and treats an empty or unknown
 * SSID as no network. The Next button checks that wifiInfo is set and outside the 5 GHz range,
 * then copies the incoming arguments plus ssid, bssid and password into LorrenoAddTip2Fragment.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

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
 * Collects the SSID and password of the current 2.4 GHz Wi-Fi and passes them, together with the
 * incoming device arguments, to LorrenoAddTip2Fragment.
 */
public class LorrenoAddWifiFragment extends BaseStackFragment {
    private TextView btn_switch_wifi;
    private TextView btn_next;
    private TitleView titleView;
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;
    private TextView tv_wifi_ssid;
    private TextView tv_wifi_support_tip;
    private ButtonSkinWrapper buttonSkinWrapper;
    /**
     * The same value is used as the literal 1 in the dialog's permission request, so both requests
     * reach the registering branch of onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 1;

    // Define WifiInfo object
    private WifiInfo wifiInfo;

    // Initiate BroadcastReceiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // A change in location providers carries no Wi-Fi extra, so the current
                    // connection is read from WifiManager instead.
                    onWifiChanged(wifiManager.getConnectionInfo());
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo wifiInfo;
                    //广播未带有效WiFi信息时,需要主动拉取WiFi信息
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        String ssid = wifiInfo.getSSID();
                        // An extra whose SSID is empty or "<unknown ssid>" is replaced by a fresh
                        // read from WifiManager before it is passed on.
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

    /**
     * Stays false if location permission is refused on API 28 and above, in which case onDestroy
     * must skip unregistering.
     */
    private boolean mReceiverRegistered = false;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting)).enableBack(this);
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 设置EditText的密码可见
                    // Changing the transformation method resets the cursor, so it is moved back to
                    // the end of the text.
                    et_password.setSelection(et_password.getText().length());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 设置EditText的密码隐藏
                    et_password.setSelection(et_password.getText().length());
                }
            }
        });
        checkbox_no_password = rootView.findViewById(R.id.checkbox_no_password);
        checkbox_no_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Clearing and disabling the field means an open network is passed on with an
                    // empty password string.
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
        // Called once here so that the button starts inactive, since the field and checkbox start
        // empty and unchecked.
        updateBtnNext();
    }

    private void updateBtnNext() {
        // Next is active when the password has at least one character or the open-network box is
        // checked.
        buttonSkinWrapper.setActive(et_password.getText().length() > 0 || checkbox_no_password.isChecked());
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        /*
         * Android P及以上获取WiFi连接信息需要定位权限
         */
        //如果是Android P及以上, 查看是否有定位权限
        if (isSDKAtLeastP()) {
            // The fragment's host activity is the context for the permission check.
            if (ContextCompat.checkSelfPermission(fragmentManager, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //动态申请权限
                requestPermissions(new String[]{ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
            } else {
                //有定位权限，注册广播
                registerBroadcastReceiver();
            }
        } else {
            //低于Android P,直接注册广播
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
            //当获取定位权限，注册广播
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If the permission is denied, nothing is registered, so the SSID stays blank and
                // Next shows the permission dialog again.
                registerBroadcastReceiver();
            }
        }
    }

    /**
     * Whether SDK version is at least Android P version
     */
    private boolean isSDKAtLeastP() {
        // 28 is the API level of Android P.
        return Build.VERSION.SDK_INT >= 28;
    }

    public void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // On API 28 and above, the location-provider action is added as well, so that turning
        // location on refreshes the SSID.
        if (isSDKAtLeastP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        // Registered on the host activity, and onWifiChanged writes to tv_wifi_ssid, so initView
        // must have set up that view before a broadcast arrives.
        fragmentManager.registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (mReceiverRegistered) {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the flag avoids.
            fragmentManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void onWifiChanged(WifiInfo info) {
        // An empty SSID or "<unknown ssid>" is treated the same as no connection, which clears
        // both wifiInfo and the label.
        if (info != null && (TextUtils.isEmpty(info.getSSID())
                || info.getSSID().contains("<unknown ssid>"))) {
            info = null;
        }
        wifiInfo = info;
        if (info == null) {
            tv_wifi_ssid.setText("");
            tv_wifi_ssid.setTag(null);
        } else {
            String ssid = info.getSSID();
            // WifiInfo reports SSIDs in quotes, so "\"Home\"" is shown as Home; a name without
            // surrounding quotes is shown unchanged.
            if(ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tv_wifi_ssid.setText(ssid);
            // The tag holds the SSID's byte form, and it is cleared to null together with the text
            // when no network is known.
            tv_wifi_ssid.setTag(ByteUtil.getBytesByString(ssid));
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_switch_wifi) {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            // After the user returns from system settings, a network-change broadcast, if one
            // arrives, updates the SSID shown here.
            startActivity(intent);
        } else if (v == btn_next) {
            hideSoftKeyboard(v);
            if (wifiInfo == null) {
                // Without permission, the user is asked to grant it; with permission but no
                // network, they are told to connect first, and in both cases nothing is passed on.
                if (ContextCompat.checkSelfPermission(fragmentManager, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                    dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    String[] permission = {ACCESS_FINE_LOCATION};
                                    requestPermissions(permission, 1);
                                }
                            }).show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
                return;
            }
            if(android.os.Build.VERSION.SDK_INT >= 21){
                int frequency = wifiInfo.getFrequency();
                // The range 4900 to 5900 MHz is rejected, so 5180 MHz is refused while 2412 MHz
                // passes; the check runs only on API 21 and above.
                if(frequency > 4900 && frequency < 5900){
                    ToastUtil.showToast("暂不支持5G网络");
                    return;
                }
            }
            // A LorrenoAddTip2Fragment already in the stack is reused and given new arguments.
            LorrenoAddTip2Fragment tip2Fragment = ((BaseStackActivity) fragmentManager).findFragment(LorrenoAddTip2Fragment.class);
            if (tip2Fragment == null) {
                tip2Fragment = new LorrenoAddTip2Fragment();
            }
            // Copying the incoming arguments carries the device id and security code forward
            // alongside the new Wi-Fi keys.
            Bundle bundle = new Bundle(getArguments());//把设备信息带过去
            String ssid = wifiInfo.getSSID();
            if(ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            // The keys ssid, bssid and password match those read in
            // LorrenoAddWaitingFragment.initData, and the SSID is passed with its quotes stripped.
            bundle.putString("ssid", ssid);
            bundle.putString("bssid", wifiInfo.getBSSID());
            bundle.putString("password", et_password.getText().toString());
            tip2Fragment.setArguments(bundle);
            start(tip2Fragment, SINGLETASK);
        }
    }

    @Override
    public int getLayoutId() {
        // The layout is shared with the lock add flow.
        return R.layout.fragment_wozailock_add_wifi_set;
    }
}
