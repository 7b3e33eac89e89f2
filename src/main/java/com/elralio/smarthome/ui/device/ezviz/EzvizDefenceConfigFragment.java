/*
 * Shows one switch that changes a camera's defence status through EzvizApiUnit, and keeps
 * isDefenceOpen as the last state the server accepted. A tap shows a loading dialog and asks for
 * the opposite of that cached state. On success the cache is flipped to match the switch. On
 * failure the switch is set back to the cache and the server's error is shown as a toast.
 */
package com.elralio.smarthome.ui.device.ezviz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.EzvizApiUnit;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

public class EzvizDefenceConfigFragment extends BaseStackFragment {
    private TitleView titleView;
    private SwitchCompat switch_defence;
    private TextView tv_level;

    private String deviceId;
    /**
     * Last defence state the server confirmed. It starts false, so the first request sends 1. The
     * switch is reset to this value whenever a request fails.
     */
    private boolean isDefenceOpen = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lorreno_defence_config;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.defence_config)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });

        switch_defence = rootView.findViewById(R.id.switch_defence);
        // The fragment itself is the click listener; onClickView below picks out this switch by
        // comparing references.
        switch_defence.setOnClickListener(this);
        // The switch starts disabled, so it passes no taps to onClickView until something enables
        // it.
        switch_defence.setEnabled(false);

        tv_level = rootView.findViewById(R.id.tv_level);

    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClickView(View v) {
        if (v == switch_defence) {
            // pageName is the dialog tag, and both callbacks dismiss the dialog with that same
            // tag.
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // The click has already flipped the switch on screen, so this sends the opposite of
            // the cached state: open (true) sends 0, closed sends 1.
            EzvizApiUnit.getInstance().setDefenceStatus(deviceId, isDefenceOpen ? 0 : 1, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // Flip the cache only after the server accepts the change, so it matches what
                    // the switch now shows.
                    isDefenceOpen = !isDefenceOpen;
                }

                @Override
                public void onFail(int code, String error) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // Put the switch back to the confirmed state, undoing the toggle the tap made
                    // on screen.
                    switch_defence.setChecked(isDefenceOpen);
                    ToastUtil.showToast(error);
                }
            });
        }

    }
}
