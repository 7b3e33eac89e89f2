/*
 * Lets the user pick and confirm the Wi-Fi network for adding a lock: it shows the connected
 * network's name, collects its password and passes ssid, bssid and password on to
 * WozailockAddPressSetTipFragment. initData registers the broadcast receiver, and on Android 9+ it
 * does so only once fine location is granted. Every broadcast ends in onWifiChanged, which sets
 * the shared wifiInfo field and the SSID view. The next button is active when a password is typed
 * or the no-password box is checked. onClickView refuses to go on without a network or on a 5 GHz
 * band.
 */
package com.elralio.smarthome.ui.device.wozailock.add;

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

public class WozailockAddWifiFragment extends BaseStackFragment {

    /**
     * Used by both initData and the dialog in onClickView, so a grant from either path reaches
     * onRequestPermissionsResult and registers the receiver.
     */
    public static final int REQUEST_PERMISSION = 1;

    private TitleView titleView;
    private TextView tv_wifi_ssid;
    private TextView btn_switch_wifi;
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;
    private TextView btn_next;
    private ButtonSkinWrapper buttonSkinWrapper;

    /**
     * The last network reported by the receiver, or null when none is known or its SSID is
     * unreadable; onClickView stops the next step while this is null.
     */
    private WifiInfo wifiInfo;

    /**
     * Listens for network-state changes and, on Android 9+, for location-provider changes; both
     * end in onWifiChanged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(null == action) {
                return;
            }
            WifiManager wifiManager = (WifiManager)context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            switch (action){
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // A location toggle carries no WifiInfo, so the current connection is read
                    // straight from the manager.
                    onWifiChanged(wifiManager.getConnectionInfo());
                    break;

                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo info;
                    // Prefers the WifiInfo carried by the broadcast, and falls back to the
                    // manager's current connection when the extra is missing or its SSID is empty
                    // or the unknown placeholder.
                    if(intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        String ssid = info.getSSID();
                        //android 9.0仅授权和前台时可获取真实ssid，后台和未授权时返回unknown ssid
                        if(TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            info = wifiManager.getConnectionInfo();
                        }
                    } else {
                        info = wifiManager.getConnectionInfo();
                    }
                    // The fallback can still yield the unknown placeholder; it is turned into null
                    // so the view is cleared instead of showing it.
                    if(info != null && (TextUtils.isEmpty(info.getSSID())
                            || info.getSSID().contains("<unknown ssid>"))) {
                        info = null;
                    }
                    onWifiChanged(info);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Set only by registerBroadcastReceiver. onDestroy checks it because unregistering a receiver
     * that was never registered throws IllegalArgumentException.
     */
    private boolean mReceiverRegistered = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_wifi_set;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });

        et_password = rootView.findViewById(R.id.et_password);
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
                // Both branches put the cursor back at the end of the text after the
                // transformation method is swapped.
                if (isChecked){
                    // 显示密码
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().length());
                } else {
                    //隐藏密码
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().length());
                }
            }
        });

        checkbox_no_password = rootView.findViewById(R.id.checkbox_no_password);
        checkbox_no_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checking clears and disables the field, so the password passed on is an empty
                // string; unchecking only re-enables it, and the earlier text does not come back.
                if (checked){
                    //不输入密码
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
        buttonSkinWrapper =new ButtonSkinWrapper(btn_next);
        // Sets the first state: with an empty field and the box unchecked, the button starts
        // inactive.
        updateBtnNext();
    }

    /**
     * Active when the text length is above 0 or the no-password box is checked; for example, empty
     * text with the box checked gives active.
     */
    private void updateBtnNext(){
        boolean isEnable = (et_password.getText().length() > 0) || checkbox_no_password.isChecked();
        buttonSkinWrapper.setActive(isEnable);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // On Android 9+ the receiver waits for the location grant; if it is denied, nothing is
        // registered and the SSID stays blank until the next button asks again.
        if(isSDKAtLeastP()) {
            if(ContextCompat.checkSelfPermission(fragmentManager,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
            }else {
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
        // Registers only for this fragment's request code and only when the first result is
        // granted; a denial leaves wifiInfo null.
        if(REQUEST_PERMISSION == requestCode && grantResults.length > 0 &&
                PackageManager.PERMISSION_GRANTED == grantResults[0]) {
            registerBroadcastReceiver();
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * The location-provider action is added only on Android 9+, matching the permission check in
     * initData. The receiver is registered on the hosting activity, fragmentManager, and that same
     * object unregisters it in onDestroy.
     */
    public void registerBroadcastReceiver() {
        IntentFilter mFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if(isSDKAtLeastP()) {
            mFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        fragmentManager.registerReceiver(mReceiver, mFilter);
        mReceiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if(mReceiverRegistered) {
            fragmentManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * A null info clears both the text and the tag. Otherwise the surrounding double quotes that
     * getSSID adds to UTF-8 names are stripped, for example "\"Home\"" becomes Home, and the tag
     * keeps the stripped name as bytes.
     */
    private void onWifiChanged(final WifiInfo info) {
        wifiInfo = info;
        if (wifiInfo == null) {
            tv_wifi_ssid.setText("");
            tv_wifi_ssid.setTag(null);
        } else {
            String ssid = info.getSSID();
            if(ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tv_wifi_ssid.setText(ssid);
            tv_wifi_ssid.setTag(ByteUtil.getBytesByString(ssid));
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_switch_wifi) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } else if (v == btn_next) {
            hideSoftKeyboard(v);
            if(wifiInfo == null) {
                // With no network: if location is still missing, a dialog explains why and asks
                // for it again, and a grant then registers the receiver; with location granted,
                // the user is asked to connect to a network.
                if(ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                    dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                                    requestPermissions(perms, REQUEST_PERMISSION);
                                }
                            })
                            .show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
                return;
            }

            // getFrequency needs API 21. Values strictly between 4900 and 5900 MHz count as 5 GHz
            // and are refused: 5180 is blocked, 2437 passes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int freq = wifiInfo.getFrequency();
                if (freq > 4900 && freq < 5900) {
                    ToastUtil.showToast("门锁暂不支持5G网络");
                    return;
                }
            }

            // Reuses an instance already on the stack if there is one; SINGLETASK then brings it
            // forward.
            WozailockAddPressSetTipFragment nextFragment =
                    ((BaseStackActivity) fragmentManager).findFragment(WozailockAddPressSetTipFragment.class);
            if (nextFragment == null) {
                nextFragment = new WozailockAddPressSetTipFragment();
            }

            // The keys go into this fragment's own arguments Bundle, and that same Bundle is
            // handed on, so values the caller put in earlier carry forward to the next step.
            Bundle bundle = getArguments();
            // Strips the quotes the same way as onWifiChanged, but recomputes from wifiInfo rather
            // than reading the view.
            String ssid = wifiInfo.getSSID();
            if(ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            bundle.putString("ssid", ssid);
            bundle.putString("bssid", wifiInfo.getBSSID());
            bundle.putString("password", et_password.getText().toString());
            nextFragment.setArguments(bundle);
            start(nextFragment, SINGLETASK);
        }
    }
}
