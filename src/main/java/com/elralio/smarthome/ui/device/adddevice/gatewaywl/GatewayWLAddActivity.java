/*
 * Entry activity for adding a gateway. It picks the first screen from the type extra of its intent
 * and loads that screen as the root of the full-screen container.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class GatewayWLAddActivity extends BaseStackActivity {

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
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceType = getIntent().getStringExtra("type");
        // GW_WL02 starts at its own tip screen. Any other type goes to GatewayAddTip1Fragment,
        // including a missing extra, because TextUtils.equals returns false for a null against
        // "GW_WL02".
        if (TextUtils.equals(deviceType, "GW_WL02")) {
            GatewayWL02TipFragment tip2Fragment = findFragment(GatewayWL02TipFragment.class);
            // Only a newly created fragment gets arguments and is loaded. A fragment already in
            // the stack after recreation is left as is, so the root is not added twice.
            if (tip2Fragment == null) {
                tip2Fragment = new GatewayWL02TipFragment();
                Intent intent = getIntent();
                if (intent != null) {
                    // All intent extras, including type, are passed on as the fragment's
                    // arguments. getExtras returns null when the intent has no extras, which
                    // leaves the fragment without arguments.
                    Bundle args = intent.getExtras();
                    tip2Fragment.setArguments(args);
                }
                loadRootFragment(R.id.layout_container, tip2Fragment);
            }
        } else {
            GatewayAddTip1Fragment tip1Fragment = findFragment(GatewayAddTip1Fragment.class);
            if (tip1Fragment == null) {
                tip1Fragment = new GatewayAddTip1Fragment();
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle args = intent.getExtras();
                    tip1Fragment.setArguments(args);
                }
                loadRootFragment(R.id.layout_container, tip1Fragment);
            }
        }

    }


}
