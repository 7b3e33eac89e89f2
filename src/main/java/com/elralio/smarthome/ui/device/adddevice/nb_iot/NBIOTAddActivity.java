/*
 * Full-screen host activity for the add flow, with translucency turned off. On creation it loads
 * ZigbeeAddTip1Fragment as the root of its fragment stack.
 */
package com.elralio.smarthome.ui.device.adddevice.nb_iot;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class NBIOTAddActivity extends BaseStackActivity {
    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated and the fragment stack already holds this fragment, no
        // second root is loaded.
        ZigbeeAddTip1Fragment fragment = findFragment(ZigbeeAddTip1Fragment.class);
        if (fragment == null) {
            fragment = new ZigbeeAddTip1Fragment();
            // The root gets an empty bundle; it reads its device type from this activity's intent
            // instead.
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            loadRootFragment(R.id.layout_container, fragment);
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
}
