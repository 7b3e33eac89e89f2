/*
 * Shows the outcome of an add or Wi-Fi configuration attempt, then decides where the single button
 * leads. initData reads isWifiConfig from the host activity's intent and isSuccess from the
 * fragment arguments. It uses them to pick the icon, message, tip visibility, failure layout and
 * button label, so it relies on initView having bound those views first. onClickView uses the same
 * two flags to choose between opening MainActivity and simply finishing the host activity.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.main.MainActivity;

public class ElralioWifiAddResultFragment extends BaseStackFragment {

    private TitleView titleView;
    private ImageView iv_result;
    private TextView tv_result;
    private TextView tv_find_device_tip;
    private TextView btn_done;
    /**
     * Comes from the host intent, not the arguments. When true, the messages switch to the
     * config_* strings and the find-device tip stays hidden.
     */
    private boolean isWifiConfig;
    private View layout_failed_result;

    /**
     * The true default does not survive, because initData replaces it with the value from the
     * arguments.
     */
    private boolean isSuccess = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_result;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.result)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.finish();
            }
        });
        iv_result = (ImageView) rootView.findViewById(R.id.iv_result);
        tv_result = (TextView) rootView.findViewById(R.id.tv_result);
        tv_find_device_tip = (TextView) rootView.findViewById(R.id.tv_find_device_tip);
        layout_failed_result = (View) rootView.findViewById(R.id.layout_failed_result);
        btn_done = (TextView) rootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);

    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        Intent intent = fragmentManager.getIntent();
        isWifiConfig = intent.getBooleanExtra("isWifiConfig", false);

        Bundle bundle = getArguments();
        // Bundle.getBoolean gives false for a missing key, so a caller that omits "isSuccess"
        // lands on the failure layout with a retry label.
        isSuccess = bundle.getBoolean("isSuccess");
        if(isSuccess){
            iv_result.setImageResource(R.mipmap.icon_add_success);
            tv_find_device_tip.setVisibility(View.VISIBLE);
            layout_failed_result.setVisibility(View.GONE);
            // Hides the find-device tip that was just made visible, so the tip shows only after a
            // successful add.
            if(isWifiConfig){
                tv_result.setText(R.string.config_success);
                tv_find_device_tip.setVisibility(View.GONE);
            }else {
                tv_result.setText(R.string.add_success);
            }
            btn_done.setText(R.string.done);
        }else{
            iv_result.setImageResource(R.mipmap.icon_add_failed);
            tv_find_device_tip.setVisibility(View.GONE);
            layout_failed_result.setVisibility(View.VISIBLE);
            if(isWifiConfig){
                tv_result.setText(R.string.config_failed);
                tv_find_device_tip.setVisibility(View.GONE);
            }else {
                tv_result.setText(R.string.add_failed);
            }
            btn_done.setText(R.string.retry);
        }
    }

    @Override
    public void onClickView(View view) {
        if(view == btn_done){
            // Only a successful add opens MainActivity with "tab" set to "device" before closing
            // the host. A failure, whose button reads retry, or any Wi-Fi config result just
            // finishes the host activity.
            if(isSuccess && ! isWifiConfig){
                Intent intent = new Intent(fragmentManager, MainActivity.class);
                intent.putExtra("tab", "device");
                startActivity(intent);
                fragmentManager.finish();
            }else{
                fragmentManager.finish();
            }
        }
    }
}
