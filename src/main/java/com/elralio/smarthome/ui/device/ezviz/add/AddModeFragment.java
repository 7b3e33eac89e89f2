/*
 * Shows the first step of adding a device over a wired or Wi-Fi link: an instruction to power on
 * the device, an image, and two buttons. Either button records the chosen link in isWire and then
 * opens QRCodeActivity for a scan. The result comes back through onActivityResult, which hands the
 * scanned text to handleQrResult. A cancelled or empty scan leaves this screen through the host
 * activity's back handling.
 */
package com.elralio.smarthome.ui.device.ezviz.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.xinqihome.smarthome.R;

/**
 * WIFI/网线选择
 */
public class AddModeFragment extends BaseStackFragment {
    private TitleView titleView;

    private TextView tvStep;
    private ImageView ivTip;
    private TextView btnWire;
    private TextView btnWifi;

    /**
     * Set just before each scan is launched, so it reflects the button pressed last; it is false
     * (Wi-Fi) until a button is pressed.
     */
    private boolean isWire = false;
    private String type;


    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_legrand_gateway_add_tip1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // fragmentManager is the host activity here, so this reads the extra that started the
        // whole add flow rather than this fragment's arguments.
        type = fragmentManager.getIntent().getStringExtra("type");

        tvStep.setText("将设备接通电源，等待指示灯亮起");
        ivTip.setImageResource(R.mipmap.image_device_add_cm_hk_1);
    }

    private void startQrScan() {
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        // The request code 0x2 must match the check in onActivityResult, or every scan result
        // would be handled as a cancel.
        startActivityForResult(intent, 0x2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 扫码
        if (resultCode == -1 && requestCode == 0x2 && data != null) {
            String content = data.getStringExtra("content");
            handleQrResult(content);
        } else {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
    }

    private void handleQrResult(String content) {

    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        ivTip = rootView.findViewById(R.id.iv_tip);
        tvStep = rootView.findViewById(R.id.tv_step);

        btnWire = rootView.findViewById(R.id.btn_wire);
        btnWire.setOnClickListener(this);
        btnWifi = rootView.findViewById(R.id.btn_wifi);
        btnWifi.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == btnWire) {
            isWire = true;
        } else if (v == btnWifi) {
            isWire = false;
        } else {
            // Clicks from views other than the two buttons end here without starting a scan.
            return;
        }
        startQrScan();
    }
}
