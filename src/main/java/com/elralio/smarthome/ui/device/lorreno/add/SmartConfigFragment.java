/*
 * Takes one Lorreno camera from an unknown state to registered in the app. It chains SDK callbacks
 * so each step starts only from the previous step's success. After init and the sub-account check,
 * checkBindStatus chooses the route. An unbound device is either polled until it comes online
 * (wired) or first sent Wi-Fi credentials; a device already bound to this account jumps to
 * registerDevice; DV1003 jumps to applyPolicy. handler, retryCount, configStarted and onlineChecks
 * are package-visible so ConfigCallback can reset the registration guard and schedule retries.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.DeviceAddInfoBean;
import com.lorreno.api.entity.DeviceOnlineBean;
import com.lorreno.api.entity.SubAccountBean;
import com.lorreno.common.configwifi.LCSmartConfig;
import com.lorreno.opensdk.configwifi.LCOpenSDK_ConfigWifi;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

/**
 * Runs the add-device flow for a Lorreno camera: SDK init, sub-account lookup or creation,
 * bind-status check, optional Wi-Fi pairing, online polling, cloud bind, policy, then registration
 * in the app. Every callback ends in the next step or in a single result screen.
 */
public class SmartConfigFragment extends BaseStackFragment {
    private TitleView titleView;

    private String deviceId, securityCode, type, ssid, bssid, password;
    private boolean wire;
    private boolean wifiConfig;

    /**
     * Main-thread handler carrying the 120 s pairing timeout, the 3 s poll reposts and
     * ConfigCallback's 5 s retries; onDestroy clears all of them at once.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registration retries left for error 50115, decremented by ConfigCallback: at most 8 retries
     * spaced 5 s apart, about 40 s, before the failure screen.
     */
    int retryCount = 8;
    /**
     * Armed by startWifiConfig for 120 s. If the device has not reported online by then, it stops
     * the pairing broadcast and shows failure. The online branch of pollOnline and stopWifiConfig
     * both remove it.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stopWifiConfig();
            showFailure();
        }
    };
    /**
     * Offline answers left before giving up. Each consumes one and reposts the query 3 s later,
     * and it is reset to 20 before each polling run. That gives at most 21 queries and about 60 s
     * of waiting, plus request time.
     */
    int onlineChecks = 20;
    /**
     * True while an app registration request is outstanding. registerDevice sets it;
     * ConfigCallback clears it on both success and failure.
     */
    boolean configStarted = false;
    /**
     * Set by the first showFailure call, so later failing callbacks (timeout, poll, SDK errors) do
     * not open the result screen again; showSuccess neither reads nor sets it.
     */
    private boolean resultShown = false;
    /**
     * Set in onDestroy so that an online answer arriving after teardown neither starts binding nor
     * posts another poll.
     */
    private boolean destroyed = false;

    /**
     * Reached after a successful cloud bind or directly from DV1003 in checkBindStatus; success
     * moves on to registration in the app.
     */
    private void applyPolicy() {
        LorrenoBusiness.getInstance().addPolicy(deviceId, new LorrenoApiListener<Object>() {
            @Override
            public void onFail(String errorId, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                showFailure();
            }

            @Override
            public void onSuccess(Object data) {
                registerDevice(deviceId);
            }
        });
    }

    /**
     * Called only after SUB1008 in checkAccount; on success it resumes at checkBindStatus as if
     * the sub-account had been found.
     */
    private void createSubAccount2() {
        String account = AppPrefs.getInstance().getCurrentAccountId();
        LorrenoBusiness.getInstance().createSubAccount(account, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean data) {
                checkBindStatus();
            }

            @Override
            public void onFail(String errorId, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                showFailure();
            }
        });
    }

    /**
     * The configStarted guard stops overlapping registration requests when more than one path
     * reaches here. A 50115 retry passes the guard because ConfigCallback clears the flag before
     * scheduling it. type comes from the intent and securityCode from the arguments.
     */
    final void registerDevice(String deviceId) {
        if (configStarted)
            return;
        configStarted = true;

        DeviceRepository.getInstance().addDeviceWithPassword(deviceId, type, securityCode, null, new ConfigCallback(this, deviceId));
    }

    private void pollOnline() {
        LorrenoBusiness.getInstance().deviceOnline(deviceId, new LorrenoApiListener<DeviceOnlineBean>() {
            @Override
            public void onSuccess(DeviceOnlineBean data) {
                if (destroyed)
                    return;
                // Compared as a string: only "1" counts as online, and any other value, including
                // null, is treated as still offline.
                if ("1".equals(data.onLine)) {
                    Logger2.info("LorrenoDevice " + deviceId + " Online");
                    // The timeout is removed before binding so that the 120 s pairing timeout
                    // cannot show failure while bind, policy and registration run.
                    handler.removeCallbacks(timeoutTask);
                    bindDevice3();
                } else {
                    if (onlineChecks > 0) {
                        onlineChecks--;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollOnline();
                            }
                        }, 3000);

                    } else {
                        ToastUtil.showToast("搜索设备超时,设备未上线");
                        showFailure();
                    }
                }
            }

            @Override
            public void onFail(String errorId, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                showFailure();
            }
        });
    }

    /**
     * Binds the device to the cloud account with the security code from the arguments; success
     * continues to applyPolicy.
     */
    private void bindDevice3() {
        LorrenoBusiness.getInstance().bindDevice(deviceId, securityCode, new LorrenoApiListener<Object>() {
            @Override
            public void onFail(String errorId, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                showFailure();
            }

            @Override
            public void onSuccess(Object data) {
                applyPolicy();
            }
        });
    }

    private void startWifiConfig() {
        // Removes every double quote, so a platform-style "\"Home\"" becomes Home. The device id
        // is upper-cased only for this SDK call, and the field itself is unchanged.
        String ssid = this.ssid.replaceAll("\"", "");
        String password = this.password;
        String deviceId = this.deviceId.toUpperCase();

        // 启动Wifi配对指令
        handler.postDelayed(timeoutTask, 120_000);
        LCOpenSDK_ConfigWifi.configWifiStart(deviceId, ssid, password, "WPA2", LCSmartConfig.ConfigType.LCConfigWifi_Type_ALL, true, 11_000, 1);

        // Reset so that a count left over from an earlier polling run cannot shorten this one.
        onlineChecks = 20;
        pollOnline();
    }

    /**
     * Called only from timeoutTask; it removes the timeout itself as well as stopping the SDK
     * broadcast.
     */
    private void stopWifiConfig() {
        handler.removeCallbacks(timeoutTask);
        LCOpenSDK_ConfigWifi.configWifiStop();
    }


    final void showFailure() {
        // Only the first failure navigates; later calls return immediately.
        if (resultShown)
            return;
        resultShown = true;
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", false);
        fragment.setArguments(args);
        startWithPop(fragment);
    }


    final void showSuccess() {
        // Called from ConfigCallback once the app registration succeeds; it reuses any existing
        // AddResultFragment like showFailure.
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", true);
        fragment.setArguments(args);
        startWithPop(fragment);
    }

    private void checkAccount() {
        String account = AppPrefs.getInstance().getCurrentAccountId();
        // Looks up the sub-account by the current account id from AppPrefs; SUB1008 leads to
        // createSubAccount2, and any other error ends the flow.
        LorrenoBusiness.getInstance().getOpenIdByAccount(account, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean data) {
                checkBindStatus();
            }

            @Override
            public void onFail(String errorId, String errorMsg) {

                // 子用户不存在,创建
                if ("SUB1008".equals(errorId)) {
                    createSubAccount2();
                } else {
                    ToastUtil.showToast(errorMsg);
                    showFailure();
                }
            }
        });
    }

    public void checkBindStatus() {
        // Only the device id is sent; the three remaining arguments are passed as null.
        LorrenoBusiness.getInstance().unBindDeviceInfo(deviceId, null, null, null, new LorrenoApiListener<DeviceAddInfoBean>() {
            @Override
            public void onSuccess(DeviceAddInfoBean data) {
                // bindStatus is compared with enum names. unbind continues pairing; bindByMe skips
                // straight to app registration. Any other value, including null, is treated as
                // bound by another account and fails.
                if (DeviceAddInfoBean.BindStatus.unbind.name().equals(data.bindStatus)) {
                    if (wire) {
                        onlineChecks = 20;
                        pollOnline();
                    } else {
                        startWifiConfig();
                    }
                } else if (DeviceAddInfoBean.BindStatus.bindByMe.name().equals(data.bindStatus)) {
                    ToastUtil.showToast("设备已经被自己绑定");
                    registerDevice(deviceId);
                } else {
                    ToastUtil.showToast("设备已经被别的账号绑定");
                    showFailure();
                }
            }

            @Override
            public void onFail(String errorId, String errorMsg) {
                // DV1003 skips the online check and cloud bind and continues at applyPolicy; any
                // other error code fails.
                if ("DV1003".equals(errorId)) {
                    applyPolicy();
                } else {
                    ToastUtil.showToast(errorMsg);
                    showFailure();
                }
            }
        });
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
        // Read from the host activity's intent. securityCode and deviceId stay null when their
        // arguments are absent, while the Wi-Fi fields default to empty strings and isWire to
        // false.
        wifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");

        Bundle args = getArguments();
        if (args != null) {
            deviceId = args.getString("deviceId");
            securityCode = args.getString("securityCode");
            ssid = args.getString("ssid", "");
            bssid = args.getString("bssid", "");
            password = args.getString("password", "");
            wire = args.getBoolean("isWire", false);
        }

        // Initializes the SDK before any account or device call; success starts the chain at
        // checkAccount.
        LorrenoBusiness.getInstance().init(MainApplication.getInstance(), new LorrenoBusiness.InitListener() {
            @Override
            public void onFailed(String errorMsg) {
                ToastUtil.showToast(errorMsg);
                showFailure();
            }

            @Override
            public void onSuccess() {
                checkAccount();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Set before clearing the handler, so that a poll answer already in flight sees it and
        // stops.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.connect_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });
    }

    @Override
    public void onClickView(View v) {

    }
}
