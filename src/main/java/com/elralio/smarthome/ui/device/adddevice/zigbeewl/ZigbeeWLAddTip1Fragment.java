/*
 * Shows the first pairing instruction for the device type from the activity intent. On next, it
 * asks the chosen gateway over MQTT to open network access. Only when the gateway id is present
 * and publishing succeeds does it move on to the connecting screen, passing the same gateway id.
 * Otherwise a toast reports the failure and the user stays here to try again.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbeewl;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.mqtt.MQTTCmdHelper;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;

public class ZigbeeWLAddTip1Fragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tv_step;
    private ImageView iv_tip;
    private TextView btn_next;
    /**
     * Set from the previous screen's arguments; without it the next button only shows a toast.
     */
    private String gatewayId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });
        tv_step = rootView.findViewById(R.id.tv_step);
        iv_tip = rootView.findViewById(R.id.iv_tip);

        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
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
        tv_step.setText(ZigbeeWlAddDataManager.getStep1Text(type));
        iv_tip.setImageResource(ZigbeeWlAddDataManager.getStep1Image(type));
    }

    @Override
    public void onClickView(View view) {
        if (view == btn_next) {
            // Order matters: a null id is rejected before createAccessNetwork is called, and a
            // false return from publishRequest also stops the flow here.
            if ((gatewayId == null) || (!PublishHelper.publishRequest(MQTTCmdHelper.createAccessNetwork(gatewayId)))) {
                ToastUtil.showToastRes(R.string.operation_failed);
                return;
            }
            // Reuses a connecting fragment already on the stack if there is one, then starts it in
            // SINGLETASK mode with the gateway id.
            ZigbeeWLAddConnectingFragment connectingFragment = ((BaseStackActivity)fragmentManager).findFragment(ZigbeeWLAddConnectingFragment.class);
            if (connectingFragment == null) {
                connectingFragment = new ZigbeeWLAddConnectingFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("gatewayId", gatewayId);
            bundle.putString("name", "");
            connectingFragment.setArguments(bundle);
            start(connectingFragment, SINGLETASK);
        }
    }
}
