/*
 * Shows the first step of adding a lock: an instruction text, a tip image and a scan button. The
 * button opens LockAddWaitingFragment for result, reusing one already in the stack, and that
 * fragment launches the QR scanner itself.
 */
package com.elralio.smarthome.ui.device.lock.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class LockScanTipFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView nextButton;
    private TextView stepText;
    private ImageView tipImage;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initData(Bundle args) {
        getArguments();
        fragmentManager.getIntent().getStringExtra("type");

        // initData writes to views that initView looks up, so it relies on initView having run
        // first; otherwise these calls meet null fields.
        String step =  "1、安装电池" +
                "\n2、扫描设备上的二维码进行绑定";

        stepText.setText(step);
        tipImage.setImageResource(R.mipmap.image_device_add_lc_ls_1);


        nextButton.setText("扫描添加");
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // Back is routed through the host activity's onBackPressedSupport, the same call the later
        // screens use to leave the flow.
        titleView.setTitle(getString(R.string.add_device)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });

        stepText = rootView.findViewById(R.id.tv_step);
        tipImage = rootView.findViewById(R.id.iv_tip);

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            //进入等待页面
            LockAddWaitingFragment targetFragment =
                    ((BaseStackActivity) fragmentManager).findFragment(LockAddWaitingFragment.class);
            if (null == targetFragment) {
                targetFragment = new LockAddWaitingFragment();
            }
            // This request code 2 belongs to the fragment result and is separate from the code 2
            // that the waiting fragment uses for the scanner activity.
            startForResult(targetFragment, 2);
        }
    }
}
