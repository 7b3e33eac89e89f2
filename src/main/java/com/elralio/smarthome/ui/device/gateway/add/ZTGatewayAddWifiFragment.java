/*
 * Lets the user pick the router the gateway should join and enter its password. On load it fetches
 * the networks the gateway can see through ZTGatewayHelper, preselects the first one, and fills a
 * drop-down popup with the list. Text watchers and checkboxes call updateBtnNext to switch the
 * Next button's look. Next passes deviceId, the chosen bean, the password and isWire=false to
 * ZTGatewayAddWaitingFragment, which replaces this page. The second block of gateway network
 * fields is hidden when the view is built.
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
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.PopupHelper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.WifiListPopup;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayHelper;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayWifiBean;

import java.util.ArrayList;

public class ZTGatewayAddWifiFragment extends BaseStackFragment {

    private TitleView titleView;
    private EditText et_password;
    private AppCompatCheckBox checkbox_eye , checkbox_no_password;
    private TextView tv_wifi_ssid ;
    private TextView btn_next;
    private ButtonSkinWrapper buttonSkinWrapper;
    private View item_wifi_ssid;

    /**
     * Drop-down of networks returned by the gateway; its items are set only after a successful,
     * non-empty fetch.
     */
    private WifiListPopup<ZTGatewayWifiBean> wifiSearchPop;

    /**
     * The router the gateway will join; set by the fetch or by a popup pick, and required before
     * moving on.
     */
    private ZTGatewayWifiBean mWifiBean;

    private String deviceId;
    private String mAPName;

    private boolean isWifiConfig = false;

    private TextView tv_gateway_wifi_name;
    private EditText et_gateway_wifi_password;
    private AppCompatCheckBox checkbox_gateway_wifi_eye;

    private Handler handler = new Handler(Looper.getMainLooper());

    private static final String GET_DATA = "get_data";
    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting)).enableBack(this);
        et_password = rootView.findViewById(R.id.et_password);
        // Any edit re-evaluates whether Next looks active.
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
                // Shows or hides the password characters, then puts the cursor back at the end so
                // typing goes on from there.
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
                // Checking this clears the field and locks it, so the password sent on is an empty
                // string. Unchecking unlocks it but does not bring the old text back.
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
        // Tapping the network row opens the drop-down in onClickView.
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
        // The wrapper must be created before updateBtnNext is first called, because that method
        // uses it to set the button's look.
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        updateBtnNext();


            // Picking an item changes both the saved bean and the label that updateBtnNext checks.
            wifiSearchPop = new WifiListPopup<>(fragmentManager, new WifiListPopup.ItemSelectListener<ZTGatewayWifiBean>() {
                @Override
                public void onItemSelected(ZTGatewayWifiBean bean) {
                    mWifiBean = bean;
                    tv_wifi_ssid.setText(bean.getSSID());
                }
            });

        // Only the router choice and its password stay visible on this page.
        rootView.findViewById(R.id.layout_gateway_wifi_config).setVisibility(View.GONE);

    }

    /**
     * Active only with a bean, a non-empty label, and either typed text or the no-password box.
     * For example, bean set with label "Home": password "" unchecked gives inactive, checked gives
     * active, and "abc" gives active. This only changes the look; toWaitingFragment makes its own
     * bean check.
     */
    private void updateBtnNext(){
        buttonSkinWrapper.setActive(mWifiBean != null && tv_wifi_ssid.getText().length() > 0 && (et_password.getText().length() > 0 || checkbox_no_password.isChecked()));
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Read from the hosting activity's intent; the waiting page reads the same extra itself.
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig",false);
        Bundle bundle = getArguments();
        if(bundle != null){
            deviceId = bundle.getString("deviceId");
            mAPName = bundle.getString("APName");
            // Shows the access point name passed in by the previous page.
            tv_gateway_wifi_name.setText(mAPName);
        }
        getWifiInfo();
    }

    private void getWifiInfo(){
        // The loading dialog is tagged GET_DATA so that both callbacks can dismiss exactly that
        // dialog.
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA, 0);
        ZTGatewayHelper.getInstance().getWifiList(new CommonApiListener<ArrayList<ZTGatewayWifiBean>>() {
            @Override
            public void onSuccess(ArrayList<ZTGatewayWifiBean> list) {
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                // A null or empty list leaves nothing selected, so the user cannot move on until a
                // later fetch succeeds.
                if(list != null && list.size() > 0){
                    mWifiBean = list.get(0);
                    updateBtnNext();
                    tv_wifi_ssid.setText(list.get(0).getSSID());
                    wifiSearchPop.setItems(list);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                // On failure, only a toast is shown and the selection stays as it was.
                ToastUtil.showToast("获取WIFI列表失败");
            }
        });
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Closes the drop-down when another page covers this one, so it is not left floating over
        // that page.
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
        if(v == item_wifi_ssid){
            PopupHelper.showAsDropDownCompat(wifiSearchPop,item_wifi_ssid,0,0);
        }else if(v == btn_next){
            // Hides the keyboard before moving on, since the page that opens does not use it.
            hideSoftKeyboard(v);
            toWaitingFragment();
        }
    }

    private void toWaitingFragment(){
        // Stops here with a toast when no network was ever loaded or picked, even though the
        // button can be tapped.
        if(mWifiBean == null){
            ToastUtil.showToast("请先选择Wifi");
            return;
        }
        ZTGatewayAddWaitingFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ZTGatewayAddWaitingFragment.class);
        if(fragment == null){
            fragment = new ZTGatewayAddWaitingFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId",deviceId);
        bundle.putSerializable("mWifiBean",mWifiBean);
        // Taken straight from the field; when no password was chosen, the field was cleared, so
        // this is an empty string.
        bundle.putString("password",et_password.getText().toString());
        bundle.putBoolean("isWire",false);
        fragment.setArguments(bundle);
        // startWithPop takes this page off the stack, so Back from the waiting page does not
        // return to it.
        startWithPop(fragment);
    }

    private void toFailedFragment(){
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if(fragment == null){
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess",false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_wifi_set;
    }
}
