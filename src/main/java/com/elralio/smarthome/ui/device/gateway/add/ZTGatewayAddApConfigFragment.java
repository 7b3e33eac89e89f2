/*
 * Collects the password for the gateway's own hotspot, whose name arrives as APName, and sends it
 * through ZTGatewayHelper, whose domain was set on the previous screen. The next button turns
 * active once the hotspot password has at least eight characters. Tapping it shows a loading
 * dialog, calls loginLocal, then calls setWifiSettingInfo with the shown name and the entered
 * password. A failed login leads to the failure result; after a successful login, either outcome
 * of the settings call leads to the success result. The home Wi-Fi fields and the network popup
 * are set up, but initView hides the layout section holding them.
 */
package com.elralio.smarthome.ui.device.gateway.add;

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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.PopupHelper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.WifiListPopup;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayHelper;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayWifiBean;

public class ZTGatewayAddApConfigFragment extends BaseStackFragment {
    /**
     * Tag of the loading dialog; every callback path in setApConfig dismisses the dialog by this
     * tag before navigating.
     */
    private static final String GET_DATA = "get_data";
    private TextView tv_wifi_ssid;
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;
    private View item_wifi_ssid;
    private TextView tv_gateway_wifi_name;
    private EditText et_gateway_wifi_password;
    private AppCompatCheckBox checkbox_gateway_wifi_eye;
    private TextView btn_next;

    private String mAPName;
    private TitleView titleView;
    private String deviceId;
    /**
     * Read from the host activity's intent, not from the fragment arguments, and defaults to
     * false.
     */
    private boolean isWifiConfig;

    private WifiListPopup<ZTGatewayWifiBean> wifiSearchPop;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ButtonSkinWrapper buttonSkinWrapper;
    /**
     * Network picked from the popup; assigned only by the popup's selection listener.
     */
    private ZTGatewayWifiBean mWifiBean;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting)).enableBack(this);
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
                // Switches between plain and masked text, then moves the cursor to the end, since
                // changing the transformation method can move it.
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box clears and disables the home password field; unchecking only
                // re-enables it, so the earlier text is not restored.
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
        item_wifi_ssid = rootView.findViewById(R.id.item_wifi_ssid);
        item_wifi_ssid.setOnClickListener(this);
        tv_gateway_wifi_name = rootView.findViewById(R.id.tv_gateway_wifi_name);
        et_gateway_wifi_password = rootView.findViewById(R.id.et_gateway_wifi_password);
        et_gateway_wifi_password.addTextChangedListener(new TextWatcher() {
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
        checkbox_gateway_wifi_eye = rootView.findViewById(R.id.checkbox_gateway_wifi_eye);
        checkbox_gateway_wifi_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_gateway_wifi_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_gateway_wifi_password.setSelection(et_gateway_wifi_password.getText().length());
                } else {
                    et_gateway_wifi_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_gateway_wifi_password.setSelection(et_gateway_wifi_password.getText().length());
                }
            }
        });
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        // Called once here so the button starts inactive while the hotspot password is empty.
        updateBtnNext();
        // Selecting a network stores its bean and shows its SSID in tv_wifi_ssid.
        wifiSearchPop = new WifiListPopup<>(fragmentManager, new WifiListPopup.ItemSelectListener<ZTGatewayWifiBean>() {
            @Override
            public void onItemSelected(ZTGatewayWifiBean wifiBean) {
                mWifiBean = wifiBean;
                tv_wifi_ssid.setText(wifiBean.getSSID());
            }
        });
        // Hides the home Wi-Fi section, so only the gateway hotspot name and password are visible.
        rootView.findViewById(R.id.layout_wifi_config).setVisibility(View.GONE);
    }

    private void updateBtnNext() {
        String password = et_gateway_wifi_password.getText().toString();
        // This is the gateway hotspot password. At least 8 characters
        // are required, which matches the WPA2-PSK minimum, so "1234567" stays inactive and
        // "12345678" activates the button.
        if (password.length() >= 8) {
            buttonSkinWrapper.setActive(true);
        } else {
            buttonSkinWrapper.setActive(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_wifi_set;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            // APName is missing when the previous screen had no WifiInfo. setText(null) then shows
            // an empty name, and that empty text is what setWifiSettingInfo receives.
            mAPName = bundle.getString("APName");
            tv_gateway_wifi_name.setText(mAPName);
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    /**
     * Dismisses the network popup when this fragment is hidden, so it is not left over another
     * screen.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (wifiSearchPop != null && wifiSearchPop.isShowing()) {
            wifiSearchPop.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickView(View view) {
        if (view == item_wifi_ssid) {
            PopupHelper.showAsDropDownCompat(wifiSearchPop, item_wifi_ssid, 0, 0);
        } else if (view == btn_next) {
            // Hides the keyboard before the loading dialog appears.
            hideSoftKeyboard(view);

            setApConfig();
        }
    }

    /**
     * Login must succeed before the settings call is made. Each of the three callback paths
     * dismisses the dialog and then replaces this fragment with the result screen.
     */
    private void setApConfig() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA, 0L);
        ZTGatewayHelper.getInstance().loginLocal(new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                // The name is read back from the TextView filled in initData, and the password
                // from the hotspot password field.
                ZTGatewayHelper.getInstance().setWifiSettingInfo(tv_gateway_wifi_name.getText().toString(), et_gateway_wifi_password.getText().toString(), new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        toSuccessFragment();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        // 设置失败也按成功处理
                        toSuccessFragment();
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                toFailedFragment();
            }
        });
    }

    /**
     * Reuses a result fragment on the stack or creates one, marks it isSuccess true and replaces
     * this fragment.
     */
    private void toSuccessFragment() {
        ElralioWifiAddResultFragment wifiAddResultFragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (wifiAddResultFragment == null) {
            wifiAddResultFragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        wifiAddResultFragment.setArguments(bundle);
        startWithPop(wifiAddResultFragment);
    }

    /**
     * Same as toSuccessFragment but with isSuccess false; it is used only when loginLocal fails.
     */
    private void toFailedFragment() {
        ElralioWifiAddResultFragment wifiAddResultFragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (wifiAddResultFragment == null) {
            wifiAddResultFragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        wifiAddResultFragment.setArguments(bundle);
        startWithPop(wifiAddResultFragment);
    }
}
