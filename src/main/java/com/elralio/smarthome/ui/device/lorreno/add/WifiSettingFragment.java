/*
 * Lets the user pick a Wi-Fi network from the latest scan, skipping the 5 GHz band, and enter its
 * password. It then opens SoftApConfigFragment with this fragment's arguments plus "ssid", "bssid"
 * and "password". initView builds the views and the popup, and initData relies on them when it
 * fills the list and preselects the first network. refreshNextEnabled runs on password edits and
 * no-password toggles to gate the next button.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.PopupHelper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.WifiListPopup;
import com.elralio.smarthome.ui.device.lorreno.data.LorrenoWifiBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment: 选择WIFI, 输入WIFI密码
 */
public class WifiSettingFragment extends BaseStackFragment {

    /**
     * View
     */
    private TitleView titleView;
    private TextView ssidText;
    private EditText passwordEdit;
    private TextView nextButton;
    private View ssidItem;
    /**
     * Holds the scanned networks. Picking an item updates selectedWifi and the SSID text.
     */
    private WifiListPopup<LorrenoWifiBean> wifiListPopup;
    private AppCompatCheckBox eyeCheckBox;
    private AppCompatCheckBox noPasswordCheckBox;
    private ButtonSkinWrapper buttonController;
    /**
     * Data
     */
    private String deviceId;
    /**
     * Null until the scan list is non-empty or the user picks a network, and the next button does
     * nothing while it is null.
     */
    private LorrenoWifiBean selectedWifi;
    /**
     * Other
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    /**
     * Enabled only when an SSID is shown and either a password is typed or no-password is checked.
     * Example: SSID shown, empty password, box unchecked gives disabled.
     */
    private void refreshNextEnabled() {
        boolean enable = false;
        if (ssidText.getText().length() > 0) {
            if (passwordEdit.getText().length() > 0 || noPasswordCheckBox.isChecked()) {
                enable = true;
            }
        }
        buttonController.setActive(enable);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Dismisses the open popup so it does not stay over the next screen.
        if (wifiListPopup != null && wifiListPopup.isShowing()) {
            wifiListPopup.dismiss();
        }
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_add_wifi_set;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            deviceId = arg.getString("deviceId");
        }
        WifiManager wifiManager = (WifiManager) fragmentManager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reads the most recent scan results and does not start a new scan.
        List<ScanResult> results = wifiManager.getScanResults();
        ArrayList<LorrenoWifiBean> datas = new ArrayList<>();
        for (ScanResult result : results) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int fre = result.frequency;
                // 跳过5G频段的WIFI
                if (fre > 4900 && fre < 5900) {
                    continue;
                }
            }
            LorrenoWifiBean bean = new LorrenoWifiBean();
            bean.ssid = result.SSID;
            bean.bssid = result.BSSID;
            datas.add(bean);
        }
        // An empty scan leaves the SSID blank and selectedWifi null.
        if (datas.size() > 0) {
            selectedWifi = datas.get(0);
            ssidText.setText(selectedWifi.getSSID());
            wifiListPopup.setItems(datas);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.wifi_setting)).setBackFragment(this);
        // 密码框
        passwordEdit = rootView.findViewById(R.id.et_password);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                refreshNextEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // 小眼睛
        eyeCheckBox = rootView.findViewById(R.id.checkbox_eye);
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password in plain text. The cursor goes back to the end
                // because swapping the transformation moves the selection.
                passwordEdit.setTransformationMethod(b ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        // 无需密码
        noPasswordCheckBox = rootView.findViewById(R.id.checkbox_no_password);
        noPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clears and locks the field, so an open network is sent with an empty password.
                if (b) {
                    passwordEdit.setText("");
                }
                passwordEdit.setEnabled(!b);
                refreshNextEnabled();
            }
        });

        ssidText = rootView.findViewById(R.id.tv_wifi_ssid);
        ssidItem = rootView.findViewById(R.id.item_wifi_ssid);
        ssidItem.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        buttonController = new ButtonSkinWrapper(nextButton);
        // Starts disabled because no SSID is shown yet.
        refreshNextEnabled();
        // Created here because initData fills this popup right after initView.
        wifiListPopup = new WifiListPopup<>(fragmentManager, new WifiListPopup.ItemSelectListener<LorrenoWifiBean>() {
            @Override
            public void onItemSelected(LorrenoWifiBean bean) {
                selectedWifi = bean;
                ssidText.setText(selectedWifi.getSSID());
            }
        });
    }

    @Override
    public void onClickView(View v) {
        if (v == ssidItem) {
            PopupHelper.showAsDropDownCompat(wifiListPopup, v, 0, 0);
        } else if (v == nextButton) {
            // The keyboard is hidden even when no network is selected.
            hideSoftKeyboard(v);
            if (selectedWifi != null) {
                // 打开下一页
                SoftApConfigFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(SoftApConfigFragment.class);
                if (fragment == null) {
                    fragment = new SoftApConfigFragment();
                }
                // Copies the earlier arguments, such as deviceId and securityCode, and adds the
                // Wi-Fi fields that SoftApConfigFragment reads.
                Bundle arg = new Bundle(getArguments());
                arg.putString("ssid", selectedWifi.getSSID());
                arg.putString("bssid", selectedWifi.getBSSID());
                arg.putString("password", passwordEdit.getText().toString());
                fragment.setArguments(arg);
                startForResult(fragment, 2);
            }
        }
    }
}
