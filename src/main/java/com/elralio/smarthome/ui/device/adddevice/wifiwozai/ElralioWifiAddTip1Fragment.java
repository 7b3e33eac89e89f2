/*
 * First tip screen of the add flow. It shows the step-1 instruction text and image for the
 * intent's "type" through ElralioWifiAddDataManager. The title changes to the Wi-Fi setting string
 * when the host intent carries isWifiConfig. The next button moves on to
 * ElralioWifiAddWifiFragment.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class ElralioWifiAddTip1Fragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView tv_step;
    private ImageView iv_tip;

    private TextView btn_next;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            // The back arrow calls onBackPressedSupport on the host instead of finishing it,
            // unlike the result screen's back arrow.
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });
        tv_step = (TextView) rootView.findViewById(R.id.tv_step);
        iv_tip = (ImageView) rootView.findViewById(R.id.iv_tip);

        btn_next = (TextView) rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        boolean isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if(isWifiConfig)
        {
            titleView.title(getString(R.string.wifi_setting));
        }
        // Both type and the Wi-Fi flag are read from the host activity's intent. A null or
        // unlisted type gives empty step text and the launcher icon.
        String type = fragmentManager.getIntent().getStringExtra("type");
        tv_step.setText(ElralioWifiAddDataManager.getStep1Text(type));
        iv_tip.setImageResource(ElralioWifiAddDataManager.getStep1Image(type));
    }

    @Override
    public void onClickView(View view) {
        if(view == btn_next){
            // Reuses any ElralioWifiAddWifiFragment that findFragment returns and creates a new
            // one only when it returns null. It then starts the fragment with the SINGLETASK mode.
            ElralioWifiAddWifiFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddWifiFragment.class);
            if(fragment == null){
                fragment = new ElralioWifiAddWifiFragment();
            }
            start(fragment, SINGLETASK);
        }
    }
}
