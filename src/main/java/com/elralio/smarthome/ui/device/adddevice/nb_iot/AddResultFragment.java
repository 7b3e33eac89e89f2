/*
 * Shows the outcome of adding or Wi-Fi configuring a device. initData reads the host activity's
 * intent extras and the "isSuccess" argument, then sets the icon, text, hint, failure area and
 * button label. It writes to views found in initView, so initView must run first, and it needs a
 * non-null arguments bundle. The done button opens the main screen on its device tab only after a
 * success, and in both cases it closes the host activity.
 */
package com.elralio.smarthome.ui.device.adddevice.nb_iot;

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

    /**
     * Overwritten in initData. Bundle.getBoolean returns false when "isSuccess" is missing, so a
     * bundle without that key shows the failure state.
     */
    private boolean resultSuccess = true;
    private String deviceType;
    private boolean isWifiConfig;

    private TitleView titleView;
    private ImageView resultIcon;
    private TextView resultText;
    private TextView findDeviceTip;
    private View failedLayout;
    private TextView doneButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_result;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle arguments) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        deviceType = fragmentManager.getIntent().getStringExtra("type");

        arguments = getArguments();
        resultSuccess = arguments.getBoolean("isSuccess");
        if (resultSuccess) {
            resultIcon.setImageResource(R.mipmap.icon_add_success);
            // isWifiConfig only switches the wording between the config and add messages; the icon
            // and the layout are the same for both.
            resultText.setText(isWifiConfig ? R.string.config_success : R.string.add_success);
            findDeviceTip.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);
            doneButton.setText(R.string.done);
        } else {
            resultIcon.setImageResource(R.mipmap.icon_add_failed);
            resultText.setText(isWifiConfig ? R.string.config_failed : R.string.add_failed);
            findDeviceTip.setVisibility(View.GONE);
            // On failure the failure area is INVISIBLE rather than GONE, so it stays hidden but
            // keeps its space in the layout; on success it takes no space.
            failedLayout.setVisibility(View.INVISIBLE);
            doneButton.setText(R.string.retry);
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.result))
                .setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragmentManager.finish();
                    }
                });;

        resultIcon = rootView.findViewById(R.id.iv_result);
        resultText = rootView.findViewById(R.id.tv_result);
        findDeviceTip = rootView.findViewById(R.id.tv_find_device_tip);
        failedLayout = rootView.findViewById(R.id.layout_failed_result);
        doneButton = rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == doneButton) {
            // On failure the button reads "retry", but it only closes the activity, which drops
            // the user back to the previous screen.
            if (resultSuccess) {
                Intent intent = new Intent(fragmentManager, MainActivity.class);
                intent.putExtra("tab", "device");
                startActivity(intent);
            }
            fragmentManager.finish();
        }
    }
}
