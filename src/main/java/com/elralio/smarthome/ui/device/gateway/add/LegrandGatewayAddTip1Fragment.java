/*
 * First step of adding the gateway: the user picks either a wired setup, which opens
 * GatewayWLAddInputInfoFragment, or a Wi-Fi setup, which launches QRCodeActivity for a result. The
 * scanned content must be a 12-character device id, which is stored and passed as the deviceId
 * argument to LegrandGatewayAddAPFragment. checkDeviceBindStatus asks DeviceApiUnit whether an id
 * is already bound. Depending on the owner, it then ends the activity, offers to continue, or goes
 * straight to the same access point screen.
 */
package com.elralio.smarthome.ui.device.gateway.add;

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
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddInputInfoFragment;

public class LegrandGatewayAddTip1Fragment extends BaseStackFragment {

    /**
     * Request code matched in onActivityResult to recognise the scan result.
     */
    private static final int REQUEST_QR = 2;

    private TitleView titleView;
    private ImageView iv_tip;
    private TextView btn_wire;
    private TextView btn_wifi;

    private String deviceId;

    @Override
    public void initView() {

        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        iv_tip = rootView.findViewById(R.id.iv_tip);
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
        String deviceType = fragmentManager.getIntent().getStringExtra("type");
    }

    //region --------------------- QR Code --------------------------

    private void startScanDeviceId() {

        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, REQUEST_QR);
    }

    /**
     * Tag shared by showLoadingDialog and dismissDialog so that both callbacks close the same
     * loading dialog.
     */
    private static final String GET_DATA = "get_data";

    private void checkDeviceBindStatus(final String deviceId) {

        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean bindBean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // The loading dialog is closed first so it never stays open; the fragment must
                // then still be attached before getString or any dialog is used.
                if (!isAdded()) return;
                // Bound means a non-empty uid together with flag 1; any other combination is
                // treated as unbound and proceeds directly.
                if (!TextUtils.isEmpty(bindBean.uid) && bindBean.flag == 1) {
                    //已绑定
                    if (AppPrefs.getInstance().getUserId().equals(bindBean.uid)) {
                        String message = getString(R.string.you_have_bind_the_device);
                        String buttonTitle = getString(R.string.i_know);
                        DialogUtil.showNoticeDialog(fragmentManager, null, message, buttonTitle, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragmentManager.finish();
                            }
                        });
                        return;
                    }
                    // Bound to someone else: the masked phone number fills the message, Continue
                    // proceeds to the access point screen, and Cancel only closes the dialog,
                    // leaving the user here.
                    final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                    dialog.setContent(String.format(getString(R.string.device_have_bean_bound), bindBean.getAnonymousPhone()))
                            .setNegativeButton(R.string.continue_add, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    toAPFragment(deviceId);
                                }
                            })
                            .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    toAPFragment(deviceId);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed request also closes the loading dialog and shows the returned message,
                // and no navigation happens.
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void toAPFragment(String deviceId) {

        // An instance found in the stack is reused and given a new Bundle carrying deviceId, from
        // which the access point screen builds its network name.
        LegrandGatewayAddAPFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LegrandGatewayAddAPFragment.class);
        if (fragment == null) {
            fragment = new LegrandGatewayAddAPFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        fragment.setArguments(bundle);
        start(fragment, SINGLETASK);
    }
    //endregion

    @Override
    public void onClickView(View v) {

        if (v == btn_wire) {
            GatewayWLAddInputInfoFragment fragment = ((BaseStackActivity) fragmentManager)
                    .findFragment(GatewayWLAddInputInfoFragment.class);
            if (fragment == null) {
                fragment = new GatewayWLAddInputInfoFragment();
            }
            // The wired screen gets an empty Bundle, so no device id from this screen is passed
            // along.
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            start(fragment, SINGLETASK);
        } else if (v == btn_wifi) {
            startScanDeviceId();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled scan, a different request code or missing data all navigate back out of this
        // screen instead of staying on it.
        if (resultCode != Activity.RESULT_OK || requestCode != REQUEST_QR || data == null) {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            return;
        }
        String deviceId = data.getStringExtra("content");
        parseCode(deviceId);
    }

    private void parseCode(String code) {

        // Only a non-null 12-character code is accepted, e.g. AABBCC112233, whose last six
        // characters the access point screen later uses. Anything else shows a toast and leaves
        // the user on this screen to scan again.
        if (code == null || code.length() != 12) {
            ToastUtil.showToast("二维码无法识别");
            return;
        }
        deviceId = code;
        toAPFragment(deviceId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_tip1;
    }

}
