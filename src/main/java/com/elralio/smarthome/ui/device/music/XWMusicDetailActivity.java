/*
 * Hosts the music player screen: a full-screen fragment container whose root is a PlayerFragment,
 * with translucent mode turned off.
 */
package com.elralio.smarthome.ui.device.music;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class XWMusicDetailActivity extends BaseStackActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the existing PlayerFragment, so a new
        // one is added only on a fresh start to avoid stacking two players.
        PlayerFragment fragment = findFragment(PlayerFragment.class);
        if (fragment == null) {
            fragment = new PlayerFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            loadRootFragment(R.id.layout_container, fragment);
        }
    }

    @Override public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    public void onClickView(View v) {

    }


}
