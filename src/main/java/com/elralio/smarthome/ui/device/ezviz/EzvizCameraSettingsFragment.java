/*
 * Arming settings screen with a single switch and a level label under a title bar whose back
 * button pops the stack. A tap sends the opposite of the stored defenceOn flag through
 * EzvizApi.setDeviceLevel while a loading dialog is shown. Success flips the flag; failure
 * restores the switch to it and shows the error text.
 */
package com.elralio.smarthome.ui.device.ezviz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.EzvizApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class EzvizCameraSettingsFragment extends BaseStackFragment {

    private TitleView titleView;
    private SwitchCompat defenceSwitch;
    private TextView levelText;
    private String deviceId;
    /**
     * Confirmed arming state; it starts false and changes only when setDeviceLevel succeeds.
     */
    private boolean defenceOn = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lorreno_defence_config;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitleText(getString(R.string.defence_config))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        defenceSwitch = rootView.findViewById(R.id.switch_defence);
        defenceSwitch.setOnClickListener(this);
        // Starts disabled, so taps are ignored until the switch is enabled.
        defenceSwitch.setEnabled(false);
        levelText = rootView.findViewById(R.id.tv_level);
    }

    @Override
    public void onClickView(View v) {
        if (v == defenceSwitch) {
            DialogManager.showLoading(fragmentManager, pageName);
            // With defenceOn true this sends 0; with false it sends 1.
            EzvizApi.getInstance().setDeviceLevel(deviceId, defenceOn? 0 : 1, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    // The switch toggled itself on tap, so this puts it back to the confirmed
                    // value.
                    defenceSwitch.setChecked(defenceOn);
                    ToastUtil.showToast(errorMsg);
                }

                @Override
                public void onSuccess(Object result) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    defenceOn = !defenceOn;
                }
            });
        }
    }

}
