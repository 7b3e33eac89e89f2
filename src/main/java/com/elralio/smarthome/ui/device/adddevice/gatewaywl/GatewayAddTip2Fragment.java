/*
 * Second instruction screen for adding a gateway. The back icon goes through the host activity's
 * back handling, and the next button opens GatewayWLInputFragment for result with request code 2,
 * reusing an existing instance when the stack has one. It passes a bundle with an empty "name".
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class GatewayAddTip2Fragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_tip2;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle arguments) {
        // The result is ignored, so this screen reads no arguments.
        getArguments();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device))
                .setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });;

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            // Reuses an instance already in the stack if there is one; its arguments are replaced
            // before it starts.
            GatewayWLInputFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(GatewayWLInputFragment.class);
            if (fragment == null) {
                fragment = new GatewayWLInputFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", "");
            fragment.setArguments(bundle);
            startForResult(fragment, 2);
        }
    }
}
