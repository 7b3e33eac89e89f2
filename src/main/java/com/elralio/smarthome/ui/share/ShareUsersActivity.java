/*
 * Hosts ShareUserListFragment full screen, following the same pattern as ShareBatchActivity. The
 * launching intent's extras become the fragment's arguments. The fragment is made and loaded as
 * root only when findFragment returns null, so recreation reuses the restored instance.
 */
package com.elralio.smarthome.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class ShareUsersActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareUserListFragment fragment = findFragment(ShareUserListFragment.class);
        if (fragment == null) {
            fragment = new ShareUserListFragment();
            Intent intent = getIntent();
            if (null != intent) {
                // getExtras may be null when the intent has no extras, and then the fragment gets
                // null arguments.
                fragment.setArguments(intent.getExtras());
            }
            loadRootFragment(R.id.layout_container, fragment);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
    }

    @Override
    public boolean useLightStatusBar() {
        return true;
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    public void onClickView(View view) {

    }
}
