package com.elralio.smarthome.ui.device.lock.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * Hosts LockKeyListFragment3, which reads deviceId (and token) from this activity's intent.
 */
public class MMLockKeysActivity extends BaseStackActivity {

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
        LockKeyListFragment3 lockKeyListFragment3 = findFragment(LockKeyListFragment3.class);
        if (lockKeyListFragment3 == null) {
            lockKeyListFragment3 = new LockKeyListFragment3();
            Intent intent = getIntent();
            if (intent != null) {
                lockKeyListFragment3.setArguments(intent.getExtras());
            }
            loadRootFragment(R.id.layout_container, lockKeyListFragment3);
        }
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }
}
