package com.elralio.smarthome.ui.device.lock.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * Hosts LockKeyListFragment2, which reads deviceId (and token) from this activity's intent.
 */
public class LSLockKeysActivity extends BaseStackActivity {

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
        LockKeyListFragment2 lockKeyListFragment2 = findFragment(LockKeyListFragment2.class);
        if (lockKeyListFragment2 == null) {
            lockKeyListFragment2 = new LockKeyListFragment2();
            Intent intent = getIntent();
            if (intent != null) {
                lockKeyListFragment2.setArguments(intent.getExtras());
            }
            loadRootFragment(R.id.layout_container, lockKeyListFragment2);
        }
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }
}
