/*
 * Shows the last step of Wi-Fi setup for a device: a tip text with an inline icon, plus done and
 * retry buttons. In Wi-Fi configuration mode, read from the activity intent, done only closes the
 * activity. Otherwise done binds deviceId with type through DeviceApiUnit, retrying after a delay
 * on one error code, and then replaces this fragment with ElralioWifiAddResultFragment marked as
 * success or failure. Retry pops back to the previous fragment.
 */
package com.elralio.smarthome.ui.device.sensor.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;

public class AirRadioAddWifiResultFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tv_tip;
    private TextView btn_done;
    private TextView btn_retry;

    private boolean isWifiConfig;
    private String type;
    private String deviceId;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // The back arrow finishes the whole activity instead of popping a single fragment.
        titleView.title(getString(R.string.wifi_setting)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager.finish();
            }
        });

        tv_tip = rootView.findViewById(R.id.tv_tip);

        btn_done = rootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
        btn_retry = rootView.findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);

        // The ImageSpan covers the one character at index 14, which is the blank in the tip
        // string, so any change to the text must keep that index on the blank.
        ImageSpan imageSpan = new ImageSpan(fragmentManager, R.mipmap.icon_air_radio_add_wifi_tip);
        SpannableString spannableString = new SpannableString("请观察设备显示屏右上角，出现 标志，代表WiFi配置成功");
        spannableString.setSpan(imageSpan, 14, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip.setText(spannableString);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // isWifiConfig and type come from the activity's intent, while deviceId comes from this
        // fragment's arguments; a missing flag defaults to false, so done then triggers binding.
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_done) {
            if (isWifiConfig) {
                fragmentManager.finish();
            } else {
                bindDevice(deviceId);
            }
        } else if (v == btn_retry) {
            popFragment();
        }
    }


    /**
     * Retries left: with 8 retries 5000 ms apart, binding is tried at most 9 times and waits at
     * least 40 seconds in total before giving up.
     */
    private int bindRetryCount = 8;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True while a request is in flight or a retry is waiting, so repeated taps on done do not
     * start a second chain.
     */
    private boolean isBinding = false;

    // 5秒后重试，重试8次
    private void bindDevice(final String deviceId) {
        if (isBinding) {
            return;
        }
        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                toSuccessFragment();
                isBinding = false;
                // After binding succeeds, the device cache and the alarm records are refreshed in
                // the background.
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int errorCode, String error) {
                isBinding = false;
                // Only error code 50115 is retried while the count lasts. isBinding is set again
                // during the wait so that a tap on done is ignored, and it is cleared just before
                // the next call because bindDevice returns early while it is true. Any other
                // error, or 50115 after the count reaches 0, shows the error text and opens the
                // failure screen.
                if (errorCode == 50115 && bindRetryCount > 0) {
                    bindRetryCount--;
                    isBinding = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isBinding = false;
                            bindDevice(deviceId);
                        }
                    }, 5000);
                } else {
                    ToastUtil.showToast(error);
                    toFailedFragment();
                }
            }
        });
    }

    /**
     * Success and failure differ only in the isSuccess flag passed to the same result fragment,
     * which is reused if the activity already holds one.
     */
    private void toSuccessFragment() {
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", true);
        fragment.setArguments(args);
        startWithPop(fragment);
    }

    private void toFailedFragment() {
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", false);
        fragment.setArguments(args);
        startWithPop(fragment);
    }

    @Override
    public void onDestroy() {
        // Drops any pending retry so that bindDevice is not called after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_air_radio_add_wifi_result;
    }

}
