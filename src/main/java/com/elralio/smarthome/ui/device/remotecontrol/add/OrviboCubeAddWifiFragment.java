/*
 * Collects the Wi-Fi network and password for an Orvibo Cube and passes them on to the waiting
 * screen. The user picks an SSID from a dropdown popup and either types a password or ticks the
 * no-password box. After any of these inputs changes, updateBtnNext recomputes whether the Next
 * button looks active. Pressing Next bundles the SSID, the password and the deviceId argument from
 * this fragment, and hands them to OrviboCubeAddWaitingFragment.
 */
package com.elralio.smarthome.ui.device.remotecontrol.add;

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
import com.elralio.smarthome.ui.device.remotecontrol.data.OrviboCubeWifiBean;

public class OrviboCubeAddWifiFragment extends BaseStackFragment {
    private Handler handler = new Handler(Looper.getMainLooper());

    private TitleView titleView;
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye;
    private AppCompatCheckBox checkbox_no_password;
    private TextView tv_wifi_ssid;
    private View item_wifi_ssid;
    private TextView btn_next;
    /**
     * Dropdown of scanned networks; its selection callback writes the SSID into tv_wifi_ssid,
     * which updateBtnNext reads as the "network chosen" flag.
     */
    private WifiListPopup<OrviboCubeWifiBean> wifiSearchPop;
    private ButtonSkinWrapper buttonSkinWrapper;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_add_wifi_set;
    }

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
                // Re-evaluates Next on every keystroke, so clearing the field back to empty
                // deactivates it again.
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
                    //显示密码
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Swapping the transformation method resets the cursor, so it is moved back to
                    // the end of the text in both branches.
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
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Clearing the text makes the password sent on Next an empty string when no
                    // password is chosen.
                    et_password.setText("");
                    et_password.setEnabled(false);
                } else {
                    et_password.setEnabled(true);
                }
                // Runs for both states, since unticking with an empty field must deactivate Next
                // again.
                updateBtnNext();
            }
        });

        tv_wifi_ssid = rootView.findViewById(R.id.tv_wifi_ssid);
        item_wifi_ssid = rootView.findViewById(R.id.item_wifi_ssid);
        item_wifi_ssid.setOnClickListener(this);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        // The wrapper only changes the button's active look; clicks still reach onClickView
        // whether or not it is active.
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        // Called once here so the button starts inactive, because the SSID and password start
        // empty; it needs buttonSkinWrapper, tv_wifi_ssid and checkbox_no_password to be assigned
        // first.
        updateBtnNext();

        wifiSearchPop = new WifiListPopup<>(fragmentManager, new WifiListPopup.ItemSelectListener<OrviboCubeWifiBean>() {
            @Override
            public void onItemSelected(OrviboCubeWifiBean bean) {
                // Choosing an SSID refreshes the button state right away.
                tv_wifi_ssid.setText(bean.getSSID());
                updateBtnNext();
            }
        });
    }

    /**
     * Active only when an SSID is shown and there is a password or no-password is ticked: SSID
     * "Home" with password "" and box unticked gives false, and ticking the box gives true.
     */
    private void updateBtnNext() {
        buttonSkinWrapper.setActive(tv_wifi_ssid.getText().length() > 0 && (et_password.getText().length() > 0 || checkbox_no_password.isChecked()));
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Closes an open dropdown when the fragment stops being visible, for example after Next
        // starts the waiting screen.
        if(wifiSearchPop != null && wifiSearchPop.isShowing()){
            wifiSearchPop.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickView(View v) {
        if(v == item_wifi_ssid){
            PopupHelper.showAsDropDownCompat(wifiSearchPop, item_wifi_ssid, 0, 0);
        }else if(v == btn_next){
            hideSoftKeyboard(v);

            // Reuses a waiting fragment already in the stack, so new arguments replace the old
            // ones on the same instance.
            OrviboCubeAddWaitingFragment f = ((BaseStackActivity)fragmentManager).findFragment(OrviboCubeAddWaitingFragment.class);
            if(f == null){
                f = new OrviboCubeAddWaitingFragment();
            }
            Bundle b = new Bundle();
            b.putString("ssid", tv_wifi_ssid.getText().toString());
            // Requires this fragment to have been started with arguments holding "deviceId"; if
            // there are no arguments, getArguments() returns null here.
            b.putString("deviceId", getArguments().getString("deviceId"));
            b.putString("password",et_password.getText().toString());
            f.setArguments(b);
            start(f, SINGLETASK);
        }
    }
}
