/*
 * Hosts the trigger editor, an AddSceneFragment placed in a full-screen container. The fragment
 * gets the launching intent's extras as its arguments, such as the sceneId sent when editing an
 * existing trigger.
 */
package com.elralio.smarthome.ui.automation.trigger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class AddTriggerActivity extends BaseStackActivity {

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After the activity is recreated the fragment already exists, so the check stops a second
        // copy from being stacked.
        AddSceneFragment fragment = findFragment(AddSceneFragment.class);

        if (fragment == null) {
            fragment = new AddSceneFragment();

            Intent intent = getIntent();
            if (intent != null) {
                // Forwards the extras unchanged; with no extras the fragment gets null arguments.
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
    public void onClickView(View v) {

    }
}
