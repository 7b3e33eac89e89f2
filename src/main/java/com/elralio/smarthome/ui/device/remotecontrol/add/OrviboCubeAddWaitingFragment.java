/*
 * Binds a device to the signed-in user and ends the flow on the shared result screen.
 * checkDeviceBindStatus asks DeviceApiUnit who owns the device. An unowned device, or one the user
 * chooses to take over, goes on to bindDevice, while the user's own device only shows a notice and
 * closes the activity. Both steps draw on one retry budget with a 5 s delay between attempts, and
 * the isChecking and isBinding flags drop calls that overlap an in-flight request. A successful
 * bind refreshes the device cache and alarm records.
 */
package com.elralio.smarthome.ui.device.remotecontrol.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;

public class OrviboCubeAddWaitingFragment extends BaseStackFragment {
    private TitleView titleView;
    private int reconnect_count = 5;
    /**
     * Shared retry budget: failed checks and failed binds both decrement it, so for example 3
     * failed checks leave 5 bind retries. The "continue" choice resets it to 8.
     */
    private int bindRetryCount = 8;
    private long DELAY_TIME = 2000;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isWifiConfig = false;
    private volatile boolean isConnecting = false;
    private boolean isChecking = false;
    private boolean isBinding = false;
    private String deviceId;
    /**
     * Sent with the bind request as the device type.
     */
    private String type;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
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
    }

    @Override
    public void onClickView(View v) {
    }

    private void checkDeviceBindStatus(final String deviceId) {
        // Drops a call made while a check is in flight; retries are posted from the callback only
        // after the flag has been cleared.
        if(isChecking) {
            return;
        }
        isChecking = true;
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(final CheckBindBean bean) {
                // The flag is cleared before the isAdded test so it is reset even when the
                // fragment has already left.
                isChecking = false;
                if(!isAdded()) return;
                // A missing owner uid or a flag other than 1 counts as unbound, so binding
                // proceeds without asking.
                if(TextUtils.isEmpty(bean.uid) || bean.flag != 1) {
                    bindDevice(deviceId);
                } else if(AppPrefs.getInstance().getUserId().equals(bean.uid)) {
                    // 设备是自己的，不需要再次绑定，直接提示跳转
                    DialogUtil.showNoticeDialog(fragmentManager, null, getString(R.string.you_have_bind_the_device), getString(R.string.i_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragmentManager.finish();
                        }
                    });
                } else {
                    // 设备被别的用户绑定了，显示弹窗提示，继续添加跳转添加成功
                    CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                    // The warning names the other owner only by the masked phone number from the
                    // check result.
                    dialog.setContent(String.format(getString(R.string.device_have_bean_bound), bean.getAnonymousPhone()))
                            .setNegativeButton(R.string.continue_add, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The user explicitly chose to take the device over, so
                                    // binding starts with a full budget of 8 retries instead of
                                    // whatever the checks left.
                                    bindRetryCount = 8;
                                    bindDevice(deviceId);
                                }
                            }).setPositiveButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            fragmentManager.finish();
                        }
                    }).show();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                isChecking = false;
                if(!isAdded()) return;
                // With the initial budget of 8, the check runs up to 9 times, about 40 s of delays
                // in total, before the toast and the failure screen.
                if(bindRetryCount > 0) {
                    bindRetryCount--;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkDeviceBindStatus(deviceId);
                        }
                    }, 5000);
                } else {
                    ToastUtil.showToast(msg);
                    toFailedFragment();
                }
            }
        });
    }

    private void bindDevice(final String deviceId) {
        if(isBinding) {
            return;
        }
        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                // Navigates first, then clears the flag and triggers refreshes of the device cache
                // and alarm records.
                toSuccessFragment();
                isBinding = false;
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int code, String msg) {
                isBinding = false;
                // Draws on the same counter as the check step, so a bind after several failed
                // checks gets fewer retries.
                if(bindRetryCount > 0) {
                    bindRetryCount--;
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

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels pending retry posts; requests already in flight still call back, and only the
        // check callbacks test isAdded.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void toSuccessFragment() {
        // Same result screen as the failure path, told apart only by the "isSuccess" argument.
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if(fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    /**
     * Success target for Wi-Fi configuration, built the same way but on
     * OrviboCubeAddWifiResultFragment.
     */
    private void toWifiConfigSuccessFragment() {
        OrviboCubeAddWifiResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(OrviboCubeAddWifiResultFragment.class);
        if(fragment == null) {
            fragment = new OrviboCubeAddWifiResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    private void toFailedFragment() {
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if(fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }
}
