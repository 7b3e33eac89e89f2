/*
 * Waits for a newly paired Zigbee device after the gateway was told to open its network. A
 * 60-second countdown shows the seconds left and, if it runs out, switches to the failed screen.
 * Meanwhile a main-thread EventBus subscriber watches for a ThingRegisterEvent whose product code
 * equals the "type" extra of the host activity's intent. It binds that thing, then moves either to
 * a success screen chosen by type or to the failed screen. The timer is cancelled on success and
 * in onDestroy so it cannot fire goFailed afterwards.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbeewl;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.support.event.ThingRegisterEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.zigbee30.ACZHAddSuccessFragment;
import com.elralio.smarthome.ui.device.adddevice.zigbee30.SpecialDeviceHelper;
import com.elralio.smarthome.ui.device.lock.add.WLCameraLockAddSuccessFragment;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZigbeeWLAddConnectingFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tv_step;
    private ImageView iv_tip;
    private TextView tv_time;
    private TextView btn_cancel;
    /**
     * Started in initView and cancelled in goSuccess and onDestroy; its onFinish is the timeout
     * path to goFailed.
     */
    private CountDownTimer timeCount;
    /**
     * Taken from the fragment arguments and passed on only to SpecialDeviceHelper, for types
     * without their own success screen.
     */
    private String gatewayId;
    /**
     * Product type from the activity intent; it filters registration events and picks the step
     * text, the image and the success screen.
     */
    private String type;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_connecting;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        tv_time = rootView.findViewById(R.id.tv_time);
        tv_step = rootView.findViewById(R.id.tv_step);
        iv_tip = rootView.findViewById(R.id.iv_tip);

        btn_cancel = rootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        // 60000 ms in total with a tick every 1000 ms; if no matching event is bound within that
        // window, the flow counts as failed.
        timeCount = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 45500 ms left is shown as "45s".
                tv_time.setText(String.format(Locale.getDefault(), "%ds", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                goFailed();
            }
        };
        timeCount.start();
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            gatewayId = bundle.getString("gatewayId");
        }
        // Read from the host activity's intent rather than the arguments, so it matches what Tip1
        // and the failed screen read.
        type = fragmentManager.getIntent().getStringExtra("type");
        tv_step.setText(ZigbeeWlAddDataManager.getStep2Text(type));
        iv_tip.setImageResource(ZigbeeWlAddDataManager.getStep2Image(type));
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so onFinish cannot call goFailed on a destroyed fragment.
        if (timeCount != null)
            timeCount.cancel();
        super.onDestroy();
    }

    @Override
    public void onClickView(View view) {
        if (view == btn_cancel) {
            fragmentManager.finish();
            return;
        }
    }

    private void goSuccess(String thingId) {
        // Cancelled first so a timeout that arrives during the transition cannot also open the
        // failed screen.
        if (timeCount != null)
            timeCount.cancel();

        // "LC_KS" and "AC_ZH" have their own success screens, which receive the thing id as
        // "deviceId". Every other type runs SpecialDeviceHelper and gets the generic success
        // screen with no arguments.
        if (TextUtils.equals(type, "LC_KS")) {
            // Reuses an instance already on the stack if there is one, otherwise makes a new one;
            // startWithPop then replaces this screen with it.
            WLCameraLockAddSuccessFragment successFragment = ((BaseStackActivity) fragmentManager).findFragment(WLCameraLockAddSuccessFragment.class);
            if (successFragment == null) {
                successFragment = new WLCameraLockAddSuccessFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", thingId);
            successFragment.setArguments(bundle);
            startWithPop(successFragment);
        } else if (TextUtils.equals(type, "AC_ZH")) {
            ACZHAddSuccessFragment successFragment = ((BaseStackActivity) fragmentManager).findFragment(ACZHAddSuccessFragment.class);
            if (successFragment == null) {
                successFragment = new ACZHAddSuccessFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", thingId);
            successFragment.setArguments(bundle);
            startWithPop(successFragment);
        } else {
            SpecialDeviceHelper.doSpecialDeviceOperation(type, thingId, gatewayId);
            ZigbeeWLAddSuccessFragment successFragment = ((BaseStackActivity) fragmentManager).findFragment(ZigbeeWLAddSuccessFragment.class);
            if (successFragment == null) {
                successFragment = new ZigbeeWLAddSuccessFragment();
            }
            startWithPop(successFragment);
        }
    }

    private void goFailed() {
        // Same reuse-or-create pattern; the failed screen gets no arguments and reads the type
        // from the intent itself.
        ZigbeeWLAddFailedFragment failedFragment = ((BaseStackActivity) fragmentManager).findFragment(ZigbeeWLAddFailedFragment.class);
        if (failedFragment == null) {
            failedFragment = new ZigbeeWLAddFailedFragment();
        }
        startWithPop(failedFragment);
    }

    @Override
    public boolean isEventBusEnabled() {
        // Turns on the subscription, so onEvent receives ThingRegisterEvent while this screen is
        // registered.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ThingRegisterEvent event) {
        // Events for other product types are ignored; TextUtils.equals also treats two null values
        // as a match.
        if (TextUtils.equals(event.productCode, type)) {
            // Binding must succeed before the success screen appears; a bind error goes to
            // goFailed even though the device did register.
            DeviceApiUnit.getInstance().bindDevice(event.thingId, type, new CommonApiListener() {
                @Override
                public void onSuccess(Object bean) {
                    // Navigates first, then refreshes the device cache and both alarm record
                    // lists.
                    goSuccess(event.thingId);
                    //再刷新一次设备缓存
                    DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                    RecordApiUnit.getInstance().getAlarmRecordsForHome();
                    RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
                }

                @Override
                public void onFail(int code, String msg) {
                    goFailed();
                }
            });
        }
    }
}
