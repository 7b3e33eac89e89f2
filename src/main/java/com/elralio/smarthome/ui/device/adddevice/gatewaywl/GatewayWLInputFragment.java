/*
 * Collects a gateway id and password, checks whether the gateway is already bound, and binds it to
 * the current account. The id can be typed in or filled from a QR scan result. The next button
 * calls checkBind, and its CheckBindCallback decides whether bindDevice runs. bindDevice sends the
 * password as an MD5 hash and, on success, refetches the device list and pushes the success
 * fragment. Both network steps show and close a loading dialog under the same get_data tag.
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

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.util.Md5;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

public class GatewayWLInputFragment extends BaseStackFragment {
    private TitleView titleView;
    private EditText gatewayIdEdit;
    private EditText passwordEdit;
    private View scanButton;
    private AppCompatCheckBox eyeCheckBox;
    private TextView nextButton;

    private ButtonSkinWrapper inputHelper;

    /**
     * Read from the host intent in initData, then passed through checkBind to bindDevice; it stays
     * null when the intent has no type extra.
     */
    private String deviceType;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_input_info;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A deviceId argument pre-fills the gateway id field; a missing bundle, a missing key or
        // an empty string leaves the field as it is.
        Bundle args = getArguments();
        if (args != null) {
            String sn = args.getString("deviceId");
            if (!TextUtils.isEmpty(sn)) {
                gatewayIdEdit.setText(sn);
            }
        }
        deviceType = fragmentManager.getIntent().getStringExtra("type");
        // GW_WL02 and GW_LG each swap in their own device image, and GW_LG also replaces the tip
        // with a fixed text about its initial password; other types keep the layout defaults.
        if (TextUtils.equals(deviceType, "GW_WL02")) {
            ImageView ivImage = (ImageView) rootView.findViewById(R.id.iv_device_image);
            ivImage.setImageResource(R.mipmap.image_device_add_gw_wl02_3);
        } else if (TextUtils.equals(deviceType, "GW_LG")) {
            ImageView ivImage = (ImageView)rootView.findViewById(R.id.iv_device_image);
            ivImage.setImageResource(R.mipmap.image_device_add_gw_lg_1);
            TextView tvTip = (TextView)rootView.findViewById(R.id.tv_tip);
            tvTip.setText("初始密码为网关ID后6位，忘记密码可以在网关联网 情况下，快按SYS键3次重置为初始密码");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with RESULT_OK is treated as a scan result. The scanned content
        // replaces the id text and the cursor is moved to the end.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (data != null) {
                // If the result has no content extra, uuid is null and setText leaves the field
                // empty.
                String uuid = data.getStringExtra("content");
                gatewayIdEdit.setText(uuid);
                gatewayIdEdit.setSelection(gatewayIdEdit.getText().length());
            }
        }
    }


    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseStackActivity activity = (BaseStackActivity) fragmentManager;
                        activity.onBackPressedSupport();
                    }
                });
        gatewayIdEdit = (EditText) rootView.findViewById(R.id.et_gateway_id);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        scanButton = rootView.findViewById(R.id.iv_scan);
        scanButton.setOnClickListener(this);
        eyeCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_eye);
        eyeCheckBox = (AppCompatCheckBox)rootView.findViewById(R.id.checkbox_eye);
        // Checked shows the password as plain text and unchecked masks it. Resetting the selection
        // keeps the cursor at the end after the transformation method changes.
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        nextButton = (TextView) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // Ties the next button to both the id field and the password field through
        // setSimpleStateWatcher; the helper decides what input counts as filled in.
        inputHelper = new ButtonSkinWrapper(nextButton);
        inputHelper.setSimpleStateWatcher(gatewayIdEdit, passwordEdit);
    }

    @Override
    public void onClickView(View v) {
        if (v == scanButton) {
            // QR scanning runs in a separate activity started with request code 2, which
            // onActivityResult matches.
            Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
            startActivityForResult(intent, 2);
        } else if (v == nextButton) {
            // Only the id is read here. bindDevice reads the password when binding actually
            // starts, which can happen after a confirmation dialog.
            final String deviceId = gatewayIdEdit.getText().toString();
            checkBind(deviceType, deviceId);
            hideSoftKeyboard(gatewayIdEdit);
        }
    }

    /**
     * Called from CheckBindCallback and ContinueAddListener in the same package. It sends the
     * type, the id and the password hash, with a null fourth argument.
     */
    final void bindDevice(final String deviceType, final String deviceId) {
        final String password = passwordEdit.getText().toString();
        DialogManager.showLoading(fragmentManager, "get_data");
        // Only the hash of the raw password text, computed by Md5.md5, is sent; an empty password
        // is still hashed and sent.
        DeviceRepository.getInstance().addDeviceWithPassword(deviceId, deviceType, Md5.md5(password), null, new ResultCallback() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(Object data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // The device list is refetched with no callback, and the flow moves on to the
                // success screen without waiting for the refetch.
                DeviceRepository.getInstance().fetchAllDevices(null);
                BaseStackActivity activity = (BaseStackActivity) fragmentManager;
                // A success fragment already in the host's stack is reused; otherwise a new one is
                // created.
                GatewayAddSuccessFragment successFragment = activity.findFragment(GatewayAddSuccessFragment.class);
                if (successFragment == null) {
                    successFragment = new GatewayAddSuccessFragment();
                }
                // The success fragment gets a new bundle that holds only the bound deviceId, which
                // replaces any earlier arguments when the fragment is reused.
                Bundle args = new Bundle();
                args.putString("deviceId", deviceId);
                successFragment.setArguments(args);
                startForResult(successFragment, 2);
            }
        });
    }

    private void checkBind(final String deviceType, final String deviceId) {
        // The loading dialog opened here is closed by CheckBindCallback in both onSuccess and
        // onFailure, matched by the get_data tag.
        DialogManager.showLoading(fragmentManager,"get_data");
        DeviceRepository.getInstance().checkBindState(deviceId, new CheckBindCallback(this, deviceType, deviceId));
    }
}
