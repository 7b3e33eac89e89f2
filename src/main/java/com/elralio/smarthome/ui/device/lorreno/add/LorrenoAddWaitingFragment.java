/*
 * Runs the add sequence for one Lorreno device as a chain of asynchronous callbacks: each success
 * calls the next step, and most failures call toFailedFragment. Device id, security code and Wi-Fi
 * credentials come from the fragment arguments, while the device type and isWifiConfig come from
 * the host activity's intent. One main-thread Handler carries the Wi-Fi config timeout, the online
 * polls every 3 seconds and the server bind retries every 5 seconds, and onDestroy clears them
 * all. checkOnlineRetryCount and bindRetryCount bound polling and retrying, while isBinding and
 * hasToFailedFragment keep the server bind and the failure page from starting twice.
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
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;

/**
 * Drives adding one Lorreno device: SDK init, account login or sub-account creation, bind-status
 * check, Wi-Fi config or online polling, Lorreno binding and policy, then binding on our own
 * server. Each step ends either in the next step or in one of the two result pages.
 */
public class LorrenoAddWaitingFragment extends BaseStackFragment {
    /**
     * 2 * 60 * 1000 = 120000 ms, so configTimeoutTask ends a Wi-Fi config run after two minutes
     * unless stopConfig has removed it first.
     */
    private static final int CONFIG_WIFI_TIMEOUT_TIME = 2 * 60 * 1000;
    private static final int CONFIG_SEARCH_DEVICE_TIME = 2 * 60 * 1000;
    private TitleView titleView;

    /**
     * Bound to the main looper so that callbacks, polls and retries all touch the fragment's
     * fields on one thread, and a single removeCallbacksAndMessages in onDestroy can cancel all of
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only ever decremented, on error code 50115, so the retries are shared across the whole bind
     * attempt and are not per request.
     */
    private int bindRetryCount = 8;//添加失败时,重试添加8次，每次间隔5秒

    /**
     * Posted by startConfig and removed by stopConfig, so it fires only if the device never
     * reports online within the timeout.
     */
    private Runnable configTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopConfig();
            //配网失败显示连接结果
            toFailedFragment();
        }
    };

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.connect_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving this page triggers onDestroy, which stops any running config and
                        // clears pending polls.
                        popFragment();
                    }
                });
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    private String securityCode;
    private String ssidText;
    private String bssidText;
    private String passwordText;
    private boolean isWire;
    private String deviceId;
    private String type;
    private boolean isWifiConfig = false;

    @Override
    public void initData(Bundle savedInstanceState) {
        // isWifiConfig and type are read from the host activity's intent, unlike the per-device
        // values below, which come from this fragment's arguments.
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");
        Bundle arguments = getArguments();
        if (arguments != null) {
            deviceId = arguments.getString("deviceId");
            securityCode = arguments.getString("securityCode");
            // These default to empty strings, so startConfig's replaceAll on ssidText does not
            // meet null when the key is missing.
            ssidText = arguments.getString("ssid", "");
            bssidText = arguments.getString("bssid", "");
            passwordText = arguments.getString("password", "");
            // When true, the flow skips Wi-Fi config and only polls the online status.
            isWire = arguments.getBoolean("isWire", false);
        }
        // Every later step needs the Lorreno SDK to be initialised, so login runs only from its
        // success callback.
        LorrenoBusiness.getInstance().init(MainApplication.getInstance(), new LorrenoBusiness.InitListener() {
            @Override
            public void onSuccess() {
                userLogin();
            }

            @Override
            public void onFailed(String errorMsg) {
                ToastUtil.showToast(errorMsg);
                toFailedFragment();
            }
        });
    }

    /**
     * 创建乐橙子账户
     */
    private void bindPhoneNumber() {
        // The current app account id is used as the key for the new sub-account, so the account it
        // creates matches the one userLogin looked up.
        String phoneNumber = AppPrefs.getInstance().getCurrentAccountId();
        LorrenoBusiness.getInstance().createSubAccount(phoneNumber, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean subAccountBean) {
                checkUnbindDeviceInfo();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                toFailedFragment();
            }
        });
    }

    /**
     * 登录乐橙用户账户
     */
    private void userLogin() {
        String accountId = AppPrefs.getInstance().getCurrentAccountId();
        // On success, the flow goes straight to the bind-status check; the returned bean is not
        // used.
        LorrenoBusiness.getInstance().getOpenIdByAccount(accountId, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean subAccountBean) {
                checkUnbindDeviceInfo();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // Only error code SUB1008 leads to creating a sub-account, which then rejoins the
                // flow at checkUnbindDeviceInfo; any other code ends the flow.
                if ("SUB1008".equals(errorCode)) {
                    bindPhoneNumber();
                } else {
                    ToastUtil.showToast(errorMsg);
                    toFailedFragment();
                }
            }
        });
    }

    /**
     * 乐橙查询设备是否可以绑定的信息
     * 设备是否被绑定，绑定者是否是当前登录的账号
     */
    public void checkUnbindDeviceInfo() {
        // Only the device id is passed; the three other arguments are null.
        LorrenoBusiness.getInstance().unBindDeviceInfo(deviceId, null, null, null, new LorrenoApiListener<DeviceAddInfoBean>() {
            @Override
            public void onSuccess(DeviceAddInfoBean deviceAddInfoBean) {
                // The branch depends on bindStatus: unbind starts pairing, bindByMe goes straight
                // to the server bind, and any other value fails.
                if (DeviceAddInfoBean.BindStatus.unbind.name().equals(deviceAddInfoBean.bindStatus)) {
                    if (isWire) {
                        //有线设备直接检测在线状态
                        checkOnlineRetryCount = 20;
                        checkOnline();
                    } else {
                        startConfig();
                    }
                } else if (DeviceAddInfoBean.BindStatus.bindByMe.name().equals(deviceAddInfoBean.bindStatus)) {
                    ToastUtil.showToast("设备已经被自己绑定");
                    // A device already bound by this account skips Wi-Fi config, Lorreno binding
                    // and the policy step.
                    bindDevice(deviceId);
                } else {
                    ToastUtil.showToast("设备已经被别的账号绑定");
                    toFailedFragment();
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // On DV1003 the flow goes straight to the policy step and skips config and
                // Lorreno binding.
                if ("DV1003".equals(errorCode)) {
                    addDeviceToPolicy();
                } else {
                    ToastUtil.showToast(errorMsg);
                    toFailedFragment();
                }
            }
        });
    }

    private void addDeviceToPolicy(){
        LorrenoBusiness.getInstance().addPolicy(deviceId, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                bindDevice(deviceId);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                toFailedFragment();
            }
        });
    }

    private void startConfig() {
        // Strips double quotes, so an SSID stored as "\"Home\"" is sent as Home.
        String ssid = ssidText.replaceAll("\"", "");
        String password = passwordText;
        // The device id is upper-cased only for the config call; checkOnline and both bind calls
        // use it unchanged.
        String targetDeviceId = deviceId.toUpperCase();
        // The timeout is posted before config starts, so a device that never comes online still
        // reaches the failure page.
        handler.postDelayed(configTimeoutTask, CONFIG_WIFI_TIMEOUT_TIME);
        // The SDK is given the cleaned SSID, the password, WPA2 security and all config types; the
        // numeric arguments are passed as they are.
        LCOpenSDK_ConfigWifi.configWifiStart(targetDeviceId,
                ssid,
                password,
                "WPA2",
                LCSmartConfig.ConfigType.LCConfigWifi_Type_ALL,
                true,
                11000,
                1);
        //检查设备在线信息
        checkOnlineRetryCount = 20;
        checkOnline();
    }

    private void stopConfig() {
        handler.removeCallbacks(configTimeoutTask);
        LCOpenSDK_ConfigWifi.configWifiStop();
    }

    /**
     * A single counter shared by both entry points into checkOnline, each of which resets it to
     * 20.
     */
    int checkOnlineRetryCount = 20;

    /**
     * Set in onDestroy so that a poll response arriving after teardown neither reposts nor
     * navigates.
     */
    private boolean isDestroyed = false;

    /**
     * 检测乐橙设备的在线信息
     */
    private void checkOnline() {
        LorrenoBusiness.getInstance().deviceOnline(deviceId, new LorrenoApiListener<DeviceOnlineBean>() {
            @Override
            public void onSuccess(DeviceOnlineBean deviceOnlineBean) {
                if (isDestroyed) return;
                // Only the string "1" counts as online; any other value, including null, counts as
                // still offline.
                if ("1".equals(deviceOnlineBean.onLine)) {
                    Logger2.info("LorrenoDevice " + deviceId + " Online");
                    //已经配网成功
                    stopConfig();
                    bindLorrenoDevice();
                } else if (checkOnlineRetryCount > 0) {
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

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // A failed status query ends the flow at once, with no retry.
                ToastUtil.showToast(errorMsg);
                toFailedFragment();
            }
        });
    }

    /**
     * 乐橙绑定设备的方法
     */
    private void bindLorrenoDevice() {
        // Binding uses the security code from the arguments, and success leads on to the policy
        // and then the server bind.
        LorrenoBusiness.getInstance().bindDevice(deviceId, securityCode, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                // After Lorreno binding, the device is added to the policy, and that in turn
                // triggers the server bind.
                addDeviceToPolicy();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                toFailedFragment();
            }
        });
    }

    /**
     * Guards bindDevice against overlapping server requests, since it can be reached from both the
     * bindByMe branch and the policy step.
     */
    private boolean isBinding = false;

    /**
     * 请求服务器绑定该设备
     */
    private void bindDevice(final String deviceId) {
        // While a request is in flight, a second call returns at once and schedules nothing.
        if (isBinding) return;
        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, securityCode, null, new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                // The result page is opened first, and the device list and alarm record caches are
                // refreshed afterwards without waiting.
                toSuccessFragment();
                isBinding = false;
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);//刷新设备缓存列表
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);//刷新报警记录缓存
            }

            @Override
            public void onFail(int code, String msg) {
                // Cleared before a retry is scheduled, so the delayed bindDevice call is not
                // blocked by its own guard.
                isBinding = false;
                // Worked case: with 8 retries, code 50115 can lead to up to 9 requests and 40 s of
                // added delay; any other code, or a count of 0, fails at once.
                if (code == 50115 && bindRetryCount > 0) {
                    //绑定设备失败,稍后再试,这种情况尝试5秒后重试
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
        // An existing result fragment in the stack is reused, and its arguments are replaced so
        // that only isSuccess is set.
        ElralioWifiAddResultFragment resultFragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (resultFragment == null) {
            resultFragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        resultFragment.setArguments(bundle);
        // startWithPop is used for both outcomes, success and failure.
        startWithPop(resultFragment);
    }

    private boolean hasToFailedFragment = false;//去重，防止多次回调onFailed接口而跳转多个失败页面

    private void toFailedFragment() {
        if (hasToFailedFragment) return;
        hasToFailedFragment = true;
        // Shows the same result fragment as the success path, with isSuccess false.
        ElralioWifiAddResultFragment resultFragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (resultFragment == null) {
            resultFragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        resultFragment.setArguments(bundle);
        startWithPop(resultFragment);
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onDestroy() {
        // Stops Wi-Fi config and clears the timeout and every pending poll or retry so none of
        // them runs after the fragment is destroyed.
        isDestroyed = true;
        // stopConfig also calls configWifiStop on the SDK even when no config was started, for
        // example on the wired path.
        stopConfig();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public int getLayoutId() {
        // The layout is shared with the lock add flow.
        return R.layout.fragment_wozailock_add_waiting;
    }
}
