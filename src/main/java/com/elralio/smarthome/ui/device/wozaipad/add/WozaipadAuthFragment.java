/*
 * Asks the user to confirm authorising a pad whose QR code arrives as the "qrCode" argument. Next
 * binds the device through DeviceBindApi behind a loading dialog. On success it reloads the device
 * list and returns RESULT_OK with a "type" of 1 before closing the host activity; on failure it
 * pushes the fail screen for a result. Later closes without a result, and the summary text changes
 * when "device_type" is "ZJ_PAD".
 */
package com.elralio.smarthome.ui.device.wozaipad.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceBindApi;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

public class WozaipadAuthFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView nextButton;
    private TextView laterButton;
    private TextView authSummary;
    private String qrCode;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            DialogManager.showLoading(fragmentManager, "GET_DATA");
            // The "GET_DATA" tag is shared by the show call and both dismiss calls, so the dialog
            // closes whichever way the bind ends.
            DeviceBindApi.getInstance().bindDeviceByQrCode(qrCode, new ResultCallback() {

                @Override
                public void onFailure(int code, String error) {
                    DialogManager.dismissDialog(fragmentManager, "GET_DATA");
                    // The host activity is reached through fragmentManager. A fail fragment
                    // already on the stack is reused, and it is started with request code 2
                    // without any arguments.
                    BaseStackActivity parentActivity = (BaseStackActivity) fragmentManager;
                    WozaipadAuthFailFragment fragment;
                    fragment = parentActivity.findFragment(WozaipadAuthFailFragment.class);
                    if (fragment == null) {
                        fragment = new WozaipadAuthFailFragment();
                    }
                    startForResult(fragment, 2);
                }

                @Override
                public void onSuccess(Object data) {
                    DialogManager.dismissDialog(fragmentManager, "GET_DATA");
                    ToastUtil.showToast("授权成功");
                    // The device list reload is started with no callback, so the activity finishes
                    // without waiting for it.
                    DeviceRepository.getInstance().fetchAllDevices(null);
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    fragmentManager.setResult(Activity.RESULT_OK, intent);
                    fragmentManager.finish();
                }
            });
        } else if (v == laterButton) {
            // No result is set here, so the caller receives RESULT_CANCELED unless a result was
            // set earlier.
            fragmentManager.finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozaipad_auth;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            qrCode = args.getString("qrCode");
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.auth_login))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        laterButton = rootView.findViewById(R.id.btn_later);
        laterButton.setOnClickListener(this);
        authSummary = rootView.findViewById(R.id.auth_summary);
        String deviceType = fragmentManager.getIntent().getStringExtra("device_type");
        // Calling equals on the constant handles a missing "device_type" extra. Every other type
        // keeps the layout's default summary text.
        if ("ZJ_PAD".equals(deviceType)) {
            authSummary.setText(R.string.zjpad_auth_tip);
        }
    }
}
