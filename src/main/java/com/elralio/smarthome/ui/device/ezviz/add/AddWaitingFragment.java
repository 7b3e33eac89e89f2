/*
 * Waiting screen for a device connection attempt. initData reads the add flow's extras and the
 * arguments carried from earlier steps: device id, security code, ssid, bssid, password and the
 * wired flag. It then starts either Wi-Fi or wired configuration, depending on the activity's
 * isWifiConfig extra. finishTask, posted on a main-thread Handler, ends the wait and opens the
 * failure result. onDestroy clears the handler's queue, so no posted task runs after the fragment
 * is gone, and the back button cancels waiting before popping this fragment.
 */
package com.elralio.smarthome.ui.device.ezviz.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.xinqihome.smarthome.R;

/**
 * EZVIZ配网等待页
 */
public class AddWaitingFragment extends BaseStackFragment {
    private TitleView titleView;

    /**
     * Bound to the main looper so posted tasks can touch views; onDestroy drops every callback and
     * message queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int progress = 8;
    private boolean started = false;
    /**
     * volatile makes a write from one thread visible to reads on any other thread.
     */
    private volatile boolean stopped = false;
    /**
     * When run, it stops the wait first and then shows the failure page; showConnectFailed guards
     * itself, so a second run does not push another result page.
     */
    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            cancelWaiting();
            showConnectFailed();
        }
    };
    private boolean cancelled = false;

    /**
     * Set once by showConnectFailed, so the result page is opened at most once for each fragment
     * instance.
     */
    private boolean navigated = false;

    private boolean isWifiConfig;
    private boolean isWire;
    private String type;
    private String deviceId;
    private String securityCode;
    private String ezvizType;
    private String ssid;
    private String bssid;
    private String password;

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
        // Read from the host activity's intent, not the arguments, so the Wi-Fi or wired path is
        // decided by how the activity was launched.
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            securityCode = bundle.getString("securityCode");
            ezvizType = bundle.getString("ezviz_type");
            // The Wi-Fi fields fall back to empty strings when absent, while deviceId,
            // securityCode and ezvizType stay null.
            ssid = bundle.getString("ssid", "");
            bssid = bundle.getString("bssid", "");
            password = bundle.getString("password", "");
            isWire = bundle.getBoolean("isWire", false);
        }

        startConnect();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startConnect() {
        String accountId = AppPrefs.getInstance().getCurrentAccountId();
        // isWifiConfig, not isWire, picks the path here.
        if (isWifiConfig) {
            startWifiConfig();
        } else {
            startWireConfig();
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.connect_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelWaiting();
                        popFragment();
                    }
                });
    }

    @Override
    public void onClickView(View v) {

    }

    private void startWifiConfig() {

    }

    private void cancelWaiting() {

    }

    private void showConnectFailed() {
        if (navigated) return;
        navigated = true;

        // Reuses a result fragment already held by the host activity if there is one, and replaces
        // its arguments with isSuccess=false so it shows the failure state.
        AddResultFragment resultFragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (resultFragment == null) {
            resultFragment = new AddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        resultFragment.setArguments(bundle);
        startFragment(resultFragment);
    }

    public void startWireConfig() {

    }
}
