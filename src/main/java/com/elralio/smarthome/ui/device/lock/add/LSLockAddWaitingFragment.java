/*
 * Binds a lock by QR code: on start it opens QRCodeActivity, takes the imei query parameter from
 * the returned text, asks the server whether that device is already bound, then binds it and hands
 * off to NBIOTAddResultFragment with an isSuccess flag. A cancelled scan, an unreadable code, a
 * failed bind check or a dismissed dialog backs out of the host activity. A bind that fails with
 * code 50115 is retried on a main-thread handler every five seconds, and onDestroy drops any
 * pending retry. The host intent's type extra is passed through to the bind call.
 */
package com.elralio.smarthome.ui.device.lock.add;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.NBIOTAddResultFragment;

/**
 * 门锁添加等待界面
 * 1、扫描二维码获取IMEI
 * 2、检查绑定状态后绑定设备
 */

public class LSLockAddWaitingFragment extends BaseStackFragment {

    /**
     * Tag for the loading dialog; the show and both dismiss calls must use the same value to find
     * it.
     */
    private static final String GET_DATA = "get_data";
    /**
     * Request code that links onActivityResult back to the scan started in startScanDeviceId.
     */
    private static final int REQUEST_QR = 2;

    private TitleView titleView;

    private String type, deviceId;

    /**
     * Bound to the main looper so delayed bind retries run on the UI thread, where navigation
     * happens.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isWifiConfig;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.connect_device)).enableBack(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");
        // Scanning opens as soon as data loads, with no tap needed.
        startScanDeviceId();
    }

    private void startScanDeviceId() {
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, REQUEST_QR);
    }

    private void checkDeviceBindStatus(final String deviceId) {
        // The loading dialog stays up until one of the two callbacks dismisses it.
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean bindBean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // Stops if the fragment was detached while the request was in flight, since
                // getString and the dialogs below need an attached fragment.
                if (!isAdded()) return;

                // A device counts as bound only when flag is 1 and uid is non-empty; for example
                // flag 1 with an empty uid goes straight to bindDevice below.
                if (!TextUtils.isEmpty(bindBean.uid) && bindBean.flag == 1) {
                    String currentUid = AppPrefs.getInstance().getUserId();
                    // Same user: there is nothing to bind, so the notice only leaves the flow.
                    // Another user: the dialog shows the masked phone and lets the user bind
                    // anyway or go back.
                    if (currentUid.equals(bindBean.uid)) {
                        DialogUtil.showNoticeDialog(fragmentManager, null,
                                getString(R.string.you_have_bind_the_device), getString(R.string.i_know),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                                    }
                                });
                    } else {
                        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound), bindBean.getAnonymousPhone()))
                                .setNegativeButton(R.string.continue_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        bindDevice(deviceId);
                                    }
                                })
                                .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                                    }
                                })
                                .show();
                    }
                } else {
                    bindDevice(deviceId);
                }
            }

            @Override
            public void onFail(int code, String message) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(message);
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
    }


    //错误码50115时重试绑定的剩余次数
    private int bindRetryCount = 8;
    /**
     * True from the moment a bind request is sent until either callback runs, so a second
     * bindDevice call in between is dropped.
     */
    private boolean isBinding = false;

    private void bindDevice(final String deviceId) {
        if (isBinding) {
            return;
        }
        isBinding = true;
        //绑定设备
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, new CommonApiListener() {
            @Override
            public void onSuccess(Object object) {
                // After navigating, the device cache and alarm records are refreshed without
                // waiting for their results.
                toSuccessFragment();
                isBinding = false;

                //成功后刷新设备缓存
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                //获取安防事件
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int code, String message) {
                // Cleared first so the scheduled retry can get past the guard in bindDevice.
                isBinding = false;
                if (code == 50115) {
                    // Starting from 8, each 50115 failure takes one off and reposts after 5000 ms,
                    // so there are at most 9 bind attempts and 40 s of waiting before the ninth
                    // failure shows the message and the failed page. The count is never reset.
                    if (bindRetryCount > 0) {
                        bindRetryCount--;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bindDevice(deviceId);
                            }
                        }, 5 * 1000);
                    } else {
                        ToastUtil.showToast(message);
                        toFailedFragment();
                    }
                } else {
                    ToastUtil.showToast(message);
                    toFailedFragment();
                }
            }
        });
    }

    /**
     * The two result helpers differ only in the isSuccess flag: each reuses a result fragment from
     * the stack or creates one, then sets fresh arguments before starting it.
     */
    private void toSuccessFragment() {
        NBIOTAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(NBIOTAddResultFragment.class);
        if (fragment == null) {
            fragment = new NBIOTAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as a cancelled scan or a result without data, backs out of the
        // host.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_QR && data != null) {
            String qrContent = data.getStringExtra("content");
            parseCode(qrContent);
        } else {
            //返回
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
    }

    private void parseCode(String qrContent) {
        try {
            // Content like "...?imei=123" yields "123", and text without that parameter yields
            // null. A null string or an opaque URI makes Uri throw, and the catch below handles
            // it.
            Uri uri = Uri.parse(qrContent);
            deviceId = uri.getQueryParameter("imei");
            if (deviceId != null) {
                checkDeviceBindStatus(deviceId);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when parsing throws and when there is no imei parameter.
        ToastUtil.showToast("二维码无法识别");
        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
    }

    @Override
    public void onDestroy() {
        // Drops any pending retry so bindDevice is not called after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClickView(View v) {

    }
}
