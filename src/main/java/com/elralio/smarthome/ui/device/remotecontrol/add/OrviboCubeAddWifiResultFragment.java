/*
 * Shows the final result step of adding a device over Wi-Fi, with an image and tips picked from
 * the "type" extra of the host activity's intent. The back arrow and Retry only finish the host
 * activity. Done also opens MainActivity on its device tab before finishing.
 */
package com.elralio.smarthome.ui.device.remotecontrol.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.main.MainActivity;

public class OrviboCubeAddWifiResultFragment extends BaseStackFragment{

    private TitleView titleView;
    private ImageView iv_result;
    private TextView btn_done;
    private TextView btn_retry;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_add_wifi_result;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // Back finishes the whole host activity instead of popping one fragment, so earlier steps
        // of the flow are not shown again.
        titleView.title(getString(R.string.result)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.finish();
            }
        });

        iv_result = rootView.findViewById(R.id.iv_result);
        btn_done = rootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
        btn_retry = rootView.findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String type = fragmentManager.getIntent().getStringExtra("type");
        // For any type other than "RC_OR" or "RC_OC", the layout's default image and tips are left
        // unchanged.
        if("RC_OR".equals(type)){
            iv_result.setImageResource(R.mipmap.image_device_add_rc_or_3);
        }else if("RC_OC".equals(type)){
            iv_result.setImageResource(R.mipmap.image_orvibo_rc_oc_detail);
            // For RC_OC the two layout tips are overwritten with fixed Chinese texts about the red
            // indicator light going out or flashing.
            TextView tv_tip1 = rootView.findViewById(R.id.tv_tip1);
            tv_tip1.setText("配置成功：红色指示灯熄灭");
            TextView tv_tip2 = rootView.findViewById(R.id.tv_tip2);
            tv_tip2.setText("配置成功：红色指示灯闪烁");
        }
    }

    @Override
    public void onClickView(View v) {
        if(v == btn_done){
            // The "tab" extra set to "device" is handed to MainActivity, and the host activity is
            // then finished.
            Intent i = new Intent(fragmentManager, MainActivity.class);
            i.putExtra("tab", "device");
            startActivity(i);
            fragmentManager.finish();
        }else if(v == btn_retry){
            // Retry finishes the host activity, which leaves this add flow.
            fragmentManager.finish();
        }
    }
}
