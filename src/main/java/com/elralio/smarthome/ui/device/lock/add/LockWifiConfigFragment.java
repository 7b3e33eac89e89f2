/*
 * Configures Wi-Fi on a lock's camera in three steps, driven by MQTT commands, event bus events
 * and one LockApi call. It first asks the device for its camera id, then fetches a seed for that
 * camera, then sends an encoded network configuration. A CameraRegisterEvent for the same device
 * ends the flow on the success page. A seed failure, an empty seed or an elapsed 30-second timeout
 * ends it on the failure page. The device id and lock type come from the host activity's intent.
 */
package com.elralio.smarthome.ui.device.lock.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.elralio.smarthome.api.LockApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.lock.SeedBean;
import com.elralio.smarthome.support.event.lock.CameraIdReportEvent;
import com.elralio.smarthome.support.event.lock.CameraRegisterEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.elralio.smarthome.ui.device.lock.DeviceCommands;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.xinqihome.smarthome.R;

import net.zennora.WifiSecurityParser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * wifi配置
 */
public class LockWifiConfigFragment extends BaseStackFragment {

    private TitleView titleView;

    /**
     * All timeout work runs on the main looper, and startTimeout and cancelTimeout keep at most
     * one timeoutTask pending.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the 30-second limit is shared by every instance of this fragment.
     */
    private static long timeoutMillis = 30 * 1000L;     // 超时时间
    private boolean isWifiConfig = false;   // 是否是wifi配置
    private String deviceId;

    /**
     * Set once in sendWifiConfig and not cleared here, so each fragment instance sends at most one
     * Wi-Fi configuration even if a seed arrives twice.
     */
    private volatile boolean sending = false;

    private String cameraId;
    private String lockType;

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            showWifiFailure();
        }
    };

    private void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    private void sendWifiConfig(String seed) {
        if (sending) {
            return;
        }
        sending = true;

        String type = "16";
        String ssid;
        String password;

        // Without arguments the built-in network name and password literals are used instead.
        Bundle arguments = getArguments();
        if (arguments != null) {
            ssid = arguments.getString("ssid");
            password = arguments.getString("password");
        } else {
            ssid = "HOMEIOT";
            password = "YOUR_WIFI_PASSWORD";
        }
        // An empty or null password selects "open" and any other selects "psk2"; buildWifiConfig
        // turns this into a numeric security code.
        String encrytion = TextUtils.isEmpty(password) ? "open" : "psk2";

        String wifiConfig = buildWifiConfig(seed, ssid, encrytion, password);

        wifiConfig = type + wifiConfig;

        // The timeout is armed before sending, so a device that never reports registration ends on
        // the failure page after 30 seconds.
        startTimeout();
        MqttRequests.sendRequest(DeviceCommands.buildWifiRegistCommand(deviceId, wifiConfig));
    }

    private void requestCameraId() {
        MqttRequests.sendRequest(DeviceCommands.buildCameraIdCommand(deviceId));

        // A matching CameraIdReportEvent with a non-empty camera id cancels this timeout.
        startTimeout();
    }

    // 获取到摄像头id之后去请求seed
    private void requestSeed() {
        // No timeout is running during this request; its callbacks alone decide whether the flow
        // goes on.
        LockApi.getInstance().getCameraSeed(AppPrefs.getInstance().getUserId(), deviceId, cameraId, lockType, new ResultCallback<SeedBean>() {
            @Override
            public void onFailure(int code, String msg) {
                // 获取seed失败
                showWifiFailure();
            }

            @Override
            public void onSuccess(SeedBean seedBean) {
                // 获取seed成功，开始wifi配置
                if (!TextUtils.isEmpty(seedBean.seed)) {
                    Logger2.info("获取seed成功");
                    sendWifiConfig(seedBean.seed);
                } else {
                    // 获取seed失败
                    showWifiFailure();
                }
            }
        });
    }

    //摄像头入网格式 配置wifi的时候需要的
    private String buildWifiConfig(String seed,String ssid, String cryptedType, String password) {
        // The result is the security code, then the network name, then the encoded password, then
        // the encoded seed, joined by newlines. With code C, name Home, password pw and seed s the
        // lines are C, Home, E(pw), E(s). With an empty password, or when the code is 4, the
        // password line is left out, giving C, Home, E(s).
        StringBuilder builder = new StringBuilder();
        int securityCode = WifiSecurityParser.parseSecurity(cryptedType);
        if (securityCode == 4 || TextUtils.isEmpty(password)) {
            builder.append(securityCode).append("\n");
        } else {
            builder.append(WifiSecurityParser.parseSecurity(cryptedType)).append("\n");
            builder.append(ssid).append("\n");
            // 加密后的密码跟在ssid之后
            ssid = RouteLibraryParams.EncodeMappingString(password);
        }

        builder.append(ssid);
        if (!TextUtils.isEmpty(seed)) {
            builder.append("\n").append(RouteLibraryParams.EncodeMappingString(seed));
        }
        return builder.toString();
    }

    private void startTimeout() {
        // Removing first means each call restarts the full 30 seconds instead of leaving a second
        // timeout pending.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, timeoutMillis);
    }

    private void showWifiFailure() {
        BaseStackActivity activity = (BaseStackActivity) fragmentManager;
        AddResultFragment resultFragment = activity.findFragment(AddResultFragment.class);
        if (resultFragment == null) {
            resultFragment = new AddResultFragment();
        }

        Bundle args = new Bundle();
        args.putBoolean("isSuccess", false);
        resultFragment.setArguments(args);

        startWithPop(resultFragment);
    }



    private void showWifiSuccess() {
        BaseStackActivity activity = (BaseStackActivity) fragmentManager;
        AddResultFragment resultFragment = activity.findFragment(AddResultFragment.class);

        if (resultFragment == null) {
            resultFragment = new AddResultFragment();
        }

        Bundle args = new Bundle();
        args.putBoolean("isSuccess", true);
        resultFragment.setArguments(args);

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
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        //先获取摄像头id
        requestCameraId();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.connect_device)).enableBack(this);
    }

    @Override
    public void onClickView(View v) {

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CameraIdReportEvent event) {
        // Reports for other devices are ignored. An empty camera id leaves the timeout running, so
        // the flow fails after 30 seconds unless a later report brings an id.
        if (!TextUtils.equals(deviceId, event.thingId)) {
            return;
        }
        cameraId = event.cameraId;
        if (!TextUtils.isEmpty(cameraId)) {
            //获取摄像头id成功，开始获取seed
            Logger2.info("获取摄像头ID成功："+cameraId);
            cancelTimeout();

            requestSeed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CameraRegisterEvent event) {
        // Accepted at any stage, so a registration report for this device ends the flow on the
        // success page even before the configuration is sent.
        if (!TextUtils.equals(deviceId, event.thingId)) {
            return;
        }
        //连接wifi成功
        cancelTimeout();
        showWifiSuccess();
    }


    @Override
    public void onDestroy() {
        // Stops a pending timeout from opening the failure page after the fragment is destroyed.
        cancelTimeout();
        super.onDestroy();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
