/*
 * Collects a network choice and a password for the device, then hands them to
 * LorrenoConfigWaitingFragment. The entry picked in WifiListPopup is kept in wifiBean, which Next
 * depends on: without it a click only hides the keyboard. The popup opens as a drop-down under the
 * SSID row and is closed when the screen becomes invisible. initData reads deviceId from the
 * arguments, and Next forwards the whole argument bundle along with the new values.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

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

/**
 * Wi-Fi step where the user picks a network from a drop-down list of LorrenoWifiBean entries and
 * enters its password.
 */
public class LorrenoConfigWifiFragment extends BaseStackFragment {
    private static final String GET_DATA = "get_data";
    private EditText et_password;
    private TextView tv_wifi_ssid;
    private View item_wifi_ssid;
    private TextView btn_next;

    private TitleView titleView;

    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;

    private String deviceId;

    private ButtonSkinWrapper buttonSkinWrapper;
    private WifiListPopup<LorrenoWifiBean> wifiSearchPop;
    private LorrenoWifiBean wifiBean;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_add_wifi_set;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting))
                .enableBack(this);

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
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Switching between shown and hidden text; each branch puts the cursor back at
                    // the end.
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
                if(b) {
                    // Clearing the text before disabling the field means the password sent later
                    // is an empty string when no password is chosen.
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

        // Selecting an entry stores the bean and shows its SSID; that text is what updateBtnNext
        // tests to decide whether a network is chosen.
        wifiSearchPop = new WifiListPopup<>(fragmentManager, new WifiListPopup.ItemSelectListener<LorrenoWifiBean>() {
            @Override
            public void onItemSelected(LorrenoWifiBean bean) {
                wifiBean = bean;
                tv_wifi_ssid.setText(wifiBean.getSSID());
            }
        });
    }

    private void updateBtnNext() {
        // Active needs both a shown network name and either a password or the no-password box. For
        // example, a chosen name with an empty field and the box unticked stays inactive.
        if (tv_wifi_ssid.getText().length() > 0 && (et_password.getText().length() > 0 || checkbox_no_password.isChecked())) {
            buttonSkinWrapper.setActive(true);
        } else {
            buttonSkinWrapper.setActive(false);
        }
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only deviceId is read here; a missing bundle leaves it null.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Closes the drop-down when another screen covers this one, so it is not left showing over
        // it.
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
            // Shows the popup anchored under the SSID row with no offset.
            PopupHelper.showAsDropDownCompat(wifiSearchPop, item_wifi_ssid, 0, 0);
        } else if (view == btn_next) {
            hideSoftKeyboard(view);
            // Next acts only after an entry has been picked.
            if (wifiBean != null) {
                // A waiting fragment already on the stack is reused with its arguments replaced.
                LorrenoConfigWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LorrenoConfigWaitingFragment.class);
                if (fragment == null) {
                    fragment = new LorrenoConfigWaitingFragment();
                }
                // Copies this screen's arguments so the keys it received, which the waiting screen
                // reads deviceId from, travel on with the new ones.
                Bundle bundle = new Bundle(getArguments());
                // SSID and BSSID are taken from the chosen entry as stored, with no quote
                // stripping.
                bundle.putString("ssid", wifiBean.getSSID());
                bundle.putString("bssid", wifiBean.getBSSID());
                // When no password is chosen, the cleared field makes this an empty string.
                bundle.putString("password", et_password.getText().toString());
                fragment.setArguments(bundle);
                start(fragment, SINGLETASK);
            }
        }
    }
}
