/*
 * Collects a gateway ID and password and binds the gateway to the current account; the ID can be
 * typed or scanned from a QR code. Pressing Next runs `checkDeviceBindStatus`, which asks the
 * server who owns the ID. An unbound device goes straight to `bindDevice`, one the user already
 * owns only raises a notice, and one owned by someone else is bound only after the user confirms.
 * `bindDevice` reads the password at that moment and sends its MD5 hash with the ID and the
 * gateway type from `initData`. It then refreshes the device cache and opens
 * `GatewayWLAddSuccessFragment`, and both requests share the `GET_DATA` loading dialog.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.Md5;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.zxing.QRCodeActivity;

public class GatewayWLAddInputInfoFragment extends BaseStackFragment {
    private static final String GET_DATA = "get_data";
    /**
     * Request code passed to `QRCodeActivity`; `onActivityResult` only accepts results carrying
     * this value.
     */
    private static final int REQUEST_QR = 2;//打开二维码界面的请求

    private TitleView titleView;
    private EditText et_gateway_id;//输入网关id
    private EditText et_password;//输入密码
    private View iv_scan;//扫描
    private AppCompatCheckBox checkbox_eye;//设置密码可见性
    private TextView btn_next;//下一步

    /**
     * Set in `initData` from the activity intent's type extra. It picks the image and tip shown
     * and is sent as the device type on bind.
     */
    private String gatewayType;

    private ButtonSkinWrapper buttonSkinWrapper;

    @Override
    public void initView() {
        titleView= rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        et_gateway_id = (EditText) rootView.findViewById(R.id.et_gateway_id);
        et_password = (EditText) rootView.findViewById(R.id.et_password);
        iv_scan = rootView.findViewById(R.id.iv_scan);
        iv_scan.setOnClickListener(this);

        checkbox_eye = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_eye);
        checkbox_eye = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_eye);
        checkbox_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it. Either way the
                // caret is then put at the end of the text so typing continues where it left off.
                if (isChecked ) {
                    //选中显示出密码的明文
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//明文显示
                    et_password.setSelection(et_password.getText().length());//设置光标
                } else {
                    //隐藏
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());//密文
                    et_password.setSelection(et_password.getText().length());//设置光标
                }
            }
        });

        btn_next= rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        buttonSkinWrapper.setSimpleStateWatcher(et_gateway_id, et_password);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A deviceId argument prefills the ID field. A missing bundle, missing key or empty value
        // leaves the field as it was, as when the WL02 tip page passes only an empty name.
        if(args != null) {
            String deviceId = args.getString("deviceId");
            if(!TextUtils.isEmpty(deviceId)) {
                et_gateway_id.setText(deviceId);
            }
        }

        gatewayType = fragmentManager.getIntent().getStringExtra("type");

        // `GW_WL02` and `GW_LG` each swap in their own device picture. `GW_LG` also gets a tip:
        // the initial password is the last 6 digits of the gateway ID, and pressing SYS three
        // times quickly while online resets it. Any other or missing type keeps the layout's
        // defaults, since `TextUtils.equals` accepts null.
        if(TextUtils.equals(gatewayType, "GW_WL02")){
            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_device_image);
            iv.setImageResource(R.mipmap.image_device_add_gw_wl02_3);
        }else if(TextUtils.equals(gatewayType, "GW_LG")){
            //联网设备
            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_device_image);
            iv.setImageResource(R.mipmap.image_device_add_gw_lg_1);
            TextView tv_tip = (TextView) rootView.findViewById(R.id.tv_tip);
            tv_tip.setText("初始密码为网关ID后6位，忘记密码可以在网关联网 情况下，快按SYS键3次重置为初始密码");
        }
    }

    @Override
    public void onClickView(View v) {
        if(v == iv_scan){
            Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
            // Opens the scanner for a result; the scanned text comes back through
            // `onActivityResult`.
            startActivityForResult(intent, REQUEST_QR);
        }else if(v == btn_next){
            // The ID is sent exactly as typed, without trimming, and the keyboard is hidden after
            // the request has started.
            String gatewayWlId = et_gateway_id.getText().toString();
            checkDeviceBindStatus(gatewayType, gatewayWlId);
            hideSoftKeyboard(et_gateway_id);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold, so a cancelled scan or another request code leaves the
        // field untouched. The scanned content replaces the whole field and the caret moves to its
        // end.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_QR && data != null) {
            String content = data.getStringExtra("content");
            et_gateway_id.setText(content);
            et_gateway_id.setSelection(et_gateway_id.getText().length());
        }
    }

    /**
     * The gatewayType parameter shadows the field and is only handed on to `bindDevice`.
     */
    private void checkDeviceBindStatus(String gatewayType, String deviceId){
        //检查绑定状态
        DialogUtil.showLoadingDialog(fragmentManager,GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>(){
            @Override
            public void onSuccess(CheckBindBean bean) {
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                // Stops once the fragment is detached, because `getString` and the dialogs below
                // need it attached; the loading dialog is closed first so it does not stay on
                // screen.
                if(!isAdded()) return;
                // Only a non-empty uid together with flag 1 counts as bound. A uid of "" with flag
                // 1, or any uid with flag 0, goes straight to binding.
                if(TextUtils.isEmpty(bean.uid) || bean.flag != 1) {//未绑定
                    bindDevice(gatewayType, deviceId);
                }else{
                    //已绑定
                    if(AppPrefs.getInstance().getUserId().equals(bean.uid)) {
                        //本人绑定
                        DialogUtil.showNoticeDialog(fragmentManager,null,
                                getString(R.string.you_have_bind_the_device),
                                getString(R.string.i_know));
                    }else{
                        //非本人绑定
                        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        // Owned by another account: the message is formatted with
                        // `getAnonymousPhone`. The negative button, labelled continue, dismisses
                        // and binds; the positive button, labelled cancel, just dismisses.
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound), bean.getAnonymousPhone()))
                                .setNegativeButton(R.string.continue_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        bindDevice(gatewayType, deviceId);
                                    }
                                }).setPositiveButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Failure closes the loading dialog and shows the server message; the user can
                // press Next again to retry.
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void bindDevice(String gatewayType, final String deviceId){
        // The password is read here rather than on Next, so a value edited while the confirm
        // dialog was open is the one used; an empty field is still hashed and sent.
        String password = et_password.getText().toString();
        DialogUtil.showLoadingDialog(fragmentManager,GET_DATA);
        // The password goes to the server as its MD5 hash, alongside the ID and gateway type.
        DeviceApiUnit.getInstance().bindDevice(deviceId, gatewayType, Md5.md5(password),null, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                // Asks for a network refresh of the device cache before navigating to the success
                // page.
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                // A success page already held by the activity is reused and given the new
                // deviceId, otherwise a new one is created; it is then started with `SINGLETASK`.
                GatewayWLAddSuccessFragment successFragment = ((BaseStackActivity)fragmentManager).findFragment(GatewayWLAddSuccessFragment.class);
                if(successFragment == null){
                    successFragment = new GatewayWLAddSuccessFragment();
                }
                Bundle args = new Bundle();
                args.putString("deviceId", deviceId);
                successFragment.setArguments(args);
                start(successFragment,SINGLETASK);
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_input_info;
    }
}
