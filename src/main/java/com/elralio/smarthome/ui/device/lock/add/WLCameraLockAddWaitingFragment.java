/*
 * Sets up Wi-Fi on a camera lock in steps linked by events: it publishes a get-camera-id command,
 * waits for a CameraIdReportEvent for this deviceId, fetches a seed from the server with that
 * camera id, then publishes a Wi-Fi config command built from the seed and the network details,
 * and waits for a CameraRegisterEvent. One 30-second failure timer is restarted each time a device
 * command goes out and cleared when the matching event arrives. If the timer fires or the seed
 * step fails, the page moves to ElralioWifiAddResultFragment with isSuccess false. deviceId, type
 * and isWifiConfig come from the host intent, and ssid and password come from the fragment
 * arguments.
 */
package com.elralio.smarthome.ui.device.lock.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.LockApiUnit;
import com.elralio.smarthome.support.api.bean.lock.SeedBean;
import com.elralio.smarthome.support.event.lock.CameraIdReportEvent;
import com.elralio.smarthome.support.event.lock.CameraRegisterEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;
import com.elralio.smarthome.ui.device.lock.WLLockCmdHelper;
import net.zennora.WifiSecurityParser;
import com.talletro.routelibrary.common.RouteLibraryParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加猫眼等待界面
 */

public class WLCameraLockAddWaitingFragment extends BaseStackFragment {

    /**
     * Milliseconds: 30 × 1000 = 30000, the wait for each device reply.
     */
    private static long FAILED_TIMEOUT = 30 * 1000;

    private TitleView titleView;

    private String deviceId, type, cameraId;

    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isWifiConfig = false;
    /**
     * A single instance, so removeCallbacks can find and cancel the posted timer.
     */
    private Runnable failedTask = new Runnable() {
        @Override
        public void run() {
            toFailedFragment();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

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
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        getCameraId();
    }

    private void startFailedTask() {
        // Removing before posting restarts the 30 s window instead of leaving a second timer
        // queued.
        handler.removeCallbacks(failedTask);
        handler.postDelayed(failedTask, FAILED_TIMEOUT);
    }

    private void clearFailedTask() {
        handler.removeCallbacks(failedTask);
    }

    private void getCameraId() {
        //第一步：获取摄像头ID
        String getCameraIdCmd = WLLockCmdHelper.createGetCameraIdCmd(deviceId);
        PublishHelper.publishRequest(getCameraIdCmd);
        // Cleared by the CameraIdReportEvent handler once a non-empty camera id arrives.
        startFailedTask();
    }

    private void getSeed() {
        //第二步：从服务器获取seed
        String authId = AppPrefs.getInstance().getUserId();
        LockApiUnit.getInstance().getCameraLockSeed(authId, deviceId, cameraId, type, new CommonApiListener<SeedBean>() {
            @Override
            public void onSuccess(SeedBean seedBean) {
                // The timer is already cleared by this point, so this branch and onFail are the
                // only ways the seed step can end in failure.
                if (!TextUtils.isEmpty(seedBean.seed)) {
                    Logger2.info("获取seed成功");
                    configWifi(seedBean.seed);
                } else {
                    toFailedFragment();
                }
            }

            @Override
            public void onFail(int code, String message) {
                toFailedFragment();
            }
        });
    }

    /**
     * Set once and never reset, so configWifi publishes at most one config command per fragment,
     * even if repeated camera id reports start several seed fetches.
     */
    private volatile boolean isConnecting = false;

    private void configWifi(String seed) {
        if (isConnecting) {
            return;
        }
        isConnecting = true;
        //第三步：配网
        Bundle bundle = getArguments();
        String ssidName = null;
        String password = null;
        // With arguments, ssid and password come from them and may be null; without arguments,
        // built-in defaults are used.
        if (bundle != null) {
            ssidName = bundle.getString("ssid");
            password = bundle.getString("password");
        } else {//无参数时使用默认网络
            ssidName = "WOZAIIOT";
            password = "PLACEHOLDER_PASSWORD";
        }
        // A null or empty password selects "open", and anything else selects "psk2".
        String security = TextUtils.isEmpty(password) ? "open" : "psk2";
        String wifiKey = "16" + getWifiCodeCommon(seed, ssidName, security, password);
        // This timer restart covers the config step, and only a matching CameraRegisterEvent
        // clears it.
        startFailedTask();
        String cmd = WLLockCmdHelper.createConfigWifiCmd(deviceId, wifiKey);
        PublishHelper.publishRequest(cmd);
    }

    /**
     * Builds newline-separated lines: the parsed security code, the SSID and the encoded password
     * when the code is not 4 and a password exists; otherwise only the code and the SSID. The
     * encoded seed is added on a last line when it is non-empty.
     */
    private String getWifiCodeCommon(String seed, String originSSid, String originSecurity, String pwd) {
        StringBuilder sb = new StringBuilder();
        int type = WifiSecurityParser.parseSecurity(originSecurity);
        if (type != 4 && !TextUtils.isEmpty(pwd)) {
            sb.append(WifiSecurityParser.parseSecurity(originSecurity)).append("\n");
            sb.append(originSSid).append("\n");
            sb.append(RouteLibraryParams.EncodeMappingString(pwd));
        } else {
            sb.append(type).append("\n");
            sb.append(originSSid);
        }

        if (!TextUtils.isEmpty(seed)) {
            sb.append("\n").append(RouteLibraryParams.EncodeMappingString(seed));
        }

        return sb.toString();
    }


    @Override
    public void onDestroy() {
        // Cancels the timer so it cannot navigate after the fragment is destroyed.
        clearFailedTask();
        super.onDestroy();
    }

    @Override
    public void onClickView(View v) {

    }

    private void toSuccessFragment() {
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    private void toFailedFragment() {
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CameraIdReportEvent event) {
        //门锁上报的摄像头ID
        if (TextUtils.equals(deviceId, event.thingId)) {
            this.cameraId = event.cameraId;
            if (!TextUtils.isEmpty(cameraId)) {
                Logger2.info("获取摄像头ID成功：" + cameraId);
                clearFailedTask();
                getSeed();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CameraRegisterEvent event) {
        // Only registration events for this lock's thingId end the flow with success.
        if (TextUtils.equals(deviceId, event.thingId)) {
            //收到配网成功通知
            clearFailedTask();
            toSuccessFragment();
        }
    }
}
