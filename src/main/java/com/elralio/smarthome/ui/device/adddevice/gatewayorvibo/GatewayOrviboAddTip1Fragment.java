/*
 * Shows the first instruction step for adding this gateway: an image plus a line telling the user
 * to power the device, plug in a network cable and tap next. Pressing Next moves on to
 * `GatewayOrviboAddSearchFragment`. The title switches to the Wi-Fi settings title when the host
 * activity was started with isWifiConfig set.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewayorvibo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class GatewayOrviboAddTip1Fragment extends BaseStackFragment {
    private TitleView titleView;//标题
    private ImageView iv_tip;//提示图
    private TextView tv_step;//步骤
    private TextView btn_next;//下一步

    @Override
    public void initView() {
        titleView= rootView.findViewById(R.id.title_view);
        // The back arrow calls the host activity's `onBackPressedSupport`; the cast assumes the
        // host is a `BaseStackActivity`.
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });
        tv_step= rootView.findViewById(R.id.tv_step);
        iv_tip = rootView.findViewById(R.id.iv_tip);
        btn_next= rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Read from the activity's intent, not the fragment arguments; a missing extra defaults to
        // false and keeps the add-device title.
        if(fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false)){
            titleView.title(getString(R.string.wifi_setting));
        }
        String type = fragmentManager.getIntent().getStringExtra("type");
        // Step text and image are fixed here, whatever the type extra holds.
        tv_step.setText("将设备接通电源，连接网线，然后点击下一步");
        iv_tip.setImageResource(R.mipmap.image_device_add_gw_or_1);
    }

    @Override
    public void onClickView(View v) {
        if(v == btn_next){
            // An already created search page is reused rather than built again, then started with
            // `SINGLETASK`.
            GatewayOrviboAddSearchFragment orviboAddSearchFragment = ((BaseStackActivity)fragmentManager).findFragment(GatewayOrviboAddSearchFragment.class);
            if(orviboAddSearchFragment == null){
                orviboAddSearchFragment = new GatewayOrviboAddSearchFragment();
            }
            start(orviboAddSearchFragment,SINGLETASK);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }
}
