/*
 * Shows the outcome of pairing an infrared remote button, chosen by the boolean "result" extra,
 * which counts as failure when absent. onCreate binds the views, then fills the title, image,
 * heading, summary and action label from one of two fixed resource sets.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class IRHMAddButtonResultActivity extends BaseStackActivity {

    /**
     * Title bar whose left button is wired in onCreate to run the same back handling as the system
     * back key.
     */
    private TitleView titleView;
    private ImageView resultImage;
    private TextView resultText;
    private TextView summaryText;
    private TextView doneButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_irrc_add_button_result;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onClick(View v) {
        // Only the done button ends the screen here; clicks from any other view fall through
        // without effect.
        if (v == doneButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView = findViewById(R.id.title_view);
        resultImage = findViewById(R.id.iv_result);
        resultText = findViewById(R.id.tv_result);
        summaryText = findViewById(R.id.tv_summary);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

        boolean result = getIntent().getBooleanExtra("result", false);

        titleView.setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });

        // Title and heading share one string per outcome, so the two always match.
        if (result) {
            titleView.setTitle(getString(R.string.ir_rc_btn_pair_success));
            resultImage.setImageResource(R.mipmap.icon_add_success);
            resultText.setText(R.string.ir_rc_btn_pair_success);
            summaryText.setText(R.string.ir_rc_btn_pair_success_summary);
            doneButton.setText(R.string.done);
        } else {
            titleView.setTitle(getString(R.string.ir_rc_btn_pair_failed));
            resultImage.setImageResource(R.mipmap.icon_add_failed);
            resultText.setText(R.string.ir_rc_btn_pair_failed);
            summaryText.setText(R.string.ir_rc_btn_pair_failed_summary);
            doneButton.setText(R.string.retry);
        }
    }
}
