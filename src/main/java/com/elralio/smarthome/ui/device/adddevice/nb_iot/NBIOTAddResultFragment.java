/*
 * Shows the outcome screen of the device-adding flow: it reads the wording flag and type from the
 * host activity's intent and the success flag from its fragment arguments, then switches icon,
 * message, hint visibility and button label between a success and a failure layout. The single
 * button either opens the main screen after a success or simply closes the host activity after a
 * failure.
 */
package com.elralio.smarthome.ui.device.adddevice.nb_iot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.main.MainActivity;

public class NBIOTAddResultFragment extends BaseStackFragment {

    private TitleView titleView;
    private ImageView iv_result;
    private TextView tv_result;
    private TextView tv_find_device_tip;
    private View layout_failed_result;
    private TextView btn_done;

    /**
     * Taken from the host intent; it only picks between the configuration wording and the add
     * wording of the result message.
     */
    private boolean isWifiConfig;

    private boolean isSuccess = true;
    private String type;
    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.result)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.finish();
            }
        });
        iv_result = rootView.findViewById(R.id.iv_result);
        tv_result = rootView.findViewById(R.id.tv_result);
        tv_find_device_tip = (TextView) rootView.findViewById(R.id.tv_find_device_tip);
        layout_failed_result = rootView.findViewById(R.id.layout_failed_result);

        btn_done = rootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");

        // The waiting screen sets this argument before starting the fragment; Bundle.getBoolean
        // returns false for an absent key, so a missing flag shows the failure layout.
        isSuccess = this.getArguments().getBoolean("isSuccess");
        if (isSuccess) {
            iv_result.setImageResource(R.mipmap.icon_add_success);
            if (isWifiConfig) {
                tv_result.setText(R.string.config_success);
            } else {
                tv_result.setText(R.string.add_success);
            }
            tv_find_device_tip.setVisibility(View.VISIBLE);
            layout_failed_result.setVisibility(View.GONE);

            btn_done.setText(R.string.done);
        } else {
            iv_result.setImageResource(R.mipmap.icon_add_failed);
            if (isWifiConfig) {
                tv_result.setText(R.string.config_failed);
            } else {
                tv_result.setText(R.string.add_failed);
            }
            tv_find_device_tip.setVisibility(View.GONE);
            // INVISIBLE hides the block but keeps its space in the layout, unlike GONE used in the
            // success branch.
            layout_failed_result.setVisibility(View.INVISIBLE);

            btn_done.setText(R.string.retry);
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_done) {
            if (isSuccess) {
                // The host activity serves as the intent context; "device" is passed under the
                // "tab" key to MainActivity, and the host is finished afterward so the add flow
                // does not stay behind it.
                Intent intent = new Intent(fragmentManager, MainActivity.class);
                intent.putExtra("tab", "device");
                startActivity(intent);
                fragmentManager.finish();
            } else {
                fragmentManager.finish();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_result;
    }
}
