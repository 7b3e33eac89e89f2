/*
 * Tells the user to power the device, then has them choose wired or Wi-Fi setup. Either button
 * records the choice in isWired and opens the QR scanner. The scan result is parsed for a serial
 * number and a security code, and the serial is checked against the server's bind state. An
 * unbound device leads to SmartConfigFragment for wired setup or WifiSettingFragment2 for Wi-Fi.
 * The fields link the click, the asynchronous scan result and the final navigation.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreno.api.LorrenoConstant;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.xinqihome.smarthome.R;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

public class QrAddTipFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tipText;
    private ImageView tipImage;

    private TextView wireButton;
    private TextView wifiButton;

    /**
     * Taken from the activity intent. It chooses the tip content and whether a missing security
     * code gets a default.
     */
    private String deviceType;
    private String serialNumber;
    private String securityCode;
    /**
     * Read only in openNextStep, after the scan and bind check finish, so it reflects the button
     * pressed last.
     */
    private boolean isWired = false;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_tip1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        deviceType = fragmentManager.getIntent().getStringExtra("type");
        if ("CM_DH".equals(deviceType)) {
            tipText.setText("将设备接通电源，等待指示灯亮起");
            tipImage.setImageResource(R.mipmap.image_device_add_cm_dh_1);
        } else if ("CM_DH7".equals(deviceType)) {
            tipText.setText("1、将设备接通电源\n2、将手机连接到WiFi");
            tipImage.setImageResource(R.mipmap.image_device_add_cm_dh7_1);
        } else if ("CA_LC3".equals(deviceType)) {
            tipText.setText("将设备接通电源，等待指示灯亮起");
            tipImage.setImageResource(R.mipmap.image_device_add_cm_dh_1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, another request code or null data all pop this screen, so backing out
        // of the scanner also leaves the tip page.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && data != null) {
            String qrCode = data.getStringExtra("content");
            handleQrResult(qrCode);
        } else {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        tipImage = rootView.findViewById(R.id.iv_tip);
        tipText = rootView.findViewById(R.id.tv_step);
        wireButton = rootView.findViewById(R.id.btn_wire);
        wireButton.setOnClickListener(this);
        wifiButton = rootView.findViewById(R.id.btn_wifi);
        wifiButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == wireButton) {
            // Set before scanning because openNextStep reads it only after the asynchronous bind
            // check returns.
            isWired = true;
            startQrScan();
        } else if (v == wifiButton) {
            isWired = false;
            startQrScan();
        }
    }

    private void startQrScan() {
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        // Request code 2 must match the check in onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void checkBindStatus(final String sn) {
        // The "get_data" tag pairs this loading dialog with the dismiss calls in both callbacks.
        DialogManager.showLoading(fragmentManager, "get_data");
        DeviceRepository.getInstance().checkBindState(sn, new ResultCallback<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // The device counts as bound only when uid is non-empty and flag equals 1. Every
                // other answer goes straight to openNextStep.
                if (!TextUtils.isEmpty(data.uid) && data.flag == 1) {
                    // 设备已被绑定
                    final String userId = AppPrefs.getInstance().getUserId();
                    // Both branches stop the flow. The same user gets a confirm dialog that closes
                    // the whole activity, and another owner gets a dialog quoting the phone string
                    // from getAnonymousPhone.
                    if (userId.equals(data.uid)) {
                        DialogManager.showConfirmDialog(fragmentManager, null,
                                getString(R.string.you_have_bind_the_device), getString(R.string.i_know),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fragmentManager.finish();
                                    }
                                });
                    } else {
                        final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound_tip2), data.getAnonymousPhone()))
                                .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    // 绑定
                    openNextStep(sn);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(error);
            }
        });
    }

    private void handleQrResult(String code) {
        if (code != null) {
            // 解析二维码
            try {
                // Adds quotes around every brace, colon and comma to turn an unquoted key:value
                // list into JSON. Example: {SN:A1,SC:B2} becomes {"SN":"A1","SC":"B2"}.
                String qrString = code.replaceAll("[{]", "{\"")
                                .replaceAll("[}]", "\"}")
                                .replaceAll(":", "\":\"")
                                .replaceAll(",", "\",\"");
                JSONObject qr = JSON.parseObject(qrString);
                serialNumber = qr.getString("SN");
                securityCode = qr.getString("SC");
                // Only CM_DH7 falls back to LorrenoConstant.DEFAULT_SC_CODE. Other types keep an
                // empty or null code, and SoftApConfigFragment later replaces that with "admin".
                if (TextUtils.isEmpty(securityCode)) {
                    if ("CM_DH7".equals(deviceType)) {
                        securityCode = LorrenoConstant.DEFAULT_SC_CODE;
                    }
                }
                // A missing SN falls through to the unrecognised-code toast, like a null code or a
                // parse exception.
                if (serialNumber != null) {
                    checkBindStatus(serialNumber);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ToastUtil.showToast("二维码无法识别");
    }

    private void openNextStep(String sn) {
        BaseStackFragment fragment;
        Bundle arg;
        // Both targets get a fresh Bundle with the same three keys, so this fragment's own
        // arguments are not forwarded.
        if (isWired) {
            fragment = ((BaseStackActivity) fragmentManager).findFragment(SmartConfigFragment.class);
            if (fragment == null) {
                fragment = new SmartConfigFragment();
            }
            arg = new Bundle();
        } else {
            fragment = ((BaseStackActivity) fragmentManager).findFragment(WifiSettingFragment2.class);
            if (fragment == null) {
                fragment = new WifiSettingFragment2();
            }
            arg = new Bundle();
        }
        // The scanned serial number travels under the "deviceId" key.
        arg.putString("deviceId", sn);
        arg.putString("securityCode", securityCode);
        arg.putBoolean("isWire", isWired);
        fragment.setArguments(arg);
        startForResult(fragment, 2);
    }
}
