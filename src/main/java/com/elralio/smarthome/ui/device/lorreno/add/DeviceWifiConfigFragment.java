/*
 * Changes the Wi-Fi network of one device. initData reads the target network from the fragment
 * arguments and initializes the Lorreno SDK. Then checkOpenId resolves the current account's
 * sub-account, creating it through createSubAccount3 on SUB1008, before controlWifi sends the
 * SSID, BSSID and password. Each step starts only from the previous listener's success callback.
 * Every failure branch shows the error text in a toast and opens AddResultFragment with isSuccess
 * false; only controlWifi's success opens it with true.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.SubAccountBean;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

/**
 * Pushes new Wi-Fi settings to a device that has already been added. It makes sure the Lorreno
 * sub-account exists, then calls controlDeviceWifi once with no retries.
 */
public class DeviceWifiConfigFragment extends BaseStackFragment {
    private TitleView titleView;

    /**
     * Filled only in initData: ssid, bssid and password default to empty strings when absent,
     * while deviceId stays null if the argument is missing.
     */
    private String deviceId, type, ssid, bssid, password;
    private boolean wifiConfig;

    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Reached only from checkOpenId's SUB1008 branch. On success it continues to controlWifi, the
     * same step an existing sub-account leads to.
     */
    private void createSubAccount3() {
        String account = AppPrefs.getInstance().getCurrentAccountId();
        LorrenoBusiness.getInstance().createSubAccount(account, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean data) {
                controlWifi();
            }

            @Override
            public void onFail(String errorId, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                showFailure();
            }
        });
    }

    private void controlWifi() {
        // Made once, with no delay or repeat. Each of its two outcomes ends this screen through
        // showFailure or showSuccess.
        LorrenoBusiness.getInstance().controlDeviceWifi(deviceId, ssid, bssid, true, password, new LorrenoApiListener<Object>() {
            @Override
            public void onFail(String errorId, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                showFailure();
            }

            @Override
            public void onSuccess(Object data) {
                showSuccess();
            }
        });
    }

    /**
     * Reuses an AddResultFragment already held by the activity if one exists, otherwise creates
     * one. It overwrites its arguments with isSuccess=false and starts it with startWithPop, so
     * this waiting screen is removed from the stack.
     */
    private void showFailure() {
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", false);
        fragment.setArguments(args);
        startWithPop(fragment);
    }


    /**
     * Same as showFailure except the flag is true; both build a fresh Bundle, so no earlier result
     * flag survives.
     */
    private void showSuccess() {
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", true);
        fragment.setArguments(args);
        startWithPop(fragment);
    }

    /**
     * Ensures the account has a Lorreno sub-account before control calls. SUB1008 leads to
     * creating it; any other error fails.
     */
    private void checkOpenId() {
        String account = AppPrefs.getInstance().getCurrentAccountId();
        // Looked up by the account id stored in AppPrefs; the same id is used by createSubAccount3
        // when the lookup fails.
        LorrenoBusiness.getInstance().getOpenIdByAccount(account, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean data) {
               controlWifi();
            }

            @Override
            public void onFail(String errorId, String errorMsg) {

                // 子用户不存在,创建
                if ("SUB1008".equals(errorId)) {
                    createSubAccount3();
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
        // fragmentManager is the host activity here (it is cast to BaseStackActivity elsewhere),
        // so these values come from its launching intent rather than from the fragment arguments.
        wifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");

        Bundle args = getArguments();
        if (args != null) {
            deviceId = args.getString("deviceId");
            ssid = args.getString("ssid", "");
            bssid = args.getString("bssid", "");
            password = args.getString("password", "");
        }

        // The SDK is initialized each time this screen loads data. Nothing else starts until
        // onSuccess, and an init failure goes straight to the failure screen.
        LorrenoBusiness.getInstance().init(MainApplication.getInstance(), new LorrenoBusiness.InitListener() {
            @Override
            public void onFailed(String errorMsg) {
                ToastUtil.showToast(errorMsg);
                showFailure();
            }

            @Override
            public void onSuccess() {
                checkOpenId();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops every pending callback and message on this main-thread handler before the fragment
        // is torn down.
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
