/*
 * Collects the Wi-Fi settings a gateway needs while the phone is on the gateway's access point: a
 * home network picked from the list the gateway reports, that network's password or a no-password
 * choice, and a password for the gateway's own hotspot, whose name is built from the device id.
 * initData asks MiniGatewayHelper for the network list, and the answer arrives later as a
 * MiniGatewayWifiListEvent on the main thread, which preselects the first network and fills the
 * dropdown. Every text watcher and checkbox calls updateBtnNext to recompute whether the next
 * button is active. Pressing next sends all settings in one setAllLinkInfo call, disconnects the
 * helper on success and replaces this page with the result page.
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
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.PopupHelper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.WifiListPopup;
import com.elralio.smarthome.ui.device.gateway.add.helper.MiniGatewayHelper;
import com.elralio.smarthome.ui.device.gateway.add.helper.MiniGatewayWifiBean;
import com.elralio.smarthome.ui.device.gateway.add.helper.MiniGatewayWifiListEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网关设备添加，进入网关的AP热点，配置wifi信息
 */
public class LegrandGatewayAddWifiFragment extends BaseStackFragment {

    private TitleView titleView;
    /**
     * Password of the network shown in tv_wifi_ssid; it is cleared and disabled while
     * checkbox_no_password is checked, so an empty string is sent in that case.
     */
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye;
    /**
     * Password for the gateway's own hotspot; it must reach 8 characters before the next button
     * becomes active.
     */
    private EditText et_gateway_wifi_password;
    private AppCompatCheckBox checkbox_gateway_wifi_eye;
    private TextView btn_next;

    private String deviceId;
    /**
     * Hotspot name built in initData and shown in tv_gateway_wifi_name; the text of that view is
     * what gets sent.
     */
    private String mAPName;
    private TextView tv_gateway_wifi_name;
    private TextView tv_wifi_ssid;
    private View item_wifi_ssid;
    private ButtonSkinWrapper buttonSkinWrapper;
    private WifiListPopup<MiniGatewayWifiBean> wifiSearchPop;
    /**
     * Selected network, null until the list event arrives or the user picks from the popup; while
     * null the next button stays inactive and nothing can be sent.
     */
    private MiniGatewayWifiBean mWifiBean;
    private Handler handler = new Handler(Looper.getMainLooper());
    private AppCompatCheckBox checkbox_no_password;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting)).enableBack(this);
        // 用户手机的WiFi配置
        et_password = rootView.findViewById(R.id.et_password);
        // Recomputes the button on every keystroke so its state follows the password as it is
        // typed.
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBtnNext();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        checkbox_eye = rootView.findViewById(R.id.checkbox_eye);
        checkbox_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // 显示 密码
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor back at the end of the text after the display mode changes.
                    et_password.setSelection(et_password.getText().length());
                } else {
                    // 隐藏 密码
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().length());
                }
            }
        });
        checkbox_no_password = rootView.findViewById(R.id.checkbox_no_password);
        checkbox_no_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box clears and locks the password; unchecking only unlocks it and
                // leaves it empty.
                if (isChecked) {
                    et_password.setText("");
                    et_password.setEnabled(false);
                } else {
                    et_password.setEnabled(true);
                }
                // Needed in both branches because the box alone can satisfy the password
                // condition: unchecking it with an empty field must deactivate the button again.
                updateBtnNext();
            }
        });
        // 网关分配的WiFi配置
        tv_wifi_ssid = rootView.findViewById(R.id.tv_wifi_ssid);
        item_wifi_ssid = rootView.findViewById(R.id.item_wifi_ssid);
        item_wifi_ssid.setOnClickListener(this);
        tv_gateway_wifi_name = rootView.findViewById(R.id.tv_gateway_wifi_name);
        et_gateway_wifi_password = rootView.findViewById(R.id.et_gateway_wifi_password);
        et_gateway_wifi_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBtnNext();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        checkbox_gateway_wifi_eye = rootView.findViewById(R.id.checkbox_gateway_wifi_eye);
        checkbox_gateway_wifi_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // 显示 密码
                    et_gateway_wifi_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_gateway_wifi_password.setSelection(et_gateway_wifi_password.getText().length());
                } else {
                    // 隐藏 密码
                    et_gateway_wifi_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_gateway_wifi_password.setSelection(et_gateway_wifi_password.getText().length());
                }
            }
        });

        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        // Initial evaluation; mWifiBean is still null here, so the button starts inactive.
        updateBtnNext();

        // The popup is built once; a pick replaces mWifiBean and the shown SSID, and the list
        // itself is filled later by onEvent.
        wifiSearchPop = new WifiListPopup<>(fragmentManager, new WifiListPopup.ItemSelectListener<MiniGatewayWifiBean>() {
            @Override
            public void onItemSelected(MiniGatewayWifiBean data) {
                mWifiBean = data;
                tv_wifi_ssid.setText(data.getSSID());
            }
        });
    }

    /**
     * Active only when a network is selected with a non-empty SSID, the hotspot password has at
     * least 8 characters, and the network password is non-empty or marked as not needed. Example:
     * SSID "Home", hotspot password "12345678" and the no-password box checked gives active;
     * "1234567" gives inactive.
     */
    private void updateBtnNext(){
        buttonSkinWrapper.setActive(mWifiBean != null
                && tv_wifi_ssid.getText().length() > 0
                && et_gateway_wifi_password.getText().length() >= 8
                && (et_password.getText().length() > 0 || checkbox_no_password.isChecked()));
    }

    /**
     * @return 如果页面有EditText被键盘遮挡，可以填充一个View的实例
     */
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
        Bundle bundle = getArguments();
        if (null != bundle) {
            deviceId = bundle.getString("deviceId");
            // Drops the first six characters of the id, so "ABCDEF123456" gives "legrand_123456";
            // the id must be present and at least six characters long.
            mAPName = "legrand_" + deviceId.substring(6);
            tv_gateway_wifi_name.setText(mAPName);
        }
        // The list comes back asynchronously through onEvent, not as a return value.
        MiniGatewayHelper.getInstance().getWifiList();
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public boolean isEventBusEnabled() {
        // Opting in to event delivery is what lets onEvent receive the gateway's network list.
        return true;
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Closes the dropdown when the page is hidden so it does not stay over the next page.
        if (null != wifiSearchPop && wifiSearchPop.isShowing()) {
            wifiSearchPop.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickView(View v) {
        if (v == item_wifi_ssid) {
            PopupHelper.showAsDropDownCompat(wifiSearchPop, item_wifi_ssid, 0, 0);
        } else if (v == btn_next) {
            // Hides the keyboard before sending and leaving the page.
            hideSoftKeyboard(v);
            setAllLinkInfo();
        }
    }

    private void setAllLinkInfo() {
        // Sends the selected network, its password, the displayed hotspot name and the hotspot
        // password in one call; the boolean result alone picks the branch.
        boolean isSuccess = MiniGatewayHelper.getInstance().setAllLinkInfo(mWifiBean, et_password.getText().toString(), tv_gateway_wifi_name.getText().toString(), et_gateway_wifi_password.getText().toString());
        if (isSuccess) {
            // The helper is disconnected only after a successful send; on failure the connection
            // stays open so the user can press next again.
            MiniGatewayHelper.getInstance().disconnect();
            // Reuses a result page already on the stack if there is one; startWithPop removes this
            // page so back does not return here.
            LegrandGatewayAddWifiResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LegrandGatewayAddWifiResultFragment.class);
            if (fragment == null) {
                fragment = new LegrandGatewayAddWifiResultFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            fragment.setArguments(bundle);
            startWithPop(fragment);
        } else {
            // Toast text reports that sending the configuration failed; the user stays on this
            // page.
            ToastUtil.showToast("配置发送失败");
        }
    }

    /**
     * MAIN thread mode makes the view updates below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MiniGatewayWifiListEvent event) {
        List<MiniGatewayWifiBean> wifiList = event.wifiList;
        // A null or empty list is ignored and any earlier selection is kept.
        if (null != wifiList && wifiList.size() > 0) {
            // The first reported network is preselected, replacing any earlier pick, and the popup
            // gets the whole list.
            mWifiBean = wifiList.get(0);
            updateBtnNext();
            tv_wifi_ssid.setText(wifiList.get(0).getSSID());
            wifiSearchPop.setItems(wifiList);
        }
    }
}
