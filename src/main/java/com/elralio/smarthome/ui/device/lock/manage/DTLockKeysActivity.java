/*
 * Hosts a lock key list as the root of a fragment stack. onCreate builds the fragment from
 * newKeyListFragment, gives it the intent extras as arguments, and loads it unless findFragment
 * already finds one of that class. The subclasses shown swap only this factory to show another key
 * list.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.xinqihome.smarthome.R;

/**
 * Hosts LockKeyListFragment, which reads deviceId (and token) from this activity's intent.
 */
public class DTLockKeysActivity extends BaseStackActivity {

    @Override
    public void onClickView(View view) {

    }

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
        BaseStackFragment keyListFragment = newKeyListFragment();
        if (findFragment(keyListFragment.getClass()) == null) {
            Intent intent = getIntent();
            // Extras may be null; the fragment then gets null arguments, not an empty bundle.
            if (intent != null) {
                keyListFragment.setArguments(intent.getExtras());
            }
            loadRootFragment(R.id.layout_container, keyListFragment);
        }
    }

    protected BaseStackFragment newKeyListFragment() {
        return new LockKeyListFragment();
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }
}
