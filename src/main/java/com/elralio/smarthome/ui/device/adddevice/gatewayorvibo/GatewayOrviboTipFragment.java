/*
 * First step of a gateway add flow: shows a title, a fixed instruction text and a tip image, then
 * pushes the search fragment when the user taps next. Views are looked up in initView and filled
 * in initData, so initView must run first or the fields are still null. The host activity is
 * reached through fragmentManager and cast to BaseStackActivity for back navigation and fragment
 * lookup.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewayorvibo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class GatewayOrviboTipFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView stepText;
    private TextView nextButton;
    private ImageView tipImage;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The title switches to the Wi-Fi setting string only when the launching intent carries
        // isWifiConfig as true. A missing extra defaults to false and keeps the add-device title
        // set in initView.
        boolean isWifi = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if (isWifi) {
            titleView.setTitle(getString(R.string.wifi_setting));
        }
        String deviceType = fragmentManager.getIntent().getStringExtra("type");
        // Sets a fixed instruction string directly, not a string resource.
        stepText.setText("将设备接通电源，连接网线，然后点击下一步");
        tipImage.setImageResource(R.mipmap.image_device_add_gw_or_1);
    }

    @Override
    public void initView() {
        titleView = (TitleView)rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseStackActivity activity = (BaseStackActivity) fragmentManager;
                        activity.onBackPressedSupport();
                    }
                });

        stepText = (TextView)rootView.findViewById(R.id.tv_step);
        tipImage = (ImageView)rootView.findViewById(R.id.iv_tip);

        nextButton = (TextView)rootView.findViewById(R.id.btn_next);
        // The fragment itself is the click listener, so taps arrive in onClickView.
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            BaseStackActivity activity = (BaseStackActivity)fragmentManager;
            // A search fragment already in the host's stack is reused instead of creating a second
            // instance; it is pushed with request code 2.
            GatewayOrviboSearchFragment fragment = activity.findFragment(GatewayOrviboSearchFragment.class);
            if (fragment == null) {
                fragment = new GatewayOrviboSearchFragment();
            }
            startForResult(fragment, 2);
        }
    }
}
