/*
 * Runs the bind step of adding a lock. It opens a QR scanner as soon as its data is initialised,
 * reads an imei from the scanned text and asks the server whether that device is already bound. It
 * then binds the device using the lock type from the host activity's "type" extra. The check
 * result chooses between binding at once, a notice that the user already owns the device, or a
 * prompt to take over someone else's binding. A busy flag keeps bind calls one at a time, and the
 * outcome replaces this fragment with a result page.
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

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.AddResultFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

/**
 * 锁添加时的设备连接界面
 */
public class LockAddWaitingFragment extends BaseStackFragment {

    private TitleView titleView;

    // 配置wifi结束之后，获取到这个参数，如果是wifi配置过来的则为是true，否则为false
    private boolean isWifiConfig;
    private String deviceImei;
    private String lockType;

    /**
     * Pending bind retries are posted on the main looper so they run on the UI thread; onDestroy
     * clears them all.
     */
    Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Retries left for the one failure code handled in BindCallback; it is never reset, so the
     * fragment gets at most eight delayed retries in total, however many bind attempts start.
     */
    int retryCount = 8;
    boolean binding = false;

    /**
     * Drops the call while an addDevice request is outstanding, so a retry or a dialog tap cannot
     * send a duplicate request.
     */
    final void bindDevice(final String ieee) {
        if (binding) {
            return;
        }
        binding = true;
        DeviceRepository.getInstance().addDevice(ieee, lockType, new BindCallback(this, ieee));
    }
    /**
     * As an inner class it reads and writes the same binding and retryCount fields as the fragment
     * it holds.
     */
    class BindCallback implements ResultCallback {

        final LockAddWaitingFragment fragment;
        final String imei;
        BindCallback(LockAddWaitingFragment fragment, final String imei) {
            this.fragment = fragment;
            this.imei = imei;
        }

        @Override
        public void onFailure(int code, String message) {
            // Cleared before a retry is scheduled so that the delayed bindDevice call is not
            // rejected as a duplicate.
            binding = false;
            // Only code 50115 is retried, each time after 5 seconds. For example, nine 50115
            // failures in a row give eight retries and about 40 seconds of waiting, and the ninth
            // failure shows the message and the failure page. Any other code fails at once.
            if (code == 50115 && retryCount > 0) {
                retryCount -= 1;
                // The runnable keeps this callback and the fragment alive until it fires, or
                // until it is removed when the fragment is destroyed.
                retryHandler.postDelayed(new RetryBindRunnable(this), 5000);
            } else {
                ToastUtil.showToast(message);
                fragment.showFailurePage();
            }
        }

        @Override
        public void onSuccess(Object data) {
            // The result page replaces this fragment first; the device and record refreshes that
            // follow are passed no callback, so their outcome is not awaited.
            fragment.showSuccessPage();

            binding = false;
            // 主动拉取设备
            DeviceRepository.getInstance().fetchAllDevices(null);
            //加载事件
            RecordRepository.getInstance().loadFirstPage();
            RecordRepository.getInstance().clearRecords(null);

        }

        class RetryBindRunnable implements Runnable {
            final BindCallback callback;

            RetryBindRunnable(BindCallback bindCallback) {
                this.callback = bindCallback;
            }

            @Override
            public void run() {
                fragment.bindDevice(imei);
            }
        }
    }

    private void checkBindStatus(final String imei) {
        DialogManager.showLoading(fragmentManager, "get_data");
        DeviceRepository.getInstance().checkBindState(imei, new BindCheckCallback(this, imei));
    }

    class BindCheckCallback implements ResultCallback<CheckBindBean> {

        final LockAddWaitingFragment fragment;
        final String imei;
        BindCheckCallback(LockAddWaitingFragment fragment, final String imei) {
            this.fragment = fragment;
            this.imei = imei;
        }

        @Override
        public void onFailure(int code, String message) {
            // A failed status check leaves the add flow by pressing back on the host activity.
            DialogManager.dismissDialog(fragmentManager, "get_data");
            ToastUtil.showToast(message);
            ((BaseStackActivity)fragmentManager).onBackPressedSupport();
        }

        @Override
        public void onSuccess(CheckBindBean data) {
            // Binding goes ahead when the uid is empty or the flag is anything but 1; only a
            // non-empty uid with flag 1 reaches the ownership checks below.
            DialogManager.dismissDialog(fragmentManager, "get_data");
            // uid为空，则未被绑定，flag为1的时候已被绑定
            if (TextUtils.isEmpty(data.uid) || data.flag != 1) {
                // 没有被绑定，开始绑定
                fragment.bindDevice(imei);
                return;
            }

            // The match is against the stored user id; a device already bound to this account only
            // gets a notice, and its button backs out of the flow.
            if (AppPrefs.getInstance().getUserId().equals(data.uid)) {
                //已绑定，不能再次添加
                DialogManager.showConfirmDialog(fragmentManager, null,
                        getString(R.string.you_have_bind_the_device), getString(R.string.i_know),
                        new AlreadyBoundClickListener(this));
                return;
            }
            // 已被他人绑定，询问是否继续绑定
            CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
            // getAnonymousPhone fills the placeholder in the message. "Continue" sits on the
            // negative button and "cancel" on the positive one, so continuing binds the scanned
            // imei and cancelling backs out.
            dialog.setContent(String.format(getString(R.string.device_have_bean_bound), data.getAnonymousPhone()))
                    .setNegativeButton(R.string.continue_add, new ContinueBindClickListener(this, dialog))
                    .setPositiveButton(R.string.cancel, new CancelBindClickListener(this, dialog))
                    .show();

        }

        class AlreadyBoundClickListener implements View.OnClickListener {

            final BindCheckCallback callback;
            AlreadyBoundClickListener(BindCheckCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(View v) {
                ((BaseStackActivity)callback.fragment.fragmentManager).onBackPressedSupport();
            }
        }

        class ContinueBindClickListener implements View.OnClickListener {

            final BindCheckCallback callback;
            final CommonDialog dialog;
            ContinueBindClickListener(BindCheckCallback bindCheckCallback, CommonDialog commonDialog) {
                this.callback = bindCheckCallback;
                this.dialog = commonDialog;
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.fragment.bindDevice(callback.imei);
            }
        }

        class CancelBindClickListener implements View.OnClickListener {

            final BindCheckCallback callback;
            final CommonDialog dialog;
            CancelBindClickListener(BindCheckCallback bindCheckCallback, CommonDialog commonDialog) {
                this.callback = bindCheckCallback;
                this.dialog = commonDialog;
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((BaseStackActivity)callback.fragment.fragmentManager).onBackPressedSupport();
            }
        }

    }

    /**
     * Expects a URI-like string with an imei query parameter: text whose query is imei=123 yields
     * 123 and starts the status check. A missing parameter, or any exception thrown while parsing,
     * falls through to the unrecognised-code toast and a back press.
     */
    private void handleScanResult(final String scanString){
        try {
            Uri uri = Uri.parse(scanString);
            String imei = uri.getQueryParameter("imei");

            deviceImei = imei;
            if (imei != null) {
                checkBindStatus(imei);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.showToast("二维码无法识别");
        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan for request code 2 that carries result data is handled; a
        // cancelled scan or any other result backs out of the add flow.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && data != null) {
            String content = data.getStringExtra("content");
            handleScanResult(content);
        } else {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
    }

    private void startScan() {
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * An AddResultFragment already in the stack is reused with new arguments, and startWithPop
     * then puts it in place of this fragment.
     */
    final void showSuccessPage() {
        AddResultFragment resultFragment =
                ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (resultFragment == null) {
            resultFragment = new AddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        resultFragment.setArguments(bundle);
        startWithPop(resultFragment);
    }

    final void showFailurePage() {
        AddResultFragment resultFragment =
                ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (resultFragment == null) {
            resultFragment = new AddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        resultFragment.setArguments(bundle);
        startWithPop(resultFragment);
    }


    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public void initData(Bundle args) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        lockType = fragmentManager.getIntent().getStringExtra("type");

        // The scanner opens as soon as data is initialised; its answer comes back through
        // onActivityResult with request code 2.
        startScan();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.connect_device)).enableBack(this);
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onDestroy() {
        // Clears every queued retry so that none calls bindDevice after the fragment is destroyed.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
