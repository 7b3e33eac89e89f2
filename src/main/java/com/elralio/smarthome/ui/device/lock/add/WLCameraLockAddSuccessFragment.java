/*
 * After a camera lock is bound, offers two exits: open WLCameraLockWifiActivity to set up Wi-Fi,
 * or close. initData reads deviceId from the arguments, and the Wi-Fi button forwards it along
 * with the host intent's type extra. Each exit, including the back arrow, finishes the whole host
 * activity rather than popping one fragment.
 */
package com.elralio.smarthome.ui.device.lock.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

/**
 * 添加猫眼锁，绑定成功后流程
 */
public class WLCameraLockAddSuccessFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView btn_wifi_config;
    private TextView btn_done;

    private String deviceId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wl_camera_lock_add_success;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.result))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back finishes the host activity instead of returning to the waiting
                        // step.
                        fragmentManager.finish();
                    }
                });

        btn_wifi_config = rootView.findViewById(R.id.btn_wifi_config);
        btn_wifi_config.setOnClickListener(this);
        btn_done = rootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments, deviceId stays null and null is what the Wi-Fi button forwards.
        if (arguments != null) {
            deviceId = arguments.getString("deviceId");
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_wifi_config) {
            Intent intent = new Intent(fragmentManager, WLCameraLockWifiActivity.class);
            intent.putExtra("deviceId", deviceId);
            String type = fragmentManager.getIntent().getStringExtra("type");
            intent.putExtra("type", type);
            // The Wi-Fi activity is started before the host finishes, so the flow continues on the
            // new screen.
            fragmentManager.startActivity(intent);
            fragmentManager.finish();
        } else if (v == btn_done) {
            fragmentManager.finish();
        }
    }
}
