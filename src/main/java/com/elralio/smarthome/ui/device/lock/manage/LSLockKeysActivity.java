package com.elralio.smarthome.ui.device.lock.manage;

import com.elralio.smarthome.base.BaseStackFragment;

/**
 * Hosts LockKeyListFragment2, which reads deviceId (and token) from this activity's intent.
 */
public class LSLockKeysActivity extends DTLockKeysActivity {

    /**
     * Only the key list fragment is overridden; everything else comes from DTLockKeysActivity.
     */
    @Override
    protected BaseStackFragment newKeyListFragment() {
        return new LockKeyListFragment2();
    }
}
