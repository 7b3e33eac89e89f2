/*
 * Hosts the scene create/edit screen by building an AddSceneFragment, giving it the launching
 * intent's extras (such as sceneId or templateSceneId) as arguments, and loading it into the
 * container. If findFragment already finds an AddSceneFragment, nothing new is added and that
 * instance keeps its own arguments.
 */
package com.elralio.smarthome.ui.automation.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * 创建或修改场景
 */
public class AddSceneActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a second copy from being added on top of one the host already
        // holds.
        AddSceneFragment fragment = findFragment(AddSceneFragment.class);
        if (fragment == null){
            fragment = new AddSceneFragment();
            Intent intent = getIntent();
            if (intent != null){
                fragment.setArguments(intent.getExtras());
            }
            loadRootFragment(R.id.layout_container, fragment);
        }
    }
}
