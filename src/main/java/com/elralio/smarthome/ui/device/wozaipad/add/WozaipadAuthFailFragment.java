/*
 * Failure screen shown after a QR binding attempt fails. Retry finishes the host activity with
 * RESULT_OK, a "type" of 2 and the host intent's "device_type". Cancel finishes it without setting
 * a result.
 */
package com.elralio.smarthome.ui.device.wozaipad.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class WozaipadAuthFailFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView retryButton;
    private TextView cancelButton;
    private String qrCode;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /**
     * Retry and cancel both reach the final finish call, and the early return stops any other view
     * from closing the screen. Cancel skips setResult, so unless a result was set earlier, the
     * caller receives RESULT_CANCELED.
     */
    @Override
    public void onClickView(View v) {
        if (v == retryButton) {
            Intent intent = new Intent();
            // A "type" of 2 tells the caller to retry. The success path in WozaipadAuthFragment
            // returns 1 instead.
            intent.putExtra("type", 2);
            String deviceType = fragmentManager.getIntent().getStringExtra("device_type");
            intent.putExtra("device_type", deviceType);
            fragmentManager.setResult(Activity.RESULT_OK, intent);
        } else if (v != cancelButton) {
            return;
        }
        fragmentManager.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozaipad_auth_fail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            qrCode = args.getString("qrCode");
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.auth_login))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        retryButton = rootView.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }
}
