/*
 * Runs the last step of adding a Lorreno device as a chain of asynchronous SDK callbacks. initData
 * reads the device and network values, then SDK init leads to userLogin. userLogin goes on to
 * bindPhoneNumber when the lookup fails with code SUB1008, and both paths reach configWifi. Each
 * step starts the next only from its success callback. Every failure shows the SDK message as a
 * toast before switching to the result screen. The fields filled in initData are the only input
 * configWifi sends, so the arguments must be set before this fragment starts.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.SubAccountBean;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;

/**
 * Waits while the device is put on the chosen Wi-Fi: init the Lorreno SDK, log in or create the
 * sub-account, then send the Wi-Fi settings. Every failure path ends on the shared result screen
 * with isSuccess false, unless Back has already left this screen.
 */
public class LorrenoConfigWaitingFragment extends BaseStackFragment {

    private TitleView titleView;

    private boolean isWifiConfig;
    private String deviceId;
    private String ssidText;
    private String bssidText;
    private String passwordText;
    private String type;

    private Handler handler = new Handler(Looper.getMainLooper());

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
                        popFragment();
                    }
                });
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The flag and type come from the hosting activity's Intent, while the device and network
        // values come from this fragment's own arguments, which the Wi-Fi screens fill.
        Intent intent = fragmentManager.getIntent();
        isWifiConfig = intent.getBooleanExtra("isWifiConfig", false);
        type = intent.getStringExtra("type");

        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            // The empty-string defaults mean a missing key sends an empty SSID, BSSID or password
            // rather than null; deviceId has no default, and all four stay null if there is no
            // bundle at all.
            ssidText = bundle.getString("ssid", "");
            bssidText = bundle.getString("bssid", "");
            passwordText = bundle.getString("password", "");
        }

        // The SDK is initialised with the application object, and every later SDK call in this
        // screen is made from this success callback onward.
        LorrenoBusiness.getInstance().init(MainApplication.getInstance(), new LorrenoBusiness.InitListener() {
            @Override
            public void onSuccess() {
                userLogin();
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showToast(error);
                toFailedFragment();
            }
        });
    }

    /**
     * Creates the sub-account for the stored account id. It is reached only from userLogin's
     * SUB1008 failure, and on success it goes to configWifi just as a found account does; the
     * returned bean is not read.
     */
    private void bindPhoneNumber() {
        String account = AppPrefs.getInstance().getCurrentAccountId();
        LorrenoBusiness.getInstance().createSubAccount(account, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean subAccountBean) {
                configWifi();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                toFailedFragment();
            }
        });
    }

    /**
     * Looks up the sub-account for the stored account id. SUB1008 is the one error routed
     * elsewhere: for example, a SUB1008 reply leads to createSubAccount and then configWifi, while
     * any other code shows errorMsg and goes to the failed result.
     */
    private void userLogin() {
        String account = AppPrefs.getInstance().getCurrentAccountId();
        LorrenoBusiness.getInstance().getOpenIdByAccount(account, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean subAccountBean) {
                configWifi();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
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
     * Sends deviceId, SSID, BSSID and password to the device, with the fourth argument fixed to
     * true; the response object is ignored, so any success reply counts as a configured device.
     */
    private void configWifi() {
        LorrenoBusiness.getInstance().controlDeviceWifi(deviceId, ssidText, bssidText, true, passwordText, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                toSuccessFragment();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                toFailedFragment();
            }
        });
    }

    private void toSuccessFragment() {
        // An existing result fragment on the stack is reused and its arguments replaced, so only
        // one result screen is ever shown. startWithPop also removes this waiting screen, so Back
        // does not return here. A reply that comes after Back removed this screen starts nothing.
        if (!isAdded()) {
            return;
        }
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    /**
     * Same steps as toSuccessFragment but writes isSuccess false; every failure callback in the
     * chain ends here.
     */
    private void toFailedFragment() {
        if (!isAdded()) {
            return;
        }
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    @Override
    public void onDestroy() {
        // Drops anything still queued on the main-thread handler so it cannot run after this
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
