/*
 * Shows the first Wi-Fi setup step for this heating device: a picture, instruction text with icons
 * set inline, and a Next button. initData reads the launching Intent of the host activity, held in
 * fragmentManager, to get deviceId and to choose the picture and icons by its type extra.
 * onClickView hands that deviceId to ElsonicWifiAddWifiFragment.
 */
package com.elralio.smarthome.ui.device.heating.add;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.view.TitleView;

public class ElsonicWifiAddTip1Fragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView btn_next;
    private TextView tv_step;
    private ImageView iv_tip;
    private boolean isWifiConfig;
    private String deviceId;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        tv_step = rootView.findViewById(R.id.tv_step);
        iv_tip = rootView.findViewById(R.id.iv_tip);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isWifiConfig =fragmentManager.getIntent().getBooleanExtra("isWifiConfig",false);

        if (isWifiConfig) {
            // deviceId stays null unless isWifiConfig is set, and null is then what Next forwards.
            deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        }

        Bundle bundle = getArguments();
        String type = fragmentManager.getIntent().getStringExtra("type");


        ImageSpan imageSpan_1 = new ImageSpan(fragmentManager, R.mipmap.icon_elsonic_add_wifi_tip2, ImageSpan.ALIGN_BASELINE);
        // One ImageSpan object can sit at only one position, so the same icon needs two objects.
        ImageSpan imageSpan_2 = new ImageSpan(fragmentManager, R.mipmap.icon_elsonic_add_wifi_tip2, ImageSpan.ALIGN_BASELINE);
        // Stays null for types other than AC_HC and AC_FA, which also keep the layout's own
        // picture.
        ImageSpan imageSpan_3 = null;
        // The single spaces are placeholders replaced by the image spans below
        String string = "1、接通电源，将设备开机\n" +
                "2、按住“M”键+“ ”5秒，此时温控器显示 图标，右下角显示Conf表示此时处于配置状态，" +
                " 同时按“△”和“▽”不放，直到屏幕上的 图标 闪烁，进入配网状";
        if ("AC_HC".equals(type)) {
            iv_tip.setImageResource(R.mipmap.image_device_add_ac_hc_1);
            imageSpan_3 = new ImageSpan(fragmentManager, R.mipmap.icon_elsonic_add_wifi_tip3, ImageSpan.ALIGN_BASELINE);

        } else if ("AC_FA".equals(type)) {
            iv_tip.setImageResource(R.mipmap.image_device_add_ac_fa_1);
            imageSpan_3 = new ImageSpan(fragmentManager, R.mipmap.icon_elsonic_add_wifi_tip1, ImageSpan.ALIGN_BASELINE);
            // Differs from the default text only in one corner character, so the span offsets
            // below still fit.
            string = "1、接通电源，将设备开机\n" +
                    "2、按住“M”键+“ ”5秒，此时温控器显示 图标，右上角显示Conf表示此时处于配置状态，" +
                    " 同时按“△”和“▽”不放，直到屏幕上的 图标 闪烁，进入配网状";
        }
        tv_step.setLineSpacing(DensityUtil.dp2px(fragmentManager, 8.0f), 1.0f);

        SpannableString spannableString = new SpannableString(string);
        // Offsets count characters: the first line with its newline fills 0 to 12, so 23 is the
        // space inside the quotes after the M key, 35 is the lone space after 显示, and 79 is the
        // space after 屏幕上的.
        spannableString.setSpan(imageSpan_3, 23, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(imageSpan_1, 35, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(imageSpan_2, 79, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_step.setText(spannableString);
        if (isWifiConfig) {
            // Replaces the add_device title set in initView.
            titleView.title(getString(R.string.wifi_setting));
        }
    }




    private void toWifiFragment(String deviceId) {
        // An instance already on the stack is reused and handed new arguments.
        ElsonicWifiAddWifiFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElsonicWifiAddWifiFragment.class);
        if (fragment == null) {
            fragment = new ElsonicWifiAddWifiFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        fragment.setArguments(bundle);
        start(fragment, SINGLETASK);
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            toWifiFragment(deviceId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }
}
