/*
 * First step of the add flow inside NBIOTAddActivity. It reads the "type" extra from the host
 * activity's intent, then shows that model's step text and image from DeviceGuideTable. The next
 * button opens ConnectDeviceFragment for result with request code 2, reusing an instance already
 * in the stack when there is one.
 */
package com.elralio.smarthome.ui.device.adddevice.nb_iot;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class ZigbeeAddTip1Fragment extends BaseStackFragment {

    private String deviceType;
    private boolean isWifiConfig;

    private TitleView titleView;
    private TextView stepText;
    private ImageView tipImage;
    private TextView nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle arguments) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        deviceType = fragmentManager.getIntent().getStringExtra("type");
        getArguments();
        // An unknown or missing type shows empty step text and the launcher icon. These calls
        // write to views set in initView, so initView must run before initData.
        stepText.setText(DeviceGuideTable.getDescription(deviceType));
        tipImage.setImageResource(DeviceGuideTable.getIconRes(deviceType));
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
                });

        stepText = rootView.findViewById(R.id.tv_step);
        tipImage = rootView.findViewById(R.id.iv_tip);

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            // Reuses an existing instance when one is found; either way its arguments are replaced
            // with a bundle holding an empty "name".
            ConnectDeviceFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ConnectDeviceFragment.class);
            if (fragment == null) {
                fragment = new ConnectDeviceFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", "");
            fragment.setArguments(bundle);
            startForResult(fragment, 2);
        }
    }
}
