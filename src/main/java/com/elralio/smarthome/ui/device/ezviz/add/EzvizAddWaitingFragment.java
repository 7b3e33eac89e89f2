/*
 * Waiting page that finishes adding the camera. initData reads isWifiConfig and type from the host
 * intent and the device and Wi-Fi fields from the arguments, then userLogin starts either Wi-Fi
 * configuration or the QR-code path. bindDevice registers the device with the server using
 * securityCode as the verify code, retries a busy answer every five seconds, and replaces this
 * page with ElralioWifiAddResultFragment marked as success or failure. Retries run on a
 * main-thread handler that onDestroy clears. configTimeoutTask stops configuration and sends the
 * user to the failure result.
 */
package com.elralio.smarthome.ui.device.ezviz.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;

public class EzvizAddWaitingFragment extends BaseStackFragment {
    private TitleView titleView;

    private String deviceId;
    private String securityCode;
    private String type;
    private String ssidText;    //wifi 名称
    private String bssidText;   //wifi BSSID
    private String passwordText;    //wifi 密码
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retries left for error 50115. Starting at 8 allows nine bind attempts in total.
     */
    private int bindRetryCount = 8;
    private boolean hasBeanBoundBySelf = false;
    private boolean isWifiConfig;
    private String ezviz_type;
    private boolean isWire;  //是否是有线配网

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.connect_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Configuration is stopped before the page is popped, so it does not keep
                        // running behind the previous page.
                        stopConfig();
                        popFragment();
                    }
                });
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            securityCode = bundle.getString("securityCode");
            ezviz_type = bundle.getString("ezviz_type");
            // Missing keys give empty strings. If the whole bundle is null, these fields stay
            // null.
            ssidText = bundle.getString("ssid", "");
            bssidText = bundle.getString("bssid", "");
            passwordText = bundle.getString("password", "");
            isWire = bundle.getBoolean("isWire",false);
        }
        userLogin();
    }

    private void bindPhoneNumber() {
        String phoneNumber = AppPrefs.getInstance().getCurrentAccountId();
    }

    private void userLogin() {
        String userID = AppPrefs.getInstance().getCurrentAccountId();
        // The Wi-Fi flag from the host intent decides between network configuration and binding
        // from a scanned code.
        if (isWifiConfig) {
            startConfig();   //Wifi 配网
        } else {
            checkDeviceStatus();  //二维码绑定设备
        }

    }


    /**
     * Blocks a second bind request while one is in flight. Both callbacks reset it before a retry
     * is scheduled, so the delayed call is not ignored.
     */
    private boolean isBinding = false;

    private void bindDevice(final String deviceId) {
        if (isBinding) {
            return;
        }
        isBinding = true;
        JSONObject verify = new JSONObject();
        // The server receives {"verifyCode": securityCode}, which is null if the arguments carried
        // no code.
        verify.put("verifyCode", securityCode);
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, null, null, verify, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                // Navigate first, then refresh the device cache and the alarm records so other
                // screens pick up the new camera.
                toSuccessFragment();
                isBinding = false;
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int code, String error) {
                isBinding = false;
                // 50115 is the only retryable code. Trace: the first failure takes the count from
                // 8 to 7 and retries after 5000 ms. When a 50115 arrives with the count at 0,
                // about 40 seconds of retries have passed, and the error is toasted and the
                // failure page opens.
                if (code == 50115) {
                    if (bindRetryCount > 0) {
                        bindRetryCount--;
                        // Posted on the main-looper handler, so the retry runs on the UI thread
                        // and is dropped if onDestroy clears the handler first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bindDevice(deviceId);
                            }
                        }, 5000);
                    } else {
                        ToastUtil.showToast(error);
                        toFailedFragment();
                    }
                } else {
                    ToastUtil.showToast(error);
                    toFailedFragment();
                }
            }
        });
    }

    private void toSuccessFragment() {
        ElralioWifiAddResultFragment resultFragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (resultFragment == null) {
            resultFragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        resultFragment.setArguments(bundle);
        // Opens the result page and pops this one, so Back does not return to the waiting screen.
        startWithPop(resultFragment);
    }

    /**
     * Lets the failure page open only once, even if the timeout and a bind failure both reach
     * toFailedFragment.
     */
    private boolean hasToFailedFragment = false;

    private void toFailedFragment() {
        if (hasToFailedFragment) {
            return;
        }
        hasToFailedFragment = true;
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
    public void onDestroy() {
        // Removes pending bind retries and any posted timeout, so none of them runs after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClickView(View v) {

    }

    private volatile boolean hasWifiConfigSuccess = false;

    /**
     * Stops configuration and shows failure. The once-only guard in toFailedFragment makes a late
     * run harmless if the failure page is already showing.
     */
    private Runnable configTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopConfig();
            toFailedFragment();
        }
    };

    //开始配网
    private void startConfig() {
    }


    //停止配网
    private void stopConfig() {
    }

    private void bindEzvizDevice() {

    }

    //二维码扫描绑定设备
    public void checkDeviceStatus(){

    }
}
