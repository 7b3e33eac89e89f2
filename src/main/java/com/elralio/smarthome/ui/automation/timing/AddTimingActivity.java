/*
 * Hosts the timing editor: it inflates a full-screen fragment container and places one
 * AddTimingFragment as its root, passing the launching intent's extras to it as arguments so the
 * fragment can choose between edit and create mode.
 */
package com.elralio.smarthome.ui.automation.timing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class AddTimingActivity extends BaseStackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing instance, such as one restored after recreation, is reused so a second root
        // fragment is not stacked; only a newly created one gets the extras and is loaded.
        AddTimingFragment addSceneFragment = findFragment(AddTimingFragment.class);
        if (addSceneFragment == null) {
            addSceneFragment = new AddTimingFragment();
            Intent intent = getIntent();
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    addSceneFragment.setArguments(bundle);
                }
            loadRootFragment(R.id.layout_container, addSceneFragment);
        }
    }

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
    public void onClickView(View v) {
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

}
