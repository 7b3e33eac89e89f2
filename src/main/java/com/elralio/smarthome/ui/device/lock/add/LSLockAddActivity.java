/*
 * Hosts the lock-adding flow in a full-screen fragment container without translucent status bar
 * support. On creation it loads LockScanTipFragment as the root fragment, and that screen leads on
 * to the scan-and-bind screen and then to a result page.
 */
package com.elralio.smarthome.ui.device.lock.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.xinqihome.smarthome.R;

public class LSLockAddActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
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
        // If the stack already holds a LockScanTipFragment, nothing is loaded, so a second root is
        // never stacked on top of it.
        BaseStackFragment fragment = findFragment(LockScanTipFragment.class);
        if (fragment == null) {
            // 如果未创建Fragment则创建
            fragment = new LockScanTipFragment();

            // 传递参数
            Bundle args = new Bundle();
            fragment.setArguments(args);

            loadRootFragment(R.id.layout_container, fragment);
        }
    }

}
