/*
 * Drives the scan-and-bind step of adding a device: on entry it opens the QR scanner, takes the
 * scanned content as the device id, asks the server who owns that device, and binds it to the
 * current account after any needed confirmation. A failed bind with one specific server code is
 * retried on a main-thread handler, and the outcome leads to the gateway success screen, the
 * generic result screen, or back to the previous page. The isBinding flag and the retry counter
 * are shared between the bind call and its delayed retries.
 */
package com.elralio.smarthome.ui.device.adddevice.nb_iot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddSuccessFragment;

public class NBIOTAddWaitingFragment extends BaseStackFragment{
    private static final String GET_DATA = "get_data";
    /**
     * Request code matched in onActivityResult to recognise the scanner's result.
     */
    private static final int REQUEST_QR = 2;

    private TitleView titleView;

    private String deviceId;
    private boolean isWifiConfig;
    private String type;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retries left for the delayed bind; starting at 8 with 5 second delays, a device that keeps
     * returning the retry code gets at most 9 bind attempts and 40 seconds of added delay before
     * the failure screen.
     */
    private int bindRetryCount = 8;
    /**
     * Set while a bind request is in flight; a call arriving meanwhile returns at once, so only
     * one bind request is outstanding.
     */
    private boolean isBinding = false;
    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.connect_device)).enableBack(fragmentManager);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");

        // Scanning begins as soon as data is initialised; everything after it runs from
        // onActivityResult.
        this.startScanDeviceId();
    }

    private void startScanDeviceId(){
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, REQUEST_QR);
    }

    private void checkDeviceBindStatus(final String deviceId) {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener <CheckBindBean> () {
            @Override
            public void onSuccess(CheckBindBean bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA );
                // The loading dialog is dismissed before the isAdded check so it does not stay up
                // when the fragment was detached while the request ran.
                if (!isAdded()) return;
                // A blank uid or any flag other than 1 counts as unbound; a uid equal to the
                // current user id means this account already owns it; otherwise another account
                // holds it and the user may still continue.
                if (TextUtils.isEmpty(bean.uid) || bean.flag != 1) {
                    // 未被绑定
                    bindDevice(deviceId);
                } else if (AppPrefs.getInstance().getUserId().equals(bean.uid)) {
                    // 绑定到自己的账号。
                    DialogUtil.showNoticeDialog(fragmentManager, null, getString(R.string.you_have_bind_the_device), getString(R.string.i_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                        }
                    });
                } else {
                    // 绑定到别人的账号
                    final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                    // The owner's phone number, as returned by getAnonymousPhone, is formatted
                    // into the message; continuing binds anyway, cancelling goes back a page.
                    dialog.setContent(String.format(getString(R.string.device_have_bean_bound), bean.getAnonymousPhone()))
                            .setNegativeButton(R.string.continue_add, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    bindDevice(deviceId);
                                }
                            }).setPositiveButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                        }
                    }).show();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });
    }

    private void bindDevice(final String deviceId) {
        if (isBinding) {
            return;
        }
        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, new CommonApiListener(){
            @Override
            public void onSuccess(Object bean) {
                // Navigation happens first, then the flag is cleared and the device cache and both
                // alarm record lists are requested again from the network.
                toSuccessFragment();
                isBinding = false;

                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int code, String msg) {
                // Cleared before a retry is scheduled, otherwise the delayed bindDevice call would
                // see the flag set and return without sending.
                isBinding = false;
                // code==50115 时延时重试
                if (code==50115 && bindRetryCount > 0) {
                    // The counter drops before each scheduled retry, so with 1 left the next
                    // failure with that code posts one more attempt and the one after that shows
                    // the failure screen.
                    bindRetryCount -= 1;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindDevice(deviceId);
                        }
                    }, 5000);
                } else {
                    ToastUtil.showToast(msg);
                    toFailedFragment();
                }
            }
        });
    }

    private void toSuccessFragment() {
        // Category 0 from DeviceInfoMap leads to the gateway success screen with the scanned
        // device id; every other category gets the generic result screen marked successful.
        if (DeviceInfoMap.getCategoryByType(type) == 0) {
            // 网关添加成功
            GatewayWLAddSuccessFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(GatewayWLAddSuccessFragment.class);
            if (fragment == null) {
                fragment = new GatewayWLAddSuccessFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            fragment.setArguments(bundle);
            startWithPop(fragment);
        } else {
            NBIOTAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(NBIOTAddResultFragment.class);
            if (fragment == null) {
                fragment = new NBIOTAddResultFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSuccess", true);
            fragment.setArguments(bundle);
            startWithPop(fragment);
        }
    }
    /**
     * The same result screen is reused or created, with the success flag false so it shows the
     * failure layout and retry label.
     */
    private void toFailedFragment() {
        NBIOTAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(NBIOTAddResultFragment.class);
        if (fragment == null) {
            fragment = new NBIOTAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the scanner request that carries data is used; cancelling the
        // scanner or any other outcome goes back to the previous page.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_QR && data != null) {
            deviceId = data.getStringExtra("content");
            checkDeviceBindStatus(deviceId);
        } else {
            // 未取得扫描结果时返回上一页
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending delayed bind so a retry never fires after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }
}
