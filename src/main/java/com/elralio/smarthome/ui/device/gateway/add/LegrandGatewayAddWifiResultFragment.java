/*
 * Shows the outcome page after gateway Wi-Fi settings were sent. The activity intent's
 * isWifiConfig flag picks the mode: when true the title becomes the Wi-Fi setting title and done
 * closes the activity; otherwise done moves on to GatewayWLAddInputInfoFragment, passing this
 * page's arguments along. Retry pops this page off the stack.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddInputInfoFragment;

public class LegrandGatewayAddWifiResultFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView btn_done;
    private TextView btn_retry;
    /**
     * Read from the activity intent, not from this page's arguments.
     */
    private boolean isWifiConfig;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon finishes the whole activity instead of popping one page.
                fragmentManager.finish();
            }
        });
        btn_done = rootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
        btn_retry = rootView.findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
    }

    /**
     * @return 如果页面有EditText被键盘遮挡，可以填充一个View的实例
     */
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_wifi_result;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if (isWifiConfig) {
            titleView.title(getString(R.string.wifi_setting));
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_done) {
            if (isWifiConfig) {
                fragmentManager.finish();
            } else {
                // Reuses an instance already on the stack; SINGLETASK start avoids stacking a
                // second copy.
                GatewayWLAddInputInfoFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(GatewayWLAddInputInfoFragment.class);
                if (null == fragment){
                    fragment = new GatewayWLAddInputInfoFragment();
                }
                // Copies the arguments, so the deviceId set by the settings page is carried
                // forward.
                Bundle bundle = new Bundle(getArguments());
                fragment.setArguments(bundle);
                start(fragment, SINGLETASK);
            }
        } else if (v == btn_retry) {
            popFragment();
        }
    }
}
