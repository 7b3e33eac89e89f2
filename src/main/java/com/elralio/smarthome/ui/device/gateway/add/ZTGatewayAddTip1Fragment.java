/*
 * Shows the first step of adding this gateway: a fixed tip picture and two buttons, one for a
 * wired link and one for Wi-Fi. Either button opens ZTGatewayAddAPFragment and passes on the
 * deviceId from this page's arguments together with an isWire flag that tells the later pages
 * which path was chosen.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class ZTGatewayAddTip1Fragment extends BaseStackFragment {

    private TitleView titleView;

    private static final String GET_DATA = "get_data";
    /**
     * Request code passed to start() when the next page is opened.
     */
    private static final int REQUEST_QR = 2;

    private TextView btn_wire , btn_wifi;
    private String deviceId;
    private ImageView iv_tip;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });
        iv_tip = rootView.findViewById(R.id.iv_tip);
        btn_wire = rootView.findViewById(R.id.btn_wire);
        // Clicks on both buttons go to onClickView, which tells them apart by comparing view
        // references.
        btn_wire.setOnClickListener(this);
        btn_wifi = rootView.findViewById(R.id.btn_wifi);
        btn_wifi.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null){
            // deviceId stays null when the page was opened without arguments, and that null is
            // passed on unchanged.
            deviceId = bundle.getString("deviceId");
        }
        String type = fragmentManager.getIntent().getStringExtra("type");
        // The same picture is shown whatever the activity's type extra holds.
        iv_tip.setImageResource(R.mipmap.image_device_add_gw_zt_1);

    }

    private void toAPFragment(String deviceId,boolean isWire){
        // Reuses an instance already on the activity's stack if there is one, so its arguments are
        // replaced instead of a second copy being created.
        ZTGatewayAddAPFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ZTGatewayAddAPFragment.class);
        if(fragment == null){
            fragment = new ZTGatewayAddAPFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId",deviceId);
        bundle.putBoolean("isWire",isWire);
        fragment.setArguments(bundle);
        // start keeps this page on the stack, so Back from the next page returns here.
        start(fragment,REQUEST_QR);
    }

    @Override
    public void onClickView(View v) {
        if(v == btn_wire){
            toAPFragment(deviceId,true);
        }else if(v == btn_wifi){
            toAPFragment(deviceId,false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_tip1;
    }
}
