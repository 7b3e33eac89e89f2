/*
 * Shows the outcome of an add or a Wi-Fi configuration. initView binds the views and the
 * listeners. initData then reads isSuccess from the fragment arguments and isWifiConfig from the
 * host intent to pick the icon, text, tip visibility and button label. The done button and the
 * back button both finish the host activity; a successful add that is not a configuration first
 * opens the main screen on its device tab.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.main.MainActivity;
import com.xinqihome.smarthome.R;

public class AddResultFragment extends BaseStackFragment {
    private TitleView titleView;
    private ImageView resultIcon;
    private TextView resultText;
    private TextView findDeviceTip;
    private View failedLayout;
    private TextView doneButton;

    private boolean isSuccess = true;
    private boolean isWifiConfig;

    @Override
    protected View getStatusBarPaddingView() {
        return this.titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_result;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        this.isWifiConfig = this.fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        this.isSuccess = this.getArguments().getBoolean("isSuccess");
        if(isSuccess){
            this.resultIcon.setImageResource(R.mipmap.icon_add_success);
            this.findDeviceTip.setVisibility(View.VISIBLE);
            this.failedLayout.setVisibility(View.GONE);
            // In Wi-Fi configuration mode the find-device tip is hidden even on success, and the
            // text reports configuration rather than adding.
            if(this.isWifiConfig){
                this.resultText.setText(R.string.config_success);
                this.findDeviceTip.setVisibility(View.GONE);
            }else {
                this.resultText.setText(R.string.add_success);
            }
            this.doneButton.setText(R.string.done);
        }else {
            this.resultIcon.setImageResource(R.mipmap.icon_add_failed);
            this.findDeviceTip.setVisibility(View.GONE);
            this.failedLayout.setVisibility(View.VISIBLE);
            if(this.isWifiConfig){
                this.resultText.setText(R.string.config_failed);
                this.findDeviceTip.setVisibility(View.GONE);
            }else {
                this.resultText.setText(R.string.add_failed);
            }
            // On failure the button is labelled retry; onClickView then only finishes the host
            // activity.
            this.doneButton.setText(R.string.retry);
        }
    }

    @Override
    public void initView() {
        titleView = this.rootView.findViewById(R.id.title_view);
        this.titleView.setTitle(getString(R.string.result)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity instead of popping back to earlier steps of the
                // flow.
                AddResultFragment.this.fragmentManager.finish();
            }
        });

        this.resultIcon = this.rootView.findViewById(R.id.iv_result);
        this.resultText = this.rootView.findViewById(R.id.tv_result);
        this.findDeviceTip = this.rootView.findViewById(R.id.tv_find_device_tip);
        this.failedLayout = this.rootView.findViewById(R.id.layout_failed_result);
        this.doneButton = this.rootView.findViewById(R.id.btn_done);
        this.doneButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if(v == doneButton){
            // Only a successful plain add opens MainActivity with tab "device"; configuration
            // results and failures just close the activity.
            if(isSuccess && !isWifiConfig) {
                Intent intent = new Intent(this.fragmentManager, MainActivity.class);
                intent.putExtra("tab", "device");
                startActivity(intent);
            }
            this.fragmentManager.finish();
        }
    }
}
