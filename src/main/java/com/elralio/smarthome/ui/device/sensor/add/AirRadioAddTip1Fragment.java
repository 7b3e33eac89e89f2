/*
 * Runs the first step of adding an air device, in one of two modes chosen by the host intent's
 * "isWifiConfig" flag. In the add flow, Next opens the QR scanner. A scanned code of exactly 12
 * characters becomes the device id. Its bind status is then checked on the server before moving on
 * to AirRadioAddWifiFragment. In the Wi-Fi setup flow, the device id comes from the intent, and
 * Next goes straight to the Wi-Fi fragment.
 */
package com.elralio.smarthome.ui.device.sensor.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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

public class AirRadioAddTip1Fragment extends BaseStackFragment {
    /**
     * Request code that onActivityResult checks to recognise the scanner's answer.
     */
    private static final int REQUEST_QR = 2;
    /**
     * The same tag is used to show and to dismiss the loading dialog, so both calls must keep it.
     */
    private static final String GET_DATA = "get_data";

    private TitleView titleView;
    private TextView tv_step;
    private ImageView iv_tip;
    private TextView btn_next;

    /**
     * True when an existing device is being reconfigured, which skips scanning and bind checking.
     */
    private boolean isWifiConfig;
    private String deviceId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });

        tv_step = rootView.findViewById(R.id.tv_step);
        iv_tip = rootView.findViewById(R.id.iv_tip);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);

        if(isWifiConfig){
            // In the add flow deviceId stays null until a QR code is parsed.
            deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        }
        getArguments();
        fragmentManager.getIntent().getStringExtra("type");
        // Default text and image for the add flow, replaced just below when isWifiConfig is set.
        tv_step.setText("1、接通电源，将设备开机\n2、扫描设备或包装上的设备二维码\n（如需切换新的WiFi，请双击右下角配网按键）");
        iv_tip.setImageResource(R.mipmap.image_device_add_en_hw_1);

        if(isWifiConfig) {
            titleView.title(getString(R.string.wifi_setting));
            tv_step.setGravity(Gravity.CENTER);
            tv_step.setText("双击右下角配网按键");
            iv_tip.setImageResource(R.mipmap.image_device_add_en_hw_3);
        }
    }

    private void startScanDeviceId(){
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, REQUEST_QR);
    }

    /**
     * Shows a loading dialog, asks the server who holds the device, and then goes on or stops. Not
     * bound: go to Wi-Fi setup. Bound to the current user: show a notice whose button finishes the
     * activity. Bound to someone else: offer to continue adding or to cancel.
     */
    private void checkDeviceBindStatus(String id) {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        //查看设备是否已经被绑定
        DeviceApiUnit.getInstance().checkDeviceBindInfo(id, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean bindBean) {
                // Dismissed before the isAdded check, so the loading dialog closes even if the
                // fragment has left its activity.
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                if(!isAdded()) return;
                // A device counts as bound only when uid is non-empty and flag equals 1; any other
                // flag value goes straight to Wi-Fi setup.
                if(!TextUtils.isEmpty(bindBean.uid) && bindBean.flag == 1){
                    //如果已经被绑定
                    if(AppPrefs.getInstance().getUserId().equals(bindBean.uid)){
                        //如果是自己已经绑定了，提示已经绑定
                        DialogUtil.showNoticeDialog(fragmentManager, null, getString(R.string.you_have_bind_the_device), getString(R.string.i_know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragmentManager.finish();
                            }
                        });
                    }else{
                        //否则提示可以继续添加
                        CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        // The bound message is formatted with the owner's phone number as returned
                        // by getAnonymousPhone.
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound), bindBean.getAnonymousPhone()))
                                .setNegativeButton(R.string.continue_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        toWifiFragment(id);
                                    }
                                })
                                .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel only closes the dialog and stays on this screen,
                                        // so the user can scan again.
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    toWifiFragment(id);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void toWifiFragment(String deviceId){
        // Reuses an existing Wi-Fi fragment from the stack and replaces its arguments with the new
        // device id.
        AirRadioAddWifiFragment f = ((BaseStackActivity)fragmentManager).findFragment(AirRadioAddWifiFragment.class);
        if(f == null){
            f = new AirRadioAddWifiFragment();
        }
        Bundle b = new Bundle();
        b.putString("deviceId", deviceId);
        f.setArguments(b);
        start(f, SINGLETASK);
    }

    @Override
    public void onClickView(View v) {
        if(v == btn_next){
            if(isWifiConfig){
                toWifiFragment(deviceId);
            } else {
                startScanDeviceId();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled scan, another request code or missing data all
        // leave this screen as back would.
        if(resultCode != -1 || requestCode != REQUEST_QR || data == null){
            ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            return;
        }

        String qrcodeStr = data.getStringExtra("content");
        parseCode(qrcodeStr);
    }

    private void parseCode(String code){
        // Only the length is checked, so any 12-character scan is accepted as a device id, and a
        // null or wrongly sized code shows a toast and stays here.
        if(code != null && code.length() == 12){
            deviceId = code;
            checkDeviceBindStatus(code);
        }else{
            ToastUtil.showToast("二维码无法识别");
        }
    }


}
