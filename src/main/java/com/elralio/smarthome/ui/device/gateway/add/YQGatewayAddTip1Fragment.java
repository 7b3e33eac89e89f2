/*
 * First step of adding this gateway by QR code: it shows a fixed instruction text and image, then
 * opens the waiting page, which starts the scan on its own. Back on the title goes through the
 * activity's back handling.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class YQGatewayAddTip1Fragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tv_step;
    private ImageView iv_tip;
    private TextView btn_next;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(this.getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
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

    /**
     * @return 如果页面有EditText被键盘遮挡，可以填充一个View的实例
     */
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String type =  fragmentManager.getIntent().getStringExtra("type");
        // Instruction text and button label are set in code; they ask the user to power the device
        // and plug in a network cable, and relabel the button as scan to add.
        tv_step.setText("将设备接通电源，连接网线，然后点击下一步");
        iv_tip.setImageResource(R.mipmap.image_device_add_gw_yq_1);
        btn_next.setText("扫描添加");
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // Reuses a waiting page already on the stack; SINGLETASK start avoids stacking a
            // second copy.
            YQGatewayAddWaitingFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(YQGatewayAddWaitingFragment.class);
            if (null == fragment) {
                fragment = new YQGatewayAddWaitingFragment();
            }
            this.start(fragment, SINGLETASK);
        }
    }
}
