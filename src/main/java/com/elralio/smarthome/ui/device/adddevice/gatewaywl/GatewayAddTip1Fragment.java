/*
 * First instruction screen for adding a gateway. Its back icon goes through the host activity's
 * back handling, and its next button opens GatewayAddTip2Fragment for result with request code 2,
 * reusing an instance already on the stack when one exists. The only argument it passes is an
 * empty "name".
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class GatewayAddTip1Fragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_tip1;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle arguments) {
        // The arguments are fetched but not used, so this screen needs no input.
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
            // Looks up an existing instance first so the next screen is reused instead of created
            // again; its arguments are replaced in either case.
            GatewayAddTip2Fragment fragment = ((BaseStackActivity)fragmentManager).findFragment(GatewayAddTip2Fragment.class);
            if (fragment == null) {
                fragment = new GatewayAddTip2Fragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", "");
            fragment.setArguments(bundle);
            startForResult(fragment, 2);
        }
    }
}
