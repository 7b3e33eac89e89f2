/*
 * First instruction screen of the gateway add flow. Its back arrow goes through the host
 * activity's back handling, and Next opens the second tip screen.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class GatewayWLAddTip1Fragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView btn_next;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_tip1;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        btn_next = rootView.findViewById(R.id.btn_next);
        // Clicks on Next are handled in onClickView.
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // Reuses a second-tip fragment the host activity already holds, and creates a new one
            // only when none is found.
            GatewayWLAddTip2Fragment tip2Fragment = ((BaseStackActivity) fragmentManager).findFragment(GatewayWLAddTip2Fragment.class);
            if (tip2Fragment == null) {
                tip2Fragment = new GatewayWLAddTip2Fragment();
            }
            Bundle bundle = new Bundle();
            // The arguments always carry an empty "name", and a reused fragment gets new arguments
            // as well.
            bundle.putString("name", "");
            tip2Fragment.setArguments(bundle);
            start(tip2Fragment, 2);
        }
    }
}
