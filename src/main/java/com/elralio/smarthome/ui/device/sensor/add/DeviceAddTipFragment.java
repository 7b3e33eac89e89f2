/*
 * First step of adding an air sensor: it shows setup tips, then either scans a QR code or, in
 * Wi-Fi configuration mode, moves straight ahead. Scan mode starts QRCodeActivity and accepts only
 * a 12-character result. It then shows a loading dialog and asks DeviceRepository whether the
 * device is already bound. BindCheckCallback then decides whether to stop, ask the user, or move
 * on. Every forward path ends in gotoWaitingStep, which opens AirRadioAddWifiFragment with the
 * device id. The host activity, reached through fragmentManager, supplies the intent extras and
 * handles back navigation.
 */
package com.elralio.smarthome.ui.device.sensor.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

public class DeviceAddTipFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView tipTextView;
    private ImageView tipImageView;
    private TextView nextButton;

    /**
     * In Wi-Fi configuration mode this is the device id from the intent; otherwise it is the
     * accepted scan result. gotoWaitingStep forwards it.
     */
    private String deviceMac;
    private boolean isWifiConfig;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Reads from the host activity's intent rather than from getArguments(), and expects
        // initView to have already found the views used below.
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if (isWifiConfig) {
            deviceMac = fragmentManager.getIntent().getStringExtra("deviceId");
        }
        Bundle bundle = getArguments();
        String type = fragmentManager.getIntent().getStringExtra("type");
        tipTextView.setText("1、接通电源，将设备开机\n2、扫描设备或包装上的设备二维码\n（如需切换新的WiFi，请双击右下角配网按键）");
        tipImageView.setImageResource(R.mipmap.image_device_add_en_hw_1);
        // Wi-Fi mode overwrites the default title, text and image set just above.
        if (isWifiConfig) {
            titleView.setTitle(getString(R.string.wifi_setting));
            tipTextView.setGravity(Gravity.CENTER);
            tipTextView.setText("双击右下角配网按键");
            tipImageView.setImageResource(R.mipmap.image_device_add_en_hw_3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, including a cancelled scan, backs out of this step instead of leaving
        // the user on the tip page.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && null != data) {
            String content = data.getStringExtra("content");
            handleScanResult(content);
        }
        else {
            ((BaseStackActivity)fragmentManager).onBackPressedSupport();
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device))
                .setLeftIcon(R.mipmap.icon_back, new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });
        tipTextView = rootView.findViewById(R.id.tv_step);
        tipImageView = rootView.findViewById(R.id.iv_tip);
        nextButton = rootView.findViewById(R.id.btn_next);
        // The fragment itself is the listener, so clicks arrive in onClickView.
        nextButton.setOnClickListener(this);

    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            if (isWifiConfig) {//配网
                gotoWaitingStep(deviceMac);
            } else {//扫码
                startQrScan();
            }
        }
    }

    private void queryBindStatus(String deviceMac){
        // The "get_data" tag must match the one BindCheckCallback dismisses on both success and
        // failure.
        DialogManager.showLoading(fragmentManager, "get_data");
        DeviceRepository.getInstance().checkBindState(deviceMac, new BindCheckCallback(this, deviceMac));
    }

    private void handleScanResult(String result) {
        // A null or wrong-length result stops here with a toast and leaves deviceMac unchanged.
        // For example, an 11- or 13-character string is rejected.
        if (result == null || result.length() != 12){
            ToastUtil.showToast("二维码无法识别");
            return;
        }
        deviceMac = result;
        queryBindStatus(result);

    }

    private void startQrScan() {
        //扫一扫
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, 2);
    }

    final void gotoWaitingStep(String deviceId) {
        // An existing instance is reused, but its arguments are replaced by a new bundle that
        // carries only deviceId.
        AirRadioAddWifiFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(AirRadioAddWifiFragment.class);
        if (fragment == null) {
            fragment = new AirRadioAddWifiFragment();
        }
        Bundle sceneBundle = new Bundle();
        sceneBundle.putString("deviceId", deviceId);
        fragment.setArguments(sceneBundle);
        startForResult(fragment, 2);
    }

    /**
     * Being a static nested class, it has no implicit reference to the fragment; it holds the
     * fragment and mac only through these explicit fields.
     */
    static class BindCheckCallback implements ResultCallback<CheckBindBean> {
        final DeviceAddTipFragment fragment;
        final String deviceMac;

        BindCheckCallback(DeviceAddTipFragment fragment, String deviceMac) {
            this.fragment = fragment;
            this.deviceMac = deviceMac;
        }

        @Override
        public void onFailure(int code, String msg) {
            DialogManager.dismissDialog(fragment.fragmentManager,"get_data");
            ToastUtil.showToast(msg);
        }

        @Override
        public void onSuccess(CheckBindBean result) {
            DialogManager.dismissDialog(fragment.fragmentManager,"get_data");
            // A device counts as bound only when uid is non-empty and flag is 1. Any other reply
            // proceeds as unbound.
            if (!TextUtils.isEmpty(result.uid) && result.flag == 1){
                // If the device is bound to the current user, the dialog's only button closes the
                // host activity.
                if (AppPrefs.getInstance().getUserId().equals(result.uid)) {
                    DialogManager.showConfirmDialog(fragment.fragmentManager, null, fragment.getString(R.string.you_have_bind_the_device), fragment.getString(R.string.i_know),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fragment.fragmentManager.finish();
                                }
                            });
                } else {
                    // If the device is bound to someone else, the user may continue anyway or
                    // cancel. Cancel only closes the dialog and stays on this step.
                    final CommonDialog dialog = DialogManager.newCommonDialog(fragment.fragmentManager);
                    dialog.setContent(String.format(fragment.getString(R.string.device_have_bean_bound), result.getAnonymousPhone()))
                            .setNegativeButton(R.string.continue_add, new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    fragment.gotoWaitingStep(deviceMac);
                                }
                            }).setPositiveButton(R.string.cancel, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            } else {
                fragment.gotoWaitingStep(deviceMac);
            }
        }
    }

}
