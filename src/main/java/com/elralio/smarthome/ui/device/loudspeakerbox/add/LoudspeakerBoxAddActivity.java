/*
 * Opens the add-device guide screen for a speaker type given by the "type" intent extra. That
 * extra selects the layout and the title. The "type" extra must be present, because switching on a
 * null String throws a NullPointerException, and initView reads the same extra to look up the
 * default device name.
 */
package com.elralio.smarthome.ui.device.loudspeakerbox.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class LoudspeakerBoxAddActivity extends BaseStackActivity {
    private TitleView titleView;

    @Override
    protected int getLayoutId() {
        String type = getIntent().getStringExtra("type");
        // "LB_XB" and "LB_TM" each have their own guide layout. Any other value falls back to the
        // third layout.
        switch (type) {
            case "LB_XB":
                return R.layout.activity_add_device_lbxiaobai;
            case "LB_TM":
                return R.layout.activity_add_device_tmallgenie;
            default:
                return R.layout.activity_add_device_xiaodu;
        }
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        String type = getIntent().getStringExtra("type");
        titleView = findViewById(R.id.title_view);
        // The title is a string resource id that DeviceInfoMap maps from the same type string.
        titleView.setTitle(getString(DeviceInfoMap.getDefaultNameByType(type)))
                .bindBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {
    }
}
