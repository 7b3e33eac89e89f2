/*
 * Adds a gateway by QR code: initData opens the scanner, the scanned content becomes a device id,
 * the server is asked who has bound it, and then the device is bound, with the result shown on
 * NBIOTAddResultFragment. A cancelled scan, a missing code or a failed status check all leave
 * through back navigation. Binding is retried on one error code every five seconds, with isBinding
 * keeping requests from overlapping, and onDestroy clears any retry still waiting.
 */
package com.elralio.smarthome.ui.device.gateway.add;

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
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.NBIOTAddResultFragment;

public class YQGatewayAddWaitingFragment extends BaseStackFragment {
    private TitleView titleView;
    private boolean isWifiConfig;
    private static final String GET_DATA = "get_data";
    /**
     * Request code that onActivityResult checks to recognise the scanner's answer.
     */
    private static final int REQUEST_QR = 2;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retries left for this fragment instance; it is never reset, so one page allows at most 9
     * bind attempts, the first plus 8 retries.
     */
    private int bindRetryCount = 8;
    private String deviceId;
    private String type;
    /**
     * True while a bind request is in flight; both callbacks clear it.
     */
    private boolean isBinding = false;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.connect_device)).enableBack(this);
    }

    /**
     * @return 如果页面有EditText被键盘遮挡，可以填充一个View的实例
     */
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");
        // The scan starts as soon as data is initialised; no button is needed, which is why
        // onClickView is empty.
        startScanDeviceId();
    }

    @Override
    public void onClickView(View v) {

    }

    private void startScanDeviceId() {
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, REQUEST_QR);
    }

    private void checkDeviceBindStatus(final String deviceId) {
        // The loading dialog is keyed by GET_DATA and both callbacks dismiss it with the same key.
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean data) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // The dialog is dismissed before this check so it closes even when the page is
                // already detached; after that, nothing runs unless the fragment is still
                // attached.
                if (!isAdded()) return;
                // Treated as bound only when uid is non-empty and flag is 1; for example uid ""
                // with flag 1, or uid "u1" with flag 0, both go straight to binding.
                if (!(TextUtils.isEmpty(data.uid) || data.flag != 1)) {
                    // 有人绑定了此设备
                    if (AppPrefs.getInstance().getUserId().equals(data.uid)) {
                        // 是当前账号绑定了此设备，进行提示，无需绑定
                        DialogUtil.showNoticeDialog(fragmentManager, null, getString(R.string.you_have_bind_the_device), getString(R.string.i_know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                            }
                        });
                    } else {
                        // 是其他账号绑定了此设备，进行提示，可选择继续添加或取消
                        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        // The negative button continues and binds anyway; the positive button
                        // cancels and goes back.
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound), data.getAnonymousPhone()))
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
                                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                                    }
                                })
                                .show();
                    }
                } else {
                    bindDevice(deviceId);
                    return;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // The server message is shown and the page is left; there is no retry for the
                // status check.
                ToastUtil.showToast(msg);
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });
    }

    private void bindDevice(final String deviceId) {
        // Ignores a second call while a request is in flight, e.g. a retry firing while another
        // bind is still running.
        if (isBinding) {
            return;
        }
        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, new CommonApiListener() {

            @Override
            public void onSuccess(Object data) {
                // Navigates first, then refreshes the device cache and the alarm records.
                toSuccessFragment();
                isBinding = false;
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int code, String msg) {
                isBinding = false;
                // Only code 50115 is retried. Trace: with the count at 8, eight such failures
                // bring it to 0 with five seconds between attempts, and a ninth failure goes to
                // the failure page.
                if (code == 50115 && bindRetryCount > 0) {
                    bindRetryCount--;
                    // The retry reuses the same device id and type; the handler keeps a reference
                    // to this fragment until it runs or the fragment is destroyed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindDevice(deviceId);
                        }
                    }, 5 * 1000);
                } else {
                    // Other codes, or 50115 after the retries are used up, show the message and
                    // end on the failure page.
                    ToastUtil.showToast(msg);
                    toFailedFragment();
                }
            }
        });
    }

    /**
     * Same as toFailedFragment except for the isSuccess flag; startWithPop replaces this page so
     * back does not return to the waiting screen.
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

    private void toFailedFragment(){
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
        // Any result other than OK, another request code, or missing data falls through to back
        // navigation.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_QR && data != null) {
                String result = data.getStringExtra("content");
                parseCode(result);
                return;
            }
        }
        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
        return;
    }

    private void parseCode(String code) {
        if (null == code) {
            ToastUtil.showToast("二维码无法识别");
            ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            return;
        }
        // Adds "BC34" only when it is missing, so "1234" gives "BC341234" and "BC341234" stays
        // unchanged.
        String hexPrefix = code.startsWith("BC34") ? "" : "BC34";
        deviceId = hexPrefix + code;
        checkDeviceBindStatus(deviceId);
    }

    @Override
    public void onDestroy() {
        // Removes pending retries so bindDevice is not called after the page is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
