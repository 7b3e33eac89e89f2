/*
 * Runs the first step of adding a device of the kind named by the activity's "type" extra. It
 * shows a type-specific instruction, and the wired or Wi-Fi button records isWire and opens
 * QRCodeActivity. onActivityResult sends the scanned text to parseCode, which rewrites it as JSON
 * and reads SN and SC. checkDeviceBindStatus then asks the server whether that device is bound. If
 * it is not bound, onCheckPass opens LorrenoAddWaitingFragment for wired or LorrenoAddWifiFragment
 * for Wi-Fi. The isWire and securityCode fields carry the user's choice and the code across the
 * scan activity and the asynchronous check.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorreno.api.LorrenoConstant;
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

public class LorrenoAddTip1Fragment extends BaseStackFragment {
    private static final String GET_DATA = "get_data";

    /**
     * Set by the button click before scanning and read later in onCheckPass to choose the next
     * screen.
     */
    private boolean isWire = false;
    private String deviceId;
    /**
     * Filled by parseCode; stays empty or null when the code has no SC, except for CM_DH7, which
     * gets a default.
     */
    private String securityCode;
    private String type;

    private TitleView titleView;
    private ImageView iv_tip;
    private TextView tv_step;
    private TextView btn_wire;
    private TextView btn_wifi;

    private static final int REQUEST_QR = 2;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        iv_tip = rootView.findViewById(R.id.iv_tip);
        tv_step = rootView.findViewById(R.id.tv_step);
        btn_wire = rootView.findViewById(R.id.btn_wire);
        btn_wire.setOnClickListener(this);
        btn_wifi = rootView.findViewById(R.id.btn_wifi);
        btn_wifi.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_tip1;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        type = fragmentManager.getIntent().getStringExtra("type");
        // Only three types are recognised; CA_LC3 reuses the CM_DH text and image, and any other
        // type keeps the layout's defaults.
        if ("CM_DH".equals(type)) {
            tv_step.setText("将设备接通电源，等待指示灯亮起");
            iv_tip.setImageResource(R.mipmap.image_device_add_cm_dh_1);
        } else if ("CM_DH7".equals(type)) {
            tv_step.setText("1、将设备接通电源\n2、将手机连接到WiFi");
            iv_tip.setImageResource(R.mipmap.image_device_add_cm_dh7_1);
        } else if ("CA_LC3".equals(type)) {
            tv_step.setText("将设备接通电源，等待指示灯亮起");
            iv_tip.setImageResource(R.mipmap.image_device_add_cm_dh_1);
        }
    }

    private void startScanDeviceId() {
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, REQUEST_QR);
    }

    private void checkDeviceBindStatus(final String deviceId) {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean bindBean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // The dialog is dismissed first so it never stays open; the method then returns if
                // the fragment is detached, because getString and the dialogs below need an
                // attached fragment.
                if (!isAdded()) return;
                //已经被绑定或者被占用
                if (!TextUtils.isEmpty(bindBean.uid) && bindBean.flag == 1) {
                    // The current user already owns the device, so the notice's button closes the
                    // whole add flow by finishing the activity.
                    if (AppPrefs.getInstance().getUserId().equals(bindBean.uid)) {
                        DialogUtil.showNoticeDialog(fragmentManager, null, getString(R.string.you_have_bind_the_device), getString(R.string.i_know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragmentManager.finish();
                            }
                        });
                    } else {
                        // Bound to someone else: shows the anonymised phone number, and the only
                        // button just closes the dialog, leaving the user on this screen.
                        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound_tip2), bindBean.getAnonymousPhone()))
                                .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else {
                    // Reached when uid is empty or flag is anything other than 1.
                    onCheckPass(deviceId);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void onCheckPass(String SN) {
        // Both branches pass the same three arguments and differ only in the target screen; an
        // instance already on the stack is reused.
        if (isWire) {
            LorrenoAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LorrenoAddWaitingFragment.class);
            if (fragment == null) {
                fragment = new LorrenoAddWaitingFragment();
            }
            Bundle args = new Bundle();
            args.putString("deviceId", SN);
            args.putString("securityCode", securityCode);
            args.putBoolean("isWire", isWire);
            fragment.setArguments(args);
            start(fragment, SINGLETASK);
        } else {
            LorrenoAddWifiFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LorrenoAddWifiFragment.class);
            if (fragment == null) {
                fragment = new LorrenoAddWifiFragment();
            }
            Bundle args = new Bundle();
            args.putString("deviceId", SN);
            args.putString("securityCode", securityCode);
            args.putBoolean("isWire", isWire);
            fragment.setArguments(args);
            start(fragment, SINGLETASK);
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
        // A cancelled scan, another request code or a missing result leaves this screen through
        // the back action instead of showing an error.
        if (resultCode != Activity.RESULT_OK || requestCode != REQUEST_QR || null == data) {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        } else {
            parseCode(data.getStringExtra("content"));
        }
    }

    private void parseCode(String url) {
        try {
            // For content {SN:A1,SC:B2} the replacements give {"SN":"A1","SC":"B2"}. Every colon
            // and comma is treated as a separator, and text that cannot be parsed falls into the
            // catch block and then the toast.
            if (null != url) {
                // the QR content has unquoted keys and values; quote them so it parses as JSON
                JSONObject object = JSON.parseObject(url.replaceAll("[{]", "{\"").replaceAll("[}]", "\"}").replaceAll(":", "\":\"").replaceAll(",", "\",\""));
                deviceId = object.getString("SN");
                securityCode = object.getString("SC");
                // The default security code is applied only for CM_DH7; other types go forward
                // with an empty code.
                if (TextUtils.isEmpty(securityCode)) {
                    if ("CM_DH7".equals(type)) {
                        securityCode = LorrenoConstant.DEFAULT_SC_CODE;
                    }
                }
                // A code without SN skips the bind check and reaches the same toast as a null or
                // unparseable code.
                if (deviceId != null) {
                    checkDeviceBindStatus(deviceId);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on null content, a missing SN or any exception; the user stays here and can scan
        // again.
        ToastUtil.showToast("二维码无法识别");
    }
}
