/*
 * Reuses the curtain detail screen but hides the progress layout and seek bar, leaving the open,
 * close and pause buttons as its controls.
 */
package com.elralio.smarthome.ui.device.curtain;

import android.view.View;

import com.xinqihome.smarthome.R;

public class CurtainWL2DetailActivity extends CurtainDetailActivity {

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.layout_progress).setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
    }
}
