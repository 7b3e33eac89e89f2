/*
 * Final screen after a generic Zigbee device was added. The back arrow and the done button both
 * finish the host activity, which closes the whole add flow.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbeewl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class ZigbeeWLAddSuccessFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView btn_done;
    private String gatewayId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_success;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.result)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity instead of popping means back does not lead into the
                // earlier pairing screens.
                fragmentManager.finish();
            }
        });
        btn_done = rootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            gatewayId = bundle.getString("gatewayId");
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == btn_done) {
            // Same effect as the back arrow.
            fragmentManager.finish();
            return;
        }
    }
}
