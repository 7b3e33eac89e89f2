/*
 * Hosts one template screen: it reads the TemplateBean from the launching intent and loads either
 * the scene or the linkage fragment as the root of its container, handing that fragment all of the
 * intent's extras.
 */
package com.elralio.smarthome.ui.automation.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.automation.TemplateBean;
import com.xinqihome.smarthome.R;

public class TemplateActivity extends BaseStackActivity {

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
        Intent intent = getIntent();
        // Without an intent nothing is loaded and the container stays empty.
        if (intent == null) {
            return;
        }

        TemplateBean templateBean = (TemplateBean) intent.getSerializableExtra("templateBean");
        BaseStackFragment fragment;
        // Type 0 selects the scene fragment; any other type value selects the linkage fragment.
        if (templateBean.type == 0) {
            TemplateSceneFragment fragment1 = findFragment(TemplateSceneFragment.class);
            // If findFragment already returns an instance, return so a second root is not loaded
            // over it.
            if (fragment1 != null) {
                return;
            }
            fragment = new TemplateSceneFragment();
        } else {
            TemplateLinkageFragment fragment2 = findFragment(TemplateLinkageFragment.class);
            if (fragment2 != null) {
                return;
            }
            fragment = new TemplateLinkageFragment();
        }
        // The fragment reads "templateBean" from these arguments itself.
        fragment.setArguments(intent.getExtras());
        loadRootFragment(R.id.layout_container, fragment);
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
    public void onClickView(View view) {

    }
}
