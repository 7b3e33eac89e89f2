/*
 * Lets the user pick which router network the gateway should join and hand that choice to the
 * waiting page that performs the setup. On load it shows a loading dialog, asks GatewayApi for the
 * networks the gateway reports, preselects the first one and fills the drop-down popup with the
 * full list. The password box, the no-password box and the chosen network together decide, through
 * updateNextButton, whether the next button is active. On next it packs the device ID, the chosen
 * network and the password into a Bundle for ZTGatewayAddWaitingFragment. The gateway hotspot
 * block is built but kept hidden.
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

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.PopupHelper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.WifiListPopup;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.gateway.add.router.GatewayApi;
import com.elralio.smarthome.ui.device.gateway.add.router.WdsInfo;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;

public class GatewayWifiSetFragment2 extends BaseStackFragment {
    private TitleView titleView;
    private EditText passwordEdit;
    private AppCompatCheckBox eyeCheckBox;
    private AppCompatCheckBox noPasswordCheckBox;
    private TextView ssidText;
    private View wifiSsidItem;
    private EditText gatewayPasswordEdit;
    private AppCompatCheckBox gatewayEyeCheckBox;
    private TextView nextButton;
    private TextView apNameText;

    /**
     * Wraps the next button; only updateNextButton changes its active state.
     */
    private ButtonSkinWrapper nextButtonState;
    private WifiListPopup<WdsInfo> wifiListPopup;
    /**
     * Stays null until the list loads or the user picks from the popup; goToNextStep refuses to go
     * on while it is null.
     */
    private WdsInfo selectedWifi;

    private String deviceId;
    private String apName;

    /**
     * Read from the host intent in initData and defaults to false when the extra is missing.
     */
    private boolean isWifiConfig;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 获取网关连接的WIFI列表
     */
    private void loadWifiList() {
        // The dialog is tagged "get_data" and shown with no delay; both callback branches dismiss
        // it by that tag, so the two must match.
        DialogManager.showLoadingDelayed(fragmentManager, "get_data", 0L);
        GatewayApi.getInstance().getWdsList(new ResultCallback<ArrayList<WdsInfo>>() {
            @Override
            public void onFailure(int errorCode, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast("获取WIFI列表失败");
            }

            @Override
            public void onSuccess(ArrayList<WdsInfo> wdsBeans) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // A null or empty list leaves selectedWifi null and the popup without items, so
                // the next button cannot become active.
                if (wdsBeans == null || wdsBeans.size() <= 0) {
                    return;
                }
                // The first network is preselected so the user can go on without opening the
                // popup.
                selectedWifi = wdsBeans.get(0);
                updateNextButton();
                ssidText.setText(wdsBeans.get(0).getSsid());
                // The popup keeps the whole list so the user can choose another entry later.
                wifiListPopup.setItems(wdsBeans);
            }
        });
    }

    /**
     * 使用当前设置，下一步开始配网
     */
    private void goToNextStep() {
        if (selectedWifi == null) {
            ToastUtil.showToast("请先选择Wifi");
            return;
        }
        // Reuses a waiting page already on the stack if there is one; the cast requires the host
        // to be a BaseStackActivity.
        ZTGatewayAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ZTGatewayAddWaitingFragment.class);
        if (fragment == null) {
            fragment = new ZTGatewayAddWaitingFragment();
        }
        // 跳转下一个页面
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putSerializable("mWifiBean", selectedWifi);
        // The password is passed exactly as typed; with no password ticked it is empty, because
        // that box's listener clears the field.
        bundle.putString("password", passwordEdit.getText().toString());
        bundle.putBoolean("isWire", false);
        // Arguments are attached before the page is started, so it reads them when it starts.
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    /**
     * 设置下一步按钮的可点击状态
     */
    private void updateNextButton() {
        // 网络名称不能为空，网络密码不能为空，除非选择了无密码
        nextButtonState.setActive(selectedWifi != null
                && ssidText.getText().length() > 0
                && (passwordEdit.getText().length() > 0 || noPasswordCheckBox.isChecked()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 关闭弹出框
     */
    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before initView has created the popup; dismissing keeps
        // the popup from outliving the page.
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
        return R.layout.fragment_legrand_gateway_add_wifi_set;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // fragmentManager is used as the host activity here, so the flag comes from the intent
        // that opened that activity.
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            apName = bundle.getString("APName");
            // apNameText is found in initView, so initView must have run before this line.
            apNameText.setText(apName);
        }
        // The list is requested again each time initData runs, and this replaces the current
        // selection with the first entry.
        loadWifiList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.wifi_setting)).setOnBackClickListener(this);
        passwordEdit = rootView.findViewById(R.id.et_password);
        // Each edit of the router password runs the activity check again.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eyeCheckBox = rootView.findViewById(R.id.checkbox_eye);
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 显示或隐藏密码
                passwordEdit.setTransformationMethod(
                        isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Switching between masked and plain display can move the cursor, so it is put
                // back at the end of the text.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        noPasswordCheckBox = rootView.findViewById(R.id.checkbox_no_password);
        noPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 选择了无密码则禁止编辑
                if (isChecked) {
                    // The field is cleared before it is disabled so no old password is sent along
                    // with the no-password choice; unticking leaves it empty.
                    passwordEdit.setText("");
                }
                passwordEdit.setEnabled(!isChecked);
                updateNextButton();
            }
        });
        ssidText = rootView.findViewById(R.id.tv_wifi_ssid);
        wifiSsidItem = rootView.findViewById(R.id.item_wifi_ssid);
        wifiSsidItem.setOnClickListener(this);
        apNameText = rootView.findViewById(R.id.tv_gateway_wifi_name);
        gatewayPasswordEdit = rootView.findViewById(R.id.et_gateway_wifi_password);
        // This gateway password field sits in the hidden block; its edits also run the next-button
        // check.
        gatewayPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        gatewayEyeCheckBox = rootView.findViewById(R.id.checkbox_gateway_wifi_eye);
        gatewayEyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 显示或隐藏密码
                gatewayPasswordEdit.setTransformationMethod(
                        isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end after the display mode changes, as for the
                // router password.
                gatewayPasswordEdit.setSelection(gatewayPasswordEdit.getText().length());
            }
        });
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        nextButtonState = new ButtonSkinWrapper(nextButton);
        // Sets the starting state, which is inactive because no network is selected yet.
        updateNextButton();
        wifiListPopup = new WifiListPopup<>(fragmentManager, new WifiListPopup.ItemSelectListener<WdsInfo>() {
            @Override
            public void onItemSelected(WdsInfo wifiInfo) {
                // The popup choice replaces the preselected network, and the label shows its SSID.
                selectedWifi = wifiInfo;
                ssidText.setText(wifiInfo.getSsid());
            }
        });
        View layoutConfig = rootView.findViewById(R.id.layout_gateway_wifi_config);
        // 网络配置，界面隐藏
        layoutConfig.setVisibility(View.GONE);
    }

    @Override
    public void onClickView(View v) {
        // Clicks come here from the listeners set with this; the back button is handled separately
        // through the title view.
        if (v == wifiSsidItem) {
            // WIFI名称
            PopupHelper.showAsDropDownCompat(wifiListPopup, wifiSsidItem, 0, 0);
        } else if (v == nextButton) {
            // The keyboard is closed before leaving so it does not stay open over the next page.
            hideSoftKeyboard(v);
            goToNextStep();
        }
    }

}
