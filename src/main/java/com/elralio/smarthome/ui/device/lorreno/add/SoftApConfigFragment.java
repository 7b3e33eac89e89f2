/*
 * Runs soft-AP network setup for a device and follows it to a result page. initData reads the
 * arguments and starts the SDK setup along with a 120-second failure timeout. When softApHandler
 * receives the success code, the fragment polls the device's online state every three seconds.
 * Once the device is online, Wi-Fi reconfiguration ends in success. Otherwise the chain runs
 * bindDevice2, addPolicy2 and bindToServer, and BindRetryCallback finishes it. The destroyed flag,
 * checked at each step, stops late callbacks after onDestroy.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.DeviceOnlineBean;
import com.lorreno.opensdk.softap.LCOpenSDK_SoftAPConfig;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.xinqihome.smarthome.R;

public class SoftApConfigFragment extends BaseStackFragment {
    private TitleView titleView;
    /**
     * Main-looper handler that carries the timeout, the polling steps and BindRetryCallback's
     * retries. onDestroy clears it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Decremented by BindRetryCallback on each 50115 retry and never reset, so one fragment
     * instance allows at most 8 retries.
     */
    int retryCount = 8;
    private String deviceId;
    private String bssid;
    private String ssid;
    private String password;
    private String securityCode;
    private String deviceType;
    private boolean wifiConfig;

    @SuppressLint("HandlerLeak")
    private final Handler softApHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            if (code == Integer.MAX_VALUE) {
                ToastUtil.showToast("软AP配网成功，开始检查设备状态");
                // Resets the polling budget. The first check plus up to 20 delayed ones at 3
                // seconds each span about 60 seconds.
                onlineCheckCount = 20;
                checkDeviceOnline();
            }
        }
    };
    /**
     * Posted when setup starts and removed once the device is seen online. If it fires first, it
     * opens the failure page.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showFailResult();
        }
    };
    int onlineCheckCount = 20;
    /**
     * Set by bindToServer and cleared by BindRetryCallback, so only one server bind runs at a
     * time.
     */
    boolean binding = false;

    private void checkDeviceOnline() {
        if (destroyed) {
            return;
        }
        LorrenoBusiness.getInstance().deviceOnline(deviceId, new LorrenoApiListener<DeviceOnlineBean>() {
            @Override
            public void onSuccess(DeviceOnlineBean response) {
                // 判断下返回值
                if ("1".equals(response.onLine)) {
                    Logger2.info("LorrenoDevice " + deviceId + " Online");
                    // Removing the timeout here stops it from showing failure while the binding
                    // steps are still running.
                    handler.removeCallbacks(timeoutRunnable);
                    if (wifiConfig) {
                        showSuccessResult();
                    } else {
                        bindDevice2();
                    }
                } else {
                    // Example: after 20 offline answers onlineCheckCount reaches 0, and the 21st
                    // offline answer shows the timeout toast and the failure page.
                    if (onlineCheckCount > 0) {
                        onlineCheckCount--;
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                checkDeviceOnline();
                            }
                        };
                        // 循环查询,3秒一次
                        handler.postDelayed(runnable, 1000 * 3L);
                    } else {
                        ToastUtil.showToast("搜索设备超时,设备未上线");
                        showFailResult();
                    }
                }
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                ToastUtil.showToast(errorMessage);
                showFailResult();
            }
        });
    }

    private void bindDevice2() {
        if (destroyed) {
            return;
        }
        // securityCode may be the "admin" fallback set in startSoftApConfig.
        LorrenoBusiness.getInstance().bindDevice(deviceId, securityCode, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                addPolicy2();
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                ToastUtil.showToast(errorMessage);
                showFailResult();
            }
        });
    }

    private void addPolicy2() {
        if (destroyed) {
            return;
        }
        LorrenoBusiness.getInstance().addPolicy(deviceId, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                bindToServer(deviceId);
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                ToastUtil.showToast(errorMessage);
                showFailResult();
            }
        });
    }

    /**
     * Package-private so that RetryRunnable can call it again. Any call made while a bind is in
     * flight is ignored.
     */
    final void bindToServer(String deviceId) {
        if (binding || destroyed) {
            return;
        }
        binding = true;
        DeviceRepository.getInstance().addDevice(deviceId, deviceType, new BindRetryCallback(this, deviceId));
    }

    private void startSoftApConfig() {
        // Removes every double quote from the SSID before it goes to the SDK.
        String unquotedSsid = ssid.replaceAll("\"", "");
        // Only the SDK call gets the upper-cased id. The cloud calls use deviceId as received.
        String upperDeviceId = deviceId.toUpperCase();
        // Only a missing security code, as in Wi-Fi reconfiguration, falls back to "admin"; the
        // later cloud bind uses the same value.
        if (securityCode == null || securityCode.length() == 0) {
            securityCode = "admin";
        }
        // This timeout matches the 120000 ms passed to the SDK, so the failure page appears if no
        // success code arrives in time.
        handler.postDelayed(timeoutRunnable, 120000L);
        LCOpenSDK_SoftAPConfig.startSoftAPConfig(unquotedSsid, password, upperDeviceId, securityCode, true, softApHandler, 120000);
    }

    /**
     * resultShown lets the failure page open only once when the timeout, a poll error and a bind
     * error overlap. showSuccessResult neither checks nor sets it.
     */
    private boolean resultShown = false;
    private boolean destroyed = false;

    final void showFailResult() {
        if (resultShown || destroyed) {
            return;
        }
        resultShown = true;
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle arg = new Bundle();
        arg.putBoolean("isSuccess", false);
        fragment.setArguments(arg);
        // startWithPop replaces this fragment with the result page.
        startWithPop(fragment);
    }

    final void showSuccessResult() {
        if (destroyed) {
            return;
        }
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle arg = new Bundle();
        arg.putBoolean("isSuccess", true);
        fragment.setArguments(arg);
        startWithPop(fragment);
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
    public void initData(Bundle savedInstanceState) {
        wifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        deviceType = fragmentManager.getIntent().getStringExtra("type");
        Bundle arg = getArguments();
        // Missing ssid, bssid and password default to empty strings.
        if (arg != null) {
            deviceId = arg.getString("deviceId");
            securityCode = arg.getString("securityCode");
            ssid = arg.getString("ssid", "");
            bssid = arg.getString("bssid", "");
            password = arg.getString("password", "");
        }
        startSoftApConfig();
    }

    @Override
    public void onDestroy() {
        // Drops the pending timeout, polls and retries. Setting destroyed afterwards makes SDK and
        // network callbacks that arrive later return early.
        handler.removeCallbacksAndMessages(null);
        softApHandler.removeCallbacksAndMessages(null);
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.connect_device)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFragment();
            }
        });
    }

    @Override
    public void onClickView(View v) {
    }
}
