/*
 * Performs soft-AP Wi-Fi configuration for a lock, then confirms it is online and registers it.
 * initData reads the Wi-Fi credentials, device id and security code and starts configuration at
 * once, while a 120-second timeout runs alongside. The SDK's success message starts polling the
 * online state every 3 seconds. Once the device is online, Wi-Fi-only mode ends in success;
 * otherwise it is bound on Lorreno, added to the policy, then bound on this platform with retries.
 * Failures lead to toFailedFragment, which navigates only once, and onDestroy cancels pending
 * handler work.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.DeviceOnlineBean;
import com.lorreno.opensdk.softap.LCOpenSDK_SoftAPConfig;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;

/**
 * Runs soft-AP Wi-Fi configuration, then polls until the device comes online, then binds it on
 * Lorreno and on this platform.
 */
public class K5LockAddWaitingFragment extends BaseStackFragment {

    private TitleView   titleView;
    /**
     * Main-looper handler that carries the overall timeout and the delayed polls and bind retries;
     * onDestroy clears all of them.
     */
    private Handler     handler = new Handler(Looper.getMainLooper());

    // device id
    private String  deviceId;
    private String  securityCode;
    private String  type;

    // config info
    private boolean isWifiConfig;
    // ap config
    private String  ssidText;
    private String  bssidText;
    private String  passwordText;

    // config time
    private static final int CONFIG_SEARCH_DEVICE_TIME = 120 * 1000;
    /**
     * The same 120 s is posted as the local timeout and also passed to the SDK as its own
     * configuration limit.
     */
    private static final int CONFIG_WIFI_TIMEOUT_TIME = 120 * 1000;


    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView
                .title(getString(R.string.connect_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });
    }


    /**
     * 使标题栏的paddingTop无效化,标题栏上移到状态栏
     */
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // 获取传递过来的设备信息
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            securityCode = bundle.getString("securityCode");
            // The Wi-Fi values default to an empty string when missing, so startConfig always gets
            // a non-null SSID. deviceId has no such default.
            ssidText = bundle.getString("ssid", "");
            bssidText = bundle.getString("bssid", "");
            passwordText = bundle.getString("password", "");
        }

        startConfig();
    }


    /**
     * Receives the SDK's configuration messages and acts only on what == Integer.MAX_VALUE, which
     * marks success. The retry count is reset, so each success message starts a full polling
     * cycle.
     */
    private final Handler softAPConfigHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after onDestroy are ignored, so they cannot start polling on a
            // page that is gone.
            if (isDestroyed) return;
            // 软AP配网成功的消息
            if (msg.what == Integer.MAX_VALUE) {
                ToastUtil.showToast("软AP配网成功，开始检查设备状态");
                checkOnlineRetryCount = 20;
                checkOnline();
            }
        }
    };


    /**
     * Fires 120 s after configuration starts unless checkOnline removes it. Polling does not
     * cancel it, so this deadline also limits the polling phase.
     */
    private Runnable configTimeoutTask = new Runnable() {
        @Override
        public void run() {
            toFailedFragment();
        }
    };


    private void startConfig() {
        // Double quotes are stripped from the SSID, so an SSID given with surrounding quotes such
        // as "Home" becomes Home. The id is upper-cased before it goes to the SDK.
        String ssid = ssidText.replaceAll("\"", "");
        String pwd = passwordText;
        String id = deviceId.toUpperCase();
        // Only a missing security code falls back to "admin"; the SDK command and the later
        // Lorreno bind both use the same value.
        if (securityCode == null || securityCode.length() == 0) {
            securityCode = "admin";
        }
        String cmd = securityCode;

        // The timeout is posted before the SDK call, so it also covers an SDK that never reports
        // success.
        handler.postDelayed(configTimeoutTask, CONFIG_WIFI_TIMEOUT_TIME);
        LCOpenSDK_SoftAPConfig.startSoftAPConfig(ssid, pwd, id, cmd, true, softAPConfigHandler, CONFIG_WIFI_TIMEOUT_TIME);
    }


    /**
     * Number of polls left. Starting at 20 gives up to 21 queries, 3 s apart, or about 60 s of
     * waiting, which stays inside the 120 s overall timeout.
     */
    int checkOnlineRetryCount = 20;
    /**
     * 查询设备的在线状态
     */
    private void checkOnline() {
        LorrenoBusiness.getInstance().deviceOnline(deviceId, new LorrenoApiListener<DeviceOnlineBean>() {
            @Override
            public void onSuccess(DeviceOnlineBean bean) {
                if (isDestroyed) return;
                // onLine is compared with the string "1"; any other value, including null, counts
                // as offline and leads to another poll.
                if ("1".equals(bean.onLine)) {
                    // 在线
                    Logger2.info("LorrenoDevice " + deviceId + " Online");
                    // Removing the timeout here keeps it from firing a failure after success
                    // navigation has begun.
                    handler.removeCallbacks(configTimeoutTask);
                    // In Wi-Fi-only mode the device is already registered, so coming online is
                    // enough for success.
                    if (isWifiConfig){
                        toSuccessFragment();

                    } else {
                        bindLorrenoDevice();
                    }

                } else {
                    // 不在线
                    if (checkOnlineRetryCount > 0) {
                        checkOnlineRetryCount--;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkOnline();
                            }
                        }, 3000);

                    } else {
                        ToastUtil.showToast("搜索设备超时,设备未上线");
                        toFailedFragment();
                    }

                }
            }

            @Override
            public void onFail(String code, String message) {
                ToastUtil.showToast(message);
                toFailedFragment();
            }
        });
    }

    /**
     * 绑定乐橙设备，需要在用户帐号下绑定设备
     */
    private void bindLorrenoDevice() {
        // The order is fixed: bind on Lorreno, then add the policy, then bind on this platform.
        LorrenoBusiness.getInstance().bindDevice(deviceId, securityCode, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                addDeviceToPolicy();
            }

            @Override
            public void onFail(String code, String message) {
                ToastUtil.showToast(message);
                toFailedFragment();
            }
        });
    }

    private void addDeviceToPolicy() {
        LorrenoBusiness.getInstance().addPolicy(deviceId, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                bindDevice(deviceId);
            }

            @Override
            public void onFail(String code, String message) {
                ToastUtil.showToast(message);
                toFailedFragment();
            }
        });
    }

    /**
     * Retries left when the platform bind returns 50115. Starting at 8 gives up to 9 attempts, 5 s
     * apart, or about 40 s.
     */
    private int bindRetryCount = 8;
    private boolean isBinding = false;

    private void bindDevice(final String id) {
        // Guard against duplicate requests. It is cleared before a retry is scheduled, so the
        // delayed call gets past it.
        if (isBinding) return;
        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(id, type, new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                toSuccessFragment();
                isBinding = false;
                DeviceApiUnit.getInstance().refreshDeviceCacheNet( null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int rtn, String msg) {
                isBinding = false;
                if (rtn == 50115 && bindRetryCount > 0) {
                    bindRetryCount--;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindDevice(id);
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
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) fragment = new ElralioWifiAddResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    /**
     * Makes the failed page open only once, even when the timeout and a request failure both fire.
     */
    private boolean hasToFailedFragment = false;

    private void toFailedFragment() {
        if (hasToFailedFragment) return;
        hasToFailedFragment = true;

        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) fragment = new ElralioWifiAddResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }


    @Override
    public void onClickView(View v) {

    }

    /**
     * Set in onDestroy and checked by softAPConfigHandler and by checkOnline's success callback,
     * since those callbacks can arrive after the page is gone.
     */
    private boolean isDestroyed = false;

    @Override
    public void onDestroy() {
        isDestroyed = true;
        // Drops the pending timeout, poll and retry runnables, and softAPConfigHandler drops any
        // SDK messages still queued.
        handler.removeCallbacksAndMessages(null);
        softAPConfigHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 等待设备连接页面的布局
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }
}
