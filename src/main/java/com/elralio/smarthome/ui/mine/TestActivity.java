/*
 * Test actions behind buttons, each dispatched in onClickView by comparing the clicked view with
 * the stored fields. Binding sends the typed device id and type to DeviceRepository and refreshes
 * the device list when it succeeds. The notification button initializes the Lorreno SDK and only
 * afterwards looks up an open id for a fixed account, showing it in a toast. The decode button
 * logs the length of a Base64-decoded constant.
 */
package com.elralio.smarthome.ui.mine;

import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.SubAccountBean;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

/**
 * Manual test screen for device binding, the Lorreno SDK and Base64 decoding.
 */
public class TestActivity extends BaseStackActivity {

    private TitleView titleView;
    private EditText deviceIdInput, deviceTypeInput;
    private TextView bindDeviceButton, notificationButton, decodeButton, cityButton;

    @Override
    public boolean isFinishOnLogout() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle("测试").bindActivity(this);
        deviceIdInput = findViewById(R.id.et_device_id);
        deviceTypeInput = findViewById(R.id.et_device_type);
        bindDeviceButton = findViewById(R.id.btn_bind_device);
        bindDeviceButton.setOnClickListener(this);
        notificationButton = findViewById(R.id.btn_notification);
        notificationButton.setOnClickListener(this);
        decodeButton = findViewById(R.id.btn_decode);
        decodeButton.setOnClickListener(this);
        cityButton = findViewById(R.id.btn_city);
        cityButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == bindDeviceButton) {
            // Sends the raw text of both inputs without validation, so empty fields go out as
            // empty strings.
            DeviceRepository.getInstance().addDevice(deviceIdInput.getText().toString(), deviceTypeInput.getText().toString(), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    ToastUtil.showToast("绑定成功");
                    // Passes null as the callback, so the result of the refresh is not reported
                    // here.
                    DeviceRepository.getInstance().fetchAllDevices(null);
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.showToast(msg);
                }
            });
        } else if (v == notificationButton) {
            // getOpenIdByAccount is only called from the init success callback, so the SDK is
            // always initialized before the query runs.
            LorrenoBusiness.getInstance().init(MainApplication.getInstance(), new LorrenoBusiness.InitListener() {
                @Override
                public void onFailed(String errMsg) {
                    ToastUtil.showToast(errMsg);
                }

                @Override
                public void onSuccess() {
                    LorrenoBusiness.getInstance().getOpenIdByAccount("13000000000", new LorrenoApiListener<SubAccountBean>() {
                        @Override
                        public void onSuccess(SubAccountBean data) {
                            // Shows the openid field of the returned bean directly in a toast.
                            ToastUtil.showToast(data.openid);
                        }

                        @Override
                        public void onFail(String errCode, String errMsg) {
                            ToastUtil.showToast(errMsg);
                        }
                    });
                }
            });
        } else if (v == decodeButton) {
            // Base64.decode throws IllegalArgumentException on malformed input; only the decoded
            // byte count is logged, not the bytes.
            byte[] bytes = Base64.decode("AAAAAAAAAAAAAAAAAAAAAA==", Base64.NO_WRAP);
            Logger2.infoObject(bytes.length);
        }
    }
}
