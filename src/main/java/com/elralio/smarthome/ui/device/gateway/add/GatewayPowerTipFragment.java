/*
 * First step of adding a gateway: a tip screen with instruction text, an image and a next button.
 * initView binds the views and the back button, and initData fills in the text and image. Tapping
 * next opens GatewayQrScanFragment with startForResult, reusing any instance that findFragment
 * returns.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class GatewayPowerTipFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView stepText;
    private ImageView tipImage;
    private TextView nextButton;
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
        getArguments();
        fragmentManager.getIntent().getStringExtra("type");

        // Writes into views that initView looks up, so this depends on initView having run before
        // initData.
        stepText.setText("将设备接通电源，连接网线，然后点击下一步");
        tipImage.setImageResource(R.mipmap.image_device_add_gw_yq_1);

        nextButton.setText("扫描添加");
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView
                .setTitle(getString(R.string.add_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        stepText = (TextView) rootView.findViewById(R.id.tv_step);
        tipImage = (ImageView) rootView.findViewById(R.id.iv_tip);
        nextButton = (TextView) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            // Reuses an existing GatewayQrScanFragment when findFragment returns one, and
            // otherwise creates a new one.
            GatewayQrScanFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(GatewayQrScanFragment.class);
            if (fragment == null) {
                fragment = new GatewayQrScanFragment();
            }
            // Uses startForResult with request code 2 rather than startWithPop, so this tip screen
            // is not popped.
            startForResult(fragment, 2);
        }
    }
}
