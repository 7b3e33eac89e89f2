/*
 * Collects the Wi-Fi network and password for adding a camera lock, then hands them to the waiting
 * fragment that runs the pairing. On Android P and above it first needs fine location permission;
 * only once that is granted (or at once on older versions) does it register a receiver for
 * network-state changes and, on P and up, location-provider changes. Each broadcast resolves the
 * current WifiInfo and passes it to onWifiChanged, which stores it in the wifiInfo field and shows
 * the unquoted SSID. The Next button reads that field, rejects the no-network and 5 GHz cases, and
 * passes SSID, BSSID and password on as arguments.
 */
package com.elralio.smarthome.ui.device.lock.add;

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

public class WLCameraLockAddWifiFragment extends BaseStackFragment {
    private TitleView titleView;

    private WifiInfo wifiInfo;
    private TextView tv_wifi_support_tip;
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;
    private TextView tv_wifi_ssid;
    private TextView btn_switch_wifi;
    private TextView btn_next;
    private ButtonSkinWrapper buttonSkinWrapper;

    /**
     * Reads the connection through the application context's WifiManager; both handled actions end
     * in onWifiChanged, and any other action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Context context = c.getApplicationContext();
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo;
            switch (action) {
                // This action is only registered on P and above, as set up in
                // registerBroadcastReceiver.
                case LocationManager.PROVIDERS_CHANGED_ACTION: // Android P wifi需要请求位置,定位服务打开SSID会被请求出来
                    wifiInfo = wifiMgr.getConnectionInfo();
                    onWifiChanged(wifiInfo);
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    // 广播中的wifiInfo可能拿不到SSID,此时改从WifiManager获取
                    if (intent.hasExtra("wifiInfo")) {
                        wifiInfo = intent.getParcelableExtra("wifiInfo");
                        String ssid = wifiInfo.getSSID();
                        // The fallback value may itself have no readable SSID; onWifiChanged
                        // filters that case again.
                        if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            wifiInfo = wifiMgr.getConnectionInfo();
                        }
                    } else {
                        wifiInfo = wifiMgr.getConnectionInfo();
                    }
                    onWifiChanged(wifiInfo);
                    break;
            }
        }
    };
    /**
     * Set only by registerBroadcastReceiver; onDestroy checks it so unregistering is skipped when
     * permission was never granted and the receiver was never registered, since unregistering an
     * unknown receiver throws.
     */
    private boolean mReceiverRegistered = false;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting)).enableBack(fragmentManager);
        tv_wifi_support_tip = rootView.findViewById(R.id.tv_wifi_support_tip);

        et_password = rootView.findViewById(R.id.et_password);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the Next button on every edit, so it turns active as soon as one
                // character is typed.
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
                    // 显示密码
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // After switching the transformation, the cursor is placed after the last
                    // character, e.g. at 8 for an eight-character password.
                    et_password.setSelection(et_password.getText().length());
                } else {
                    // 隐藏密码
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().length());
                }
            }
        });
        checkbox_no_password = rootView.findViewById(R.id.checkbox_no_password);
        checkbox_no_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking clears and disables the field, so the password sent later is the empty
                // string; unchecking re-enables it but leaves it empty.
                if (isChecked) {
                    // 清空
                    et_password.setText("");
                    // 禁用editText
                    et_password.setEnabled(false);
                } else {
                    et_password.setEnabled(true);
                }
                // Needed for the unchecked case, where no text change fires: with an empty field
                // the button goes inactive again.
                updateBtnNext();
            }
        });
        tv_wifi_ssid = rootView.findViewById(R.id.tv_wifi_ssid);
        btn_switch_wifi = rootView.findViewById(R.id.btn_switch_wifi);
        // The fragment itself is the click listener; clicks arrive in onClickView.
        btn_switch_wifi.setOnClickListener(this);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        // Sets the starting state: an empty field and an unchecked box give an inactive button.
        updateBtnNext();
    }

    /**
     * Active when the password has at least one character or no-password is checked; e.g. empty
     * text and an unchecked box give inactive. Only the button's skin is changed here.
     */
    private void updateBtnNext() {
        if (et_password.getText().length() > 0 || checkbox_no_password.isChecked()) {
            buttonSkinWrapper.setActive(true);
        } else {
            buttonSkinWrapper.setActive(false);
        }
    }

    /**
     * 获取配置Fragment全屏时真正的contentView,以方便软键盘弹出时压缩上移改contentView
     */
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /**
     * Request code shared by the request in initData and the one from the Next-button dialog,
     * matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 1;

    @Override
    public void initData(Bundle savedInstanceState) {
        if (isSDKAtLeastP()) {
            // fragmentManager serves as the Context here; without the permission the receiver
            // waits for the permission result before being registered.
            if (ContextCompat.checkSelfPermission(fragmentManager, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // A denial or an empty result leaves the receiver unregistered, so the SSID stays
            // blank and Next reports no network.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerBroadcastReceiver();
            }
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_wifi_set;
    }

    /**
     * NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
     * state at once and fills in the SSID without a separate query.
     */
    public void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        fragmentManager.registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }
    @Override
    public void onDestroy() {
        if (mReceiverRegistered) {
            fragmentManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void onWifiChanged(WifiInfo wifiInfo) {
        // An empty or unknown SSID is treated as no connection, so the stored field and the label
        // are cleared together.
        if (wifiInfo != null && (TextUtils.isEmpty(wifiInfo.getSSID()) || wifiInfo.getSSID().contains("<unknown ssid>"))) {
            wifiInfo = null;
        }
        this.wifiInfo = wifiInfo;
        if (wifiInfo == null) {
            tv_wifi_ssid.setText("");
            tv_wifi_ssid.setTag(null);
        } else {
            String ssid = wifiInfo.getSSID();
            // The platform reports UTF-8 SSIDs wrapped in double quotes; e.g. "Home" with quotes
            // becomes Home, while a name without both quotes is kept as is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tv_wifi_ssid.setText(ssid);
            // The tag carries the SSID as bytes, or null when there is no network.
            tv_wifi_ssid.setTag(ByteUtil.getBytesByString(ssid));
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_switch_wifi) { // 跳转切换wifi
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (v == btn_next) { // 下一步,启动配网
            hideSoftKeyboard(v);
            // Null means either no network or an unreadable SSID; without location permission the
            // user is offered the permission request, otherwise told to connect to a network
            // first.
            if (wifiInfo == null) { // 未连接wifi
                if (ContextCompat.checkSelfPermission(fragmentManager, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                    dialog.setContent("请允许应用获取位置信息以获取WIFI网络名称")
                            .setPositiveButton(R.string.ok, new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // A grant here reaches onRequestPermissionsResult, which registers the
                            // receiver that then fills in wifiInfo.
                            requestPermissions(new String[] {ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
                        }
                    }).show();
                } else {
                    ToastUtil.showToast("请先连接一个WIFI网络");
                }
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int freq = wifiInfo.getFrequency();
                // Frequencies strictly between 4900 and 5900 MHz lie in the 5 GHz band and are
                // refused; e.g. 2437 passes, 5180 stops here. Below Lollipop the check is skipped.
                if (freq > 4900 && freq < 5900) {
                    ToastUtil.showToast("暂不支持5G网络");
                    return;
                }
            }
            // Reuses a waiting fragment already in the stack if there is one; the new arguments
            // are set on whichever instance is started.
            WLCameraLockAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(WLCameraLockAddWaitingFragment.class);
            if (fragment == null) {
                fragment = new WLCameraLockAddWaitingFragment();
            }
            Bundle args = new Bundle();
            String ssid = wifiInfo.getSSID();
            // Same quote stripping as onWifiChanged, so the label and the ssid argument carry the
            // same name.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            args.putString("ssid", ssid);
            args.putString("bssid", wifiInfo.getBSSID());
            // Empty when no-password is checked, since that clears and disables the field.
            args.putString("password", et_password.getText().toString());
            fragment.setArguments(args);
            start(fragment, SINGLETASK);
        }
    }

}
