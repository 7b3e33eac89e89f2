/*
 * Shows the pairing failure result, with a hint text chosen by the activity's "type" extra. The
 * back arrow finishes the whole host activity, which ends this add flow. The retry button starts
 * AddDeviceActivity so the user can begin again.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbeewl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.AddDeviceActivity;

public class ZigbeeWLAddFailedFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tv_tip4;
    private TextView btn_retry;
    private String gatewayId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_failed;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.result)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity rather than going back one step, so the user leaves the
                // add flow entirely.
                fragmentManager.finish();
            }
        });
        tv_tip4 = rootView.findViewById(R.id.tv_tip4);
        btn_retry = rootView.findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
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
        String type = fragmentManager.getIntent().getStringExtra("type");
        tv_tip4.setText(ZigbeeWlAddDataManager.getFailedTip4Text(type));
    }

    @Override
    public void onClickView(View view) {
        if (view == btn_retry) {
            // Opens AddDeviceActivity with no extras; this activity is not finished here, so it
            // stays underneath.
            Intent intent = new Intent(fragmentManager, AddDeviceActivity.class);
            startActivity(intent);
            return;
        }
    }
}
