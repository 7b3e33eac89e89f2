/*
 * Connection step of the add flow, reached from OrviboCubeAddAPFragment once the phone is on the
 * device access point. Besides binding its layout, the class carries two navigation helpers.
 * toWifiConfigFragment forwards a caller-supplied bundle to OrviboCubeAddWifiFragment.
 * toFailedFragment opens the shared result screen with a failure flag. Its lifecycle hooks add
 * nothing to the base class beyond the layout id.
 */
package com.elralio.smarthome.ui.device.remotecontrol.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;

public class OrviboCubeAddConnectFragment extends BaseStackFragment {
    private TitleView titleView;
    private ImageView iv_tip;
    private int reconnect_count = 5;
    private long DELAY_TIME = 3000;
    private Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean isConnecting = false;
    private volatile boolean isDeviceInfoGetting = false;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_add_connect;
    }

    @Override
    public void initView() {
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The caller's bundle becomes the target's arguments unchanged, replacing any arguments on a
     * reused instance found in the activity's stack.
     */
    private void toWifiConfigFragment(Bundle bundle) {
        OrviboCubeAddWifiFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(OrviboCubeAddWifiFragment.class);
        if(fragment == null) {
            fragment = new OrviboCubeAddWifiFragment();
        }
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    /**
     * Result screen with "isSuccess" false, shared with the Elralio Wi-Fi add flow.
     */
    private void toFailedFragment() {
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if(fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }
}
