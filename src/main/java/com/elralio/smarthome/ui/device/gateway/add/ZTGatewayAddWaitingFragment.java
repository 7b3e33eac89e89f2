/*
 * Finishes connecting the gateway. It logs in to the gateway locally through ZTGatewayHelper and
 * sends wired or Wi-Fi relay settings, chosen by the isWire argument. When the hosting activity
 * was opened with isWifiConfig, it then shows a success result at once. Otherwise it asks the
 * server whether the device is already bound and binds it. Checks and binds are retried on a
 * main-thread handler, and both loops draw on one retry counter. Every outcome opens a result page
 * that replaces this one, and replies that arrive after the page is removed are ignored.
 */
package com.elralio.smarthome.ui.device.gateway.add;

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
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddSuccessFragment;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayHelper;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayWifiBean;

public class ZTGatewayAddWaitingFragment extends BaseStackFragment {

    private TitleView titleView;
    private boolean isWire;
    private String deviceId;
    private String type;
    private ZTGatewayWifiBean mWifiBean;
    private String password;

    //重试次数
    private int bindRetryCount = 8;
    /**
     * Delay before the first bind check: 2 * 1000 = 2000 ms. Later check and bind retries wait a
     * fixed 5000 ms. bindRetryCount, starting at 8, is shared by both loops. If every check fails,
     * there are 9 attempts in all, with about 2 + 8 * 5 = 42 s of waiting, before the failure page
     * opens.
     */
    private long DELAY_TIME = 2 * 1000;

    /**
     * Bound to the main looper, so delayed retries run on the UI thread; onDestroy clears every
     * pending one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Read from the hosting activity's intent, not from the page arguments; when true, the server
     * bind check is skipped.
     */
    private boolean isWifiConfig = false;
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
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig",false);
        type = fragmentManager.getIntent().getStringExtra("type");
        // Fields keep their defaults when there are no arguments: isWire false sends the flow down
        // the Wi-Fi path, with a null bean and password.
        Bundle bundle = getArguments();
        if(bundle != null){
            isWire = bundle.getBoolean("isWire");
            deviceId = bundle.getString("deviceId");
            mWifiBean = (ZTGatewayWifiBean) bundle.getSerializable("mWifiBean");
            password = bundle.getString("password");
        }
        if(isWire){
            configWire();
        }else {
            configWifi();
        }
    }

    //有线配置
    private void configWire(){
        // The wired settings are sent only after local login succeeds; a failed login goes
        // straight to the failure page.
        ZTGatewayHelper.getInstance().loginLocal(new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                ZTGatewayHelper.getInstance().setWireSettingInfo(new CommonApiListener() {
                    @Override
                    public void onSuccess(Object bean) {
                        onConfigSuccess();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // A failed settings call still moves on to the bind check, so only the
                        // login step can end this path early.
                        onConfigSuccess();
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                toFailedFragment();
            }
        });
    }

    //无线配置
    private void configWifi(){
        ZTGatewayHelper.getInstance().loginLocal(new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                // Sends the router chosen on the previous page and the typed password, which is an
                // empty string when no password was chosen there.
                ZTGatewayHelper.getInstance().setWifiRelaySettingInfo(mWifiBean,password,new CommonApiListener() {
                    @Override
                    public void onSuccess(Object bean) {
                        onConfigSuccess();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        onConfigSuccess();
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                toFailedFragment();
            }
        });
    }

    //配置有线或无线成功后 检测设备的绑定状态
    private void onConfigSuccess(){
        // A reply that comes after Back removed this page starts nothing.
        if (!isAdded()) return;
        // In Wi-Fi configuration mode the flow ends here with success, and no server check or bind
        // is made.
        if(isWifiConfig){
            toSuccessFragment();
        }else {
            // Waits DELAY_TIME before the first status check.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDeviceBindStatus(deviceId);
                }
            }, DELAY_TIME);
        }
    }

    /**
     * Stops a second check from starting while one is still waiting for a reply; each reply on an
     * attached page clears it.
     */
    private boolean isChecking = false;
    private void checkDeviceBindStatus(final String deviceId) {
        if (isChecking) return;
        isChecking = true;
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean bean) {
                if (!isAdded()) return;
                isChecking = false;
                // The device counts as bound only when both hold: uid is non-empty and flag is 1.
                // For example, uid "" with flag 1, or any uid with flag 0, falls through to
                // bindDevice.
                if (!TextUtils.isEmpty(bean.uid) && bean.flag == 1) {
                    // Bound to the current user: a notice is shown, and confirming it closes the
                    // whole activity.
                    if (AppPrefs.getInstance().getUserId().equals(bean.uid)) {
                        DialogUtil.showNoticeDialog(
                                fragmentManager
                                , null
                                , getString(R.string.you_have_bind_the_device)
                                , getString(R.string.i_know)
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fragmentManager.finish();
                                    }
                                });
                    } else {
                        // Bound to someone else: a dialog shows the masked phone number and lets
                        // the user either force a bind or close the flow.
                        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound), bean.getAnonymousPhone()))
                                .setNegativeButton(R.string.continue_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Gives the forced bind a full budget of 8 retries,
                                        // whatever earlier checks used up.
                                        bindRetryCount = 8;
                                        bindDevice(deviceId);
                                    }
                                })
                                .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        fragmentManager.finish();
                                    }
                                })
                                .show();
                    }
                    return;
                }
                bindDevice(deviceId);
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isAdded()) return;
                isChecking = false;
                // Each retry spends one unit of the shared counter. With 3 left, three more checks
                // are tried 5 s apart, and then the server message is shown and the failure page
                // opens.
                if (bindRetryCount > 0) {
                    bindRetryCount--;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkDeviceBindStatus(deviceId);
                        }
                    }, 5 * 1000);
                } else {
                    ToastUtil.showToast(msg);
                    toFailedFragment();
                }
            }
        });
    }

    /**
     * Blocks a second bind request while one is in flight, for example a retry overlapping a click
     * on the dialog.
     */
    private boolean isBinding = false;
    private void bindDevice(final String deviceId) {
        if (isBinding) return;
        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                // Navigates first; toGatewaySuccessFragment ignores the call if the page is gone.
                // Device and alarm caches are refreshed either way.
                toGatewaySuccessFragment();
                isBinding = false;
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isAdded()) return;
                isBinding = false;
                // Bind failures draw on the same counter as the check. If checks used 5 of the 8,
                // only 3 bind retries remain.
                if (bindRetryCount > 0) {
                    bindRetryCount--;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindDevice(deviceId);
                        }
                    }, 5 * 1000);
                } else {
                    ToastUtil.showToast(msg);
                    toFailedFragment();
                }
            }
        });
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Reaches this only from onConfigSuccess, which has already checked isAdded. It reuses a
     * stacked result page if one exists and marks it successful.
     */
    private void toSuccessFragment(){
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if(fragment == null){
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess",true);
        fragment.setArguments(bundle);
        // startWithPop removes this waiting page, so Back from the result does not restart the
        // configuration.
        startWithPop(fragment);
    }

    private void toGatewaySuccessFragment(){
        // Guards against a bind reply that arrives after the page was removed.
        if (!isAdded()) return;
        GatewayWLAddSuccessFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(GatewayWLAddSuccessFragment.class);
        if(fragment == null){
            fragment = new GatewayWLAddSuccessFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId",deviceId);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    private void toFailedFragment(){
        if (!isAdded()) return;
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if(fragment == null){
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess",false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }
}
