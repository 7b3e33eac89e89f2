/*
 * Shows the screen reached after a lock has been added and lets the user either finish or go on to
 * Wi-Fi setup. The device id arrives in the fragment arguments under "deviceId". The Wi-Fi button
 * forwards it to WLCameraLockWifiActivity, together with the host activity's "type" extra. Every
 * exit path, the back button included, finishes the host activity rather than popping just this
 * fragment.
 */
package com.elralio.smarthome.ui.device.lock.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class LockAddSuccessFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView wifiConfigButton;
    private TextView doneButton;

    private String deviceId;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wl_camera_lock_add_success;
    }

    @Override
    public void initData(Bundle args) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments deviceId stays null and is passed on as a null extra.
            deviceId = arguments.getString("deviceId");
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.result)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.finish();
            }
        });
        wifiConfigButton = rootView.findViewById(R.id.btn_wifi_config);
        wifiConfigButton.setOnClickListener(this);
        doneButton = rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
    }


    @Override
    public void onClickView(View v) {
        if (v == wifiConfigButton) {
            Intent intent = new Intent(fragmentManager, WLCameraLockWifiActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("type", fragmentManager.getIntent().getStringExtra("type"));
            fragmentManager.startActivity(intent);
        }
        // The Wi-Fi button also reaches this check, so the host activity is finished right after
        // the Wi-Fi activity is started and the add flow is not left beneath it.
        if ((v == doneButton || v == wifiConfigButton)) {
            fragmentManager.finish();
        }
    }
}
