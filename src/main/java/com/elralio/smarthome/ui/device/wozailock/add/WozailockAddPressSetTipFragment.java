/*
 * Shows an instruction screen for the lock's Wi-Fi setting step. The back arrow pops this page.
 * The next button opens WozailockAddWaitingFragment and hands it this page's arguments unchanged,
 * and the waiting page reads its type, name and Wi-Fi credentials from them.
 */
package com.elralio.smarthome.ui.device.wozailock.add;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class WozailockAddPressSetTipFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView btn_next;


    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.wifi_setting))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });

        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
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
        if(v == btn_next) {
            // Reuses a waiting fragment already on the stack when present, instead of building a
            // new one.
            WozailockAddWaitingFragment toFragment = ((BaseStackActivity)fragmentManager).findFragment(WozailockAddWaitingFragment.class);
            if (toFragment == null) {
                toFragment = new WozailockAddWaitingFragment();
            }
            toFragment.setArguments(getArguments());
            // The SINGLETASK start keeps a single waiting page on the stack. That page begins
            // pairing from these arguments in its initData.
            start(toFragment, SINGLETASK);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_press_set_tip;
    }

}
