package com.elralio.smarthome.ui.device.adddevice.zigbeewl;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseSupportActivity;
import com.elralio.smarthome.base.BaseSupportFragment;
import com.elralio.smarthome.support.mqtt.MQTTCmdHelper;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.support.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;

/**
 * Instruction screen before pairing: "next" asks the selected gateway over MQTT to open the
 * network, and only then moves on to the countdown screen.
 */
public class ZigbeeWLAddTip1Fragment extends BaseSupportFragment {
    private TitleView titleView;
    private TextView tv_step;
    private ImageView iv_tip;
    private TextView btn_next;
    private String gatewayId;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseSupportActivity)_mActivity).onBackPressedSupport();
            }
        });
        tv_step = rootView.findViewById(R.id.tv_step);
        iv_tip = rootView.findViewById(R.id.iv_tip);

        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getFullscreenPaddingLayout() {
        return titleView;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            gatewayId = bundle.getString("gatewayId");
        }
        String type = _mActivity.getIntent().getStringExtra("type");
        tv_step.setText(ZigbeeWlAddDataManager.getStep1Text(type));
        iv_tip.setImageResource(ZigbeeWlAddDataManager.getStep1Image(type));
    }

    @Override
    public void onClickView(View view) {
        if (view == btn_next) {
            // A missing gatewayId, or a publish that returns false, stops here with a toast so the
            // countdown never starts without a network-open request.
            if ((gatewayId == null) || (!PublishHelper.publishRequest(MQTTCmdHelper.createAccessNetwork(gatewayId)))) {
                ToastUtil.show(R.string.operation_failed);
                return;
            }
            ZigbeeWLAddConnectingFragment connectingFragment = ((BaseSupportActivity)_mActivity).findFragment(ZigbeeWLAddConnectingFragment.class);
            if (connectingFragment == null) {
                connectingFragment = new ZigbeeWLAddConnectingFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("gatewayId", gatewayId);
            // "name" is always set to an empty string; ZigbeeWLAddConnectingFragment reads only
            // "gatewayId".
            bundle.putString("name", "");
            connectingFragment.setArguments(bundle);
            start(connectingFragment, 2);
        }
    }
}
