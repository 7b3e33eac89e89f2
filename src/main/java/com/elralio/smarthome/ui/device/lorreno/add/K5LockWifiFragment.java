/*
 * Lets the user choose a 2.4 GHz Wi-Fi network for a K5 lock and enter its password, then opens
 * K5LockAddWaitingFragment with that data. initView binds the widgets and builds the network
 * popup. initData reads deviceId, turns the phone's last Wi-Fi scan into a list of networks,
 * preselects the first one and fills the popup. It uses tv_wifi_ssid and wifiSearchPop, so it
 * depends on initView having run first. updateBtnNext recomputes the next button's look whenever
 * the password text or the no-password box changes, and the wifiBean field carries the chosen
 * network to the click handler.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.PopupHelper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.WifiListPopup;
import com.elralio.smarthome.ui.device.lorreno.data.LorrenoWifiBean;

import java.util.ArrayList;
import java.util.List;

public class K5LockWifiFragment extends BaseStackFragment {

    private static final String GET_DATA = "get_data";
    private Handler handler = new Handler(Looper.getMainLooper());

    private String deviceId;
    private LorrenoWifiBean wifiBean;

    private TitleView titleView;

    private View item_wifi_ssid;
    private TextView tv_wifi_ssid;
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;
    private TextView btn_next;
    private ButtonSkinWrapper buttonSkinWrapper;

    /**
     * Dropdown of scanned networks; its selection listener writes both wifiBean and the displayed
     * SSID, so the two stay in step.
     */
    private WifiListPopup<LorrenoWifiBean> wifiSearchPop;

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
                // Switching the transformation method moves the cursor, so both branches put it
                // back at the end of the text to keep typing appending.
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
                // Clearing the text already fires onTextChanged, but the explicit updateBtnNext
                // below is still needed when the box is unchecked, because no text changes then.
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
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        updateBtnNext();

        wifiSearchPop = new WifiListPopup<>(fragmentManager, new WifiListPopup.ItemSelectListener<LorrenoWifiBean>() {
            @Override
            public void onItemSelected(LorrenoWifiBean bean) {
                // Only the displayed SSID is updated here; the button state is not recomputed by
                // this listener.
                wifiBean = bean;
                tv_wifi_ssid.setText(wifiBean.getSSID());
            }
        });
    }

    /**
     * Active only when an SSID is shown and either a password was typed or no-password is checked;
     * for example SSID shown, empty password and the box unchecked gives inactive.
     */
    private void updateBtnNext() {
        buttonSkinWrapper.setActive(tv_wifi_ssid.getText().length() > 0 && (et_password.getText().length() > 0 || checkbox_no_password.isChecked()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_add_wifi_set;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            deviceId = args.getString("deviceId");
        }

        // Uses the scan results already cached by the system rather than starting a new scan, so
        // the list can be empty or stale.
        WifiManager wifiManager = (WifiManager) fragmentManager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        ArrayList<LorrenoWifiBean> wifiBeans = new ArrayList<>();
        // Results between 4900 and 5900 MHz are dropped: a network at 5180 is skipped while one at
        // 2437 is kept. On an empty scan nothing is preselected and the popup keeps no items.
        for (ScanResult result : results) {
            // skip 5 GHz networks
            if (Build.VERSION.SDK_INT >= 21 && result.frequency > 4900
                    && result.frequency < 5900) {
                continue;
            }
            LorrenoWifiBean wifiBean = new LorrenoWifiBean();
            wifiBean.ssid = result.SSID;
            wifiBean.bssid = result.BSSID;
            wifiBeans.add(wifiBean);
        }
        // The first remaining result becomes the default choice, so the next button can proceed
        // without opening the popup.
        if (wifiBeans.size() > 0) {
            wifiBean = wifiBeans.get(0);
            tv_wifi_ssid.setText(wifiBean.getSSID());
            wifiSearchPop.setItems(wifiBeans);
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Dismisses the popup when this screen is hidden, so it does not stay open over the next
        // screen.
        if (wifiSearchPop != null && wifiSearchPop.isShowing()) {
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
            hideSoftKeyboard(v);
            // Navigation depends only on a network having been chosen, not on the button's active
            // look; the password is sent as typed, which is empty when no-password is checked.
            if (null != wifiBean) {
                K5LockAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(K5LockAddWaitingFragment.class);
                if (fragment == null){
                    fragment = new K5LockAddWaitingFragment();
                }
                // Copies the incoming arguments, including deviceId, and adds the network and
                // password. An existing waiting fragment on the stack is reused instead of
                // creating a new one.
                Bundle args = new Bundle(getArguments());
                args.putString("ssid", wifiBean.getSSID());
                args.putString("bssid", wifiBean.getBSSID());
                args.putString("password", et_password.getText().toString());
                fragment.setArguments(args);
                start(fragment, SINGLETASK);
            }
        }
    }

}
