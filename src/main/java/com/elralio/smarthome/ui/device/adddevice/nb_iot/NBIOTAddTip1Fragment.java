/*
 * Shows the first instruction step of adding a device: the step text and illustration come from
 * NBIOTAddDataManager for the type passed in the host activity's intent, and the next button moves
 * on to the waiting screen, where scanning and binding happen. The back arrow defers to the host
 * activity's back handling.
 */
package com.elralio.smarthome.ui.device.adddevice.nb_iot;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class NBIOTAddTip1Fragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView tv_step;
    private ImageView iv_tip;
    private TextView btn_next;
    private boolean isWifiConfig;
    private String type;


    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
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
    public void initData(Bundle savedInstanceState) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");

        getArguments();

        // An unknown or missing type leaves the text empty and shows the launcher icon rather than
        // failing.
        tv_step.setText(NBIOTAddDataManager.getStep1Text(type));
        iv_tip.setImageResource(NBIOTAddDataManager.getStep1Image(type));
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // Reuses a waiting fragment already held by the host when there is one instead of
            // building a new instance; its arguments are replaced with a fresh bundle each time.
            NBIOTAddWaitingFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(NBIOTAddWaitingFragment.class);
            if (fragment == null) {
                fragment = new NBIOTAddWaitingFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", "");
            fragment.setArguments(bundle);
            // SINGLETASK is passed as the launch mode to the base class's start.
            start(fragment, SINGLETASK);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }
}
