/*
 * Scans the gateway's QR code, checks its bind state and sends the add request. initData reads the
 * device type and launches QRCodeActivity; the scan result becomes deviceId, and fetchDeviceInfo
 * passes a CheckBindCallback to checkBindState. checkBind can be called from that callback, from
 * the continue dialog or from RetryRunnable. It uses requesting to block overlapping requests and
 * shares handler and retryCount with BindRetryCallback. The outcome replaces this screen with
 * AddResultFragment.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.AddResultFragment;
import com.xinqihome.smarthome.R;

public class GatewayQrScanFragment extends BaseStackFragment {
    private TitleView titleView;

    private boolean wifiConfig;
    private String deviceType;
    private String deviceId;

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
        wifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        deviceType = fragmentManager.getIntent().getStringExtra("type");

        // The scanner opens straight from initData; onClickView is empty, so nothing else on this
        // screen starts it.
        startQrScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK for request code 2 with data, such as the user backing out
        // of the scanner, leaves this screen.
        if (Activity.RESULT_OK == resultCode && requestCode == 2 && data != null) {
            String content = data.getStringExtra("content");
            handleScanResult(content);
        } else {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
    }

    private void startQrScan() {
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, 2);
    }

    private void handleScanResult(String text) {
        if (text != null) {
            this.deviceId = text;
            // Normalises the id so it carries the BC34 prefix: a scan of 1234 becomes BC341234,
            // while BC341234 stays unchanged.
            if (!deviceId.startsWith("BC34")) {
                deviceId = "BC34" + deviceId;
            }
            fetchDeviceInfo(this.deviceId);
        } else {
            ToastUtil.showToast("二维码无法识别");
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
    }

    private void fetchDeviceInfo(String deviceId) {
        // The loading dialog's get_data tag is the one CheckBindCallback dismisses on either
        // outcome.
        DialogManager.showLoading(fragmentManager, "get_data");
        DeviceRepository.getInstance().checkBindState(deviceId, new CheckBindCallback(this, deviceId));
    }

    /**
     * Set by checkBind and cleared by BindRetryCallback, so a second checkBind is ignored while an
     * add request is in flight.
     */
    boolean requesting = false;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared retry budget for error 50115; it is never reset here, so every checkBind on this
     * instance draws from the same 8 retries.
     */
    int retryCount = 8;
    final void checkBind(String deviceId) {
        if (requesting) {
            return;
        }
        requesting = true;
        DeviceRepository.getInstance().addDevice(deviceId, deviceType, new BindRetryCallback(this, deviceId));
    }

    final void showBindSuccess() {
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        // startWithPop replaces this fragment with the result screen; showBindFailure differs only
        // in setting isSuccess to false.
        startWithPop(fragment);
    }

    final void showBindFailure() {
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView
                .setTitle(getString(R.string.connect_device))
                .enableBack(this);
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onDestroy() {
        // Drops any pending RetryRunnable so a delayed retry cannot call checkBind after this
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
