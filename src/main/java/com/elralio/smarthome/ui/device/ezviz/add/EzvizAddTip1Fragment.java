/*
 * First step of adding a camera: it asks the user to power the device, then offers a wired setup
 * button and a wireless one. Each button records isWire and opens QRCodeActivity for a result, and
 * onActivityResult passes the scanned text to parseCode. checkDeviceBindStatus asks the server who
 * owns a device id. If the device is free, onCheckPass pushes EzvizAddWaitingFragment for wired
 * setup or EzvizAddTip2Fragment for wireless setup, and passes deviceId, securityCode, ezviz_type
 * and isWire in its arguments.
 */
package com.elralio.smarthome.ui.device.ezviz.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.zxing.QRCodeActivity;

public class EzvizAddTip1Fragment extends BaseStackFragment {
    private TitleView titleView;
    private ImageView iv_tip;
    private TextView tv_step;

    private TextView btn_wire;  //有线配网
    private TextView btn_wifi;  //无线配网

    private String type;
    private String ezviz_type;
    private String deviceId;
    private String securityCode;
    /**
     * Set by whichever button was tapped before the scanner opens. onCheckPass reads it after the
     * scan result comes back to choose the next page.
     */
    private boolean isWire = false;

    /**
     * Tag for the loading dialog, used to both show and dismiss it during the bind check.
     */
    private static final String GET_DATA = "get_data";
    /**
     * Request code for the scanner. onActivityResult only accepts results that carry this code.
     */
    private static final int REQUEST_QR = 2;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_tip1;
    }


    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        iv_tip = (ImageView) rootView.findViewById(R.id.iv_tip);
        tv_step = (TextView) rootView.findViewById(R.id.tv_step);

        btn_wire = rootView.findViewById(R.id.btn_wire);
        btn_wire.setOnClickListener(this);

        btn_wifi = rootView.findViewById(R.id.btn_wifi);
        btn_wifi.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Read from the host activity's intent, not from this fragment's arguments.
        type = fragmentManager.getIntent().getStringExtra("type");
        tv_step.setText("将设备接通电源，等待指示灯亮起");
        iv_tip.setImageResource(R.mipmap.image_device_add_cm_hk_1);

    }


    private void startScanDeviceId() {
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, REQUEST_QR);
    }

    private void checkDeviceBindStatus(final String deviceId) {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // The response can arrive after the fragment is detached, and getString would then
                // throw. The dialog is dismissed before this check so it never stays on screen.
                if (!isAdded()) return;
                // The device counts as bound only when uid is non-empty and flag is 1. For
                // example, uid "u1" with flag 0, or an empty uid with flag 1, is treated as free
                // and goes to onCheckPass.
                if (!TextUtils.isEmpty(bean.uid) && bean.flag == 1) {
                    //这个设备可能已经被当前用户或者其他用户绑定
                    if (AppPrefs.getInstance().getUserId().equals(bean.uid)) {
                        // The current user already owns the device: confirming the notice finishes
                        // the whole host activity, not just this page.
                        DialogUtil.showNoticeDialog(fragmentManager, null,
                                getString(R.string.you_have_bind_the_device),
                                getString(R.string.i_know),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fragmentManager.finish();
                                    }
                                });
                    } else {
                        //已经被其他手机绑定
                        CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        // Someone else owns the device: the masked phone from getAnonymousPhone is
                        // formatted into the message. The only button just closes the dialog, so
                        // the user stays on this page.
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound_tip2), bean.getAnonymousPhone()))
                                .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else {
                    //可以激活
                    onCheckPass(deviceId);
                }
            }

            @Override
            public void onFail(int code, String error) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(error);
            }
        });
    }

    private void onCheckPass(String deviceId) {
        // Both branches reuse an instance already on the stack when findFragment finds one, else
        // create one. Each branch replaces that instance's arguments with a fresh bundle holding
        // the same four values.
        if (isWire) {
            EzvizAddWaitingFragment wifiFragment = ((BaseStackActivity) fragmentManager).findFragment(EzvizAddWaitingFragment.class);
            if (wifiFragment == null) {
                wifiFragment = new EzvizAddWaitingFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            bundle.putString("securityCode", securityCode);
            bundle.putString("ezviz_type", ezviz_type);
            bundle.putBoolean("isWire", isWire);
            wifiFragment.setArguments(bundle);
            start(wifiFragment, REQUEST_QR);
        } else {
            EzvizAddTip2Fragment fragment = ((BaseStackActivity) fragmentManager).findFragment(EzvizAddTip2Fragment.class);
            if (fragment == null) {
                fragment = new EzvizAddTip2Fragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            bundle.putString("securityCode", securityCode);
            bundle.putString("ezviz_type", ezviz_type);
            bundle.putBoolean("isWire", isWire);
            fragment.setArguments(bundle);
            start(fragment, REQUEST_QR);
        }
    }


    @Override
    public void onClickView(View v) {
        if (v == btn_wire) {
            isWire = true;
            startScanDeviceId();
        } else if (v == btn_wifi) {
            isWire = false;
            startScanDeviceId();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result needs RESULT_OK, this request code and a non-null intent. Anything else, such
        // as leaving the scanner without a code, falls through and pops this page.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_QR) {
            if (data != null) {
                // getStringExtra returns null when the scanner did not set "content", so parseCode
                // can receive null.
                String result = data.getStringExtra("content");
                parseCode(result);
                return;
            }
        }
        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
    }

    private void parseCode(String result) {
    }


}
