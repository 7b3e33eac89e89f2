/*
 * Shows the device reset tip in the add-device flow and opens SmartConfigFragment when the user
 * taps next. initView binds the views, and initData then fills them from the host activity's
 * intent. The "isWifiConfig" extra swaps the title, and the "type" extra picks the tip text and
 * image.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class AddTipStepFragment extends BaseStackFragment {
    private TitleView titleView;
    private ImageView tipImage;
    private TextView tipText;
    private TextView nextButton;


    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    /**
     * Needs initView to have run first, because it writes to titleView, tipText and tipImage.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        // The flag defaults to false when the extra is absent, so the add-device title set in
        // initView stays.
        boolean isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if (isWifiConfig) {
            titleView.setTitle(getString(R.string.wifi_setting));
        }
        String type = fragmentManager.getIntent().getStringExtra("type");
        // Calling equals on the literal stays safe when the "type" extra is missing. Any unmatched
        // type keeps the layout's default text and image.
        if ("CM_DH".equals(type)) {
            tipText.setText("请确认设备绿灯闪烁\n如果未见设备绿灯闪烁，可长按设备摄像头下方复位按键10秒，至设备重启恢复默认");
            tipImage.setImageResource(R.mipmap.image_device_add_cm_dh_2);
        } else if ("CM_DH7".equals(type)) {
            tipText.setText("请确认设备绿灯闪烁\n如果未见设备绿灯闪烁，可长按设备背面reset键10秒");
            tipImage.setImageResource(R.mipmap.image_device_add_cm_dh7_1);
        } else if ("CA_LC3".equals(type)) {
            tipText.setText("请确认设备绿灯闪烁\n如果未见设备绿灯闪烁，可长按设备背面reset键10秒");
            // CA_LC3 reuses the CM_DH image but shows the CM_DH7 wording.
            tipImage.setImageResource(R.mipmap.image_device_add_cm_dh_2);
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        tipText = rootView.findViewById(R.id.tv_step);
        tipImage = rootView.findViewById(R.id.iv_tip);
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            // 打开下一页
            SmartConfigFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(SmartConfigFragment.class);
            if (fragment == null) {
                fragment = new SmartConfigFragment();
            }
            // Hands the next page a new Bundle holding this fragment's arguments, so later changes
            // there don't touch this fragment's own bundle.
            fragment.setArguments(new Bundle(getArguments()));
            // Request code 2 is the value used throughout this flow.
            startForResult(fragment, 2);
        }
    }
}
