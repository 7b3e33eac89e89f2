/*
 * Hosts the first step of a device-adding flow in a full-screen fragment container. The activity
 * has no views or click handling of its own; it only places OrviboCubeAddTip1Fragment as the root
 * fragment.
 */
package com.elralio.smarthome.ui.device.remotecontrol.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class OrviboCubeAddActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void initView() {

    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change or state restore, the fragment manager has already
        // recreated the fragment. Loading another one without this check would stack a duplicate.
        if (findFragment(OrviboCubeAddTip1Fragment.class) == null) {
            loadRootFragment(R.id.layout_container, new OrviboCubeAddTip1Fragment());
        }
    }
}
