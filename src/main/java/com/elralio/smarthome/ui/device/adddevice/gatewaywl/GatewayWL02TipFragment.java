/*
 * Tip screen shown first when a GW_WL02 gateway is added: a title with back navigation and a next
 * button that opens the input fragment. The input fragment is taken from the host's stack if
 * present, otherwise created, and is given a fresh argument bundle before it is pushed.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class GatewayWL02TipFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView nextButton;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_wl02_add_tip1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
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

        nextButton = (TextView)rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            BaseStackActivity activity = (BaseStackActivity) fragmentManager;
            GatewayWLInputFragment fragment = activity.findFragment(GatewayWLInputFragment.class);
            if (fragment == null) {
                fragment = new GatewayWLInputFragment();
            }
            Bundle args = new Bundle();
            // The new bundle replaces any earlier arguments. It carries no deviceId, so the input
            // fragment leaves the gateway id field as it is; the name entry is an empty string.
            args.putString("name", "");
            fragment.setArguments(args);
            // Pushed with request code 2, the same code the other steps of the flow use when
            // pushing fragments.
            startForResult(fragment, 2);
        }
    }
}
