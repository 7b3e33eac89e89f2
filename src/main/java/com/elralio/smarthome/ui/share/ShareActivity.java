/*
 * Hosts the share management screen: a title bar whose right text opens ShareBatchActivity, and a
 * two-tab bar that switches between two root fragments. Tab index 0 (device) shows
 * DeviceShareListFragment and index 1 (scene) shows ShareDeviceListFragment, so the order of the
 * addItem calls must match the fragments array. onCreate fills that array, and the tab listener
 * reads it each time a tab changes.
 */
package com.elralio.smarthome.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.bottombar.TabItem3;
import com.elralio.smarthome.support.view.bottombar.TextTabBar;
import com.xinqihome.smarthome.R;

public class ShareActivity extends BaseStackActivity {

    private TitleView titleView;

    private TextTabBar tabBar;
    /**
     * Indexed by tab position and filled in onCreate.
     */
    private BaseStackFragment[] fragments = new BaseStackFragment[2];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected void initView() {

        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.share_manage))
                .setRightText(getString(R.string.batch_share), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ShareActivity.this, ShareBatchActivity.class));
                    }
                })
                .bindActivity(this);

        tabBar = findViewById(R.id.tabbar);
        tabBar.addItem(new TabItem3(this, getString(R.string.device)))
                .addItem(new TabItem3(this, getString(R.string.scene)));

        tabBar.setOnTabSelectedListener(new TextTabBar.TabSelectedListener() {
            @Override
            public void onTabReselected(int id) {
            }

            @Override
            public void onTabUnselected(int id) {

            }

            @Override
            public void onTabSelected(int oldPosition, int newPosition) {
                // Switches between the fragments at the old and new tab positions; both were
                // loaded as roots in onCreate.
                startFragmentFrom(fragments[oldPosition], fragments[newPosition]);
            }
        });
    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation, both fragments are made and loaded with index 0 shown. When a
        // DeviceShareListFragment is already present, the existing instances are looked up and
        // nothing is added a second time.
        BaseStackFragment fragment = findFragment(DeviceShareListFragment.class);
        if(fragment == null) {
            fragments[0] = new DeviceShareListFragment();
            fragments[1] = new ShareDeviceListFragment();

            loadMultipleRootFragments(R.id.layout_container, 0, fragments[0], fragments[1]);
        }
        else {
            fragments[0] = fragment;
            fragments[1] = findFragment(ShareDeviceListFragment.class);
        }
    }
}
