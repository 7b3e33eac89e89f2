/*
 * Drives adding a device from a scanned QR code. initData opens the scanner, and onActivityResult
 * takes the scanned text as the device id. checkDeviceBound then asks the repository whether that
 * id is already bound, and depending on the answer and the user's choice, addDevice submits it.
 * AddDeviceCallback retries on failure code 50115 through the shared main-thread handler, while
 * the requesting flag keeps only one add request in flight. Success or final failure replaces this
 * fragment with a result fragment through startWithPop; a cancelled scan, a failed bind check or a
 * user decline pops back instead.
 */
package com.elralio.smarthome.ui.device.adddevice.nb_iot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayAddSuccessFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

public class ConnectDeviceFragment extends BaseStackFragment {
    private TitleView titleView;
    private boolean isWifiConfig;
    /**
     * Set from the scanned QR text in onActivityResult; showAddSuccess passes it to the gateway
     * success screen.
     */
    private String deviceId;
    /**
     * Device type code from the host intent's "type" extra; it is sent with the add request and
     * used by showAddSuccess to pick the result screen.
     */
    private String deviceType;

    @Override
    protected View getStatusBarPaddingView() {
        return this.titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        this.isWifiConfig = this.fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        this.deviceType = this.fragmentManager.getIntent().getStringExtra("type");
        // The scanner opens as soon as data is initialised, so this fragment's own layout only
        // sits behind the camera while scanning.
        this.openQrScanner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches openQrScanner. Any other outcome (cancelled scan, another request
        // code or no data) pops this fragment, so the flow never continues without a scanned id.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && data != null) {
            String qrContent = data.getStringExtra("content");
            this.deviceId = qrContent;
            this.checkDeviceBound(qrContent);
            return;
        }
        ((BaseStackActivity) this.fragmentManager).onBackPressedSupport();
    }

    @Override
    public void onDestroy() {
        // Drops any pending RetryRunnable so that a delayed retry cannot call addDevice after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initView() {
        titleView = this.rootView.findViewById(R.id.title_view);
        this.titleView.setTitle(getString(R.string.connect_device)).enableBack(this.fragmentManager);
    }

    @Override
    public void onClickView(View v) {

    }

    private void openQrScanner(){
        Intent intent = new Intent(this.fragmentManager, QRCodeActivity.class);
        // Request code 2 here must match the check in onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * Main-looper handler shared by all retries; onDestroy clears it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Remaining retries for failure code 50115. It is decremented per retry and not reset in this
     * class, so with 8 retries spaced 5000 ms apart, a device that keeps failing gives up after
     * about 40 s of delays plus request time.
     */
    int retryCount = 8;
    /**
     * Set by addDevice and cleared in both callback branches; while it is true, further addDevice
     * calls are ignored.
     */
    boolean requesting = false;
    /**
     * Result handler for one add request; it keeps the fragment and the device id so that a retry
     * resubmits the same id.
     */
    class AddDeviceCallback implements ResultCallback{
        final ConnectDeviceFragment fragment;
        final String deviceId;

        AddDeviceCallback(ConnectDeviceFragment fragment, String deviceId){
            this.fragment = fragment;
            this.deviceId = deviceId;
        }

        @Override
        public void onFailure(int code, String msg) {
            // Cleared before scheduling the retry; otherwise the retried addDevice would hit the
            // guard and return without sending anything.
            fragment.requesting = false;
            // Only code 50115 is retried, and only while retryCount is positive. For example, on
            // the ninth consecutive 50115 failure retryCount is 0, so the message is toasted and
            // the failure screen is shown.
            if(code == 50115 && fragment.retryCount > 0){
                fragment.retryCount --;
                fragment.handler.postDelayed(new RetryRunnable(this), 5000);
            }else {
                ToastUtil.showToast(msg);
                fragment.showAddFailed();
            }
        }
        /**
         * Deferred resubmission posted on the fragment's handler; it goes through addDevice, so it
         * obeys the requesting guard.
         */
        class RetryRunnable implements Runnable{
            final AddDeviceCallback callback;
            RetryRunnable(AddDeviceCallback callback){
                this.callback = callback;
            }
            @Override
            public void run() {
                callback.fragment.addDevice(callback.deviceId);
            }
        }
        @Override
        public void onSuccess(Object data) {
            // The result screen is shown first; the device and record repositories are then asked
            // to reload.
            fragment.showAddSuccess();
            fragment.requesting = false;
            DeviceRepository.getInstance().fetchAllDevices(null);
            RecordRepository.getInstance().loadFirstPage();
            RecordRepository.getInstance().clearRecords(null);
        }
    }

    /**
     * 执行添加设备的逻辑
     */
    final void addDevice(String deviceId){
        // Ignores calls while a request is in flight, which stops a repeated continue tap or an
        // overlapping retry from sending a second add.
        if(requesting) return;
        this.requesting = true;
        DeviceRepository.getInstance().addDevice(deviceId, deviceType, new AddDeviceCallback(this, deviceId));
    }

    /**
     * Handles the bound-state check; both outcomes first dismiss the loading dialog tagged
     * "get_data" that checkDeviceBound showed.
     */
    class CheckBindCallback implements ResultCallback<CheckBindBean> {
        final ConnectDeviceFragment fragment;
        final String deviceId;
        CheckBindCallback(ConnectDeviceFragment fragment, String deviceId){
            this.fragment = fragment;
            this.deviceId = deviceId;
        }
        @Override
        public void onFailure(int code, String msg) {
            DialogManager.dismissDialog(fragment.fragmentManager, "get_data");
            ToastUtil.showToast(msg);
            ((BaseStackActivity) fragment.fragmentManager).onBackPressedSupport();
        }

        @Override
        public void onSuccess(CheckBindBean checkBindBean) {
            DialogManager.dismissDialog(fragment.fragmentManager, "get_data");
            // The device counts as unbound when the response has no uid or flag is anything other
            // than 1; in that case the add proceeds without asking.
            if (TextUtils.isEmpty(checkBindBean.uid) || checkBindBean.flag != 1) {
                fragment.addDevice(deviceId);
            } else { // 已经被绑定
                // Compared with the signed-in user's id. The same user only gets an
                // acknowledgement dialog whose button pops back, with no add.
                if (AppPrefs.getInstance().getUserId().equals(checkBindBean.uid)) { // 绑定人是自己
                    DialogManager.showConfirmDialog(fragment.fragmentManager, null, fragment.getString(R.string.you_have_bind_the_device), fragment.getString(R.string.i_know), new BackClickListener(this));
                } else { // 绑定人是别人
                    // Another user holds the device. The dialog shows the masked phone and offers
                    // continue (negative button, adds anyway) or cancel (positive button, pops
                    // back).
                    final CommonDialog dialog = DialogManager.newCommonDialog(fragment.fragmentManager);
                    dialog.setContent(String.format(fragment.getString(R.string.device_have_bean_bound), checkBindBean.getAnonymousPhone()))
                            .setNegativeButton(R.string.continue_add, new ContinueClickListener(this, dialog))
                            .setPositiveButton(R.string.cancel, new CancelClickListener(this, dialog))
                            .show();
                }
            }
        }
        class CancelClickListener implements View.OnClickListener{
            final CheckBindCallback callback;
            final CommonDialog dialog;
            CancelClickListener(CheckBindCallback callback, CommonDialog dialog){
                this.callback = callback;
                this.dialog = dialog;
            }
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((BaseStackActivity)callback.fragment.fragmentManager).onBackPressedSupport();
            }
        }
        class ContinueClickListener implements View.OnClickListener{
            final CheckBindCallback callback;
            final CommonDialog dialog;
            ContinueClickListener(CheckBindCallback callback, CommonDialog dialog){
                this.callback = callback;
                this.dialog = dialog;
            }
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Continuing goes through addDevice, so it is subject to the same in-flight guard
                // and retry logic.
                callback.fragment.addDevice(callback.deviceId);
            }
        }
        class BackClickListener implements View.OnClickListener{
            final CheckBindCallback callback;
            BackClickListener(CheckBindCallback callback){
                this.callback = callback;
            }
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)callback.fragment.fragmentManager).onBackPressedSupport();
            }
        }
    }

    /**
     * 检查设备是否已经被绑定，如果没有被绑定再执行添加设备的流程，如果已经被绑定，则向用户展示提示
     */
    private void checkDeviceBound(String deviceId){
        // The "get_data" tag lets both CheckBindCallback paths dismiss this dialog by name.
        DialogManager.showLoading(this.fragmentManager, "get_data");
        DeviceRepository.getInstance().checkBindState(deviceId, new CheckBindCallback(this, deviceId));
    }

    final void showAddFailed(){
        // Reuses an AddResultFragment already in the stack if present, otherwise makes a new one;
        // its arguments are replaced either way, and startWithPop swaps it in place of this
        // fragment.
        AddResultFragment resultFragment = ((BaseStackActivity) this.fragmentManager).findFragment(AddResultFragment.class);
        if(resultFragment == null){
            resultFragment = new AddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        resultFragment.setArguments(bundle);
        this.startWithPop(resultFragment);
    }

    final void showAddSuccess(){
        BaseStackFragment resultFragment;
        Bundle bundle;
        // Category 0 from DeviceInfoMap takes the gateway success screen, which receives the
        // scanned device id; every other category gets the generic result screen with isSuccess
        // true.
        if(DeviceInfoMap.getCategoryByType(this.deviceType) == 0){ // 网关设备
            resultFragment = ((BaseStackActivity) this.fragmentManager).findFragment(GatewayAddSuccessFragment.class);
            if(resultFragment == null){
                resultFragment = new GatewayAddSuccessFragment();
            }
            bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
        }else {
            resultFragment = ((BaseStackActivity) this.fragmentManager).findFragment(AddResultFragment.class);
            if(resultFragment == null){
                resultFragment = new AddResultFragment();
            }
            bundle = new Bundle();
            bundle.putBoolean("isSuccess", true);
        }
        resultFragment.setArguments(bundle);
        this.startWithPop(resultFragment);
    }
}
