/*
 * Shows a menu of three abnormal-lock alarm settings and opens the matching detail page when a row
 * is tapped. initData reads the device id and type from the arguments, and initView wires the back
 * button and the three rows. onClickView picks the page, reuses an instance already on the stack
 * if one exists, and passes it a copy of this page's own arguments, so the detail page receives
 * the same "deviceId" and "type" keys.
 */
package com.elralio.smarthome.ui.device.wozailock.alarm;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class AbnormalAlarmFragment extends BaseStackFragment {

    private TitleView titleView;
    private View longTimeItem;
    private View suddenOpenItem;
    private View antiHijackingItem;

    private String deviceId;
    private String deviceType;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lock_abnormal_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            deviceType = bundle.getString("type");
        }
    }

    @Override
    public void initView() {
        // The back button asks the hosting activity to pop this page, so fragmentManager must be
        // that activity at this point.
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.abnormal_alarm))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        longTimeItem = rootView.findViewById(R.id.item_long_time_no_open);
        // All three rows share this fragment as their listener; onClickView tells them apart by
        // comparing the clicked view with these stored references.
        longTimeItem.setOnClickListener(this);

        suddenOpenItem = rootView.findViewById(R.id.item_suddenly_open);
        suddenOpenItem.setOnClickListener(this);

        antiHijackingItem = rootView.findViewById(R.id.item_anti_hijacking);
        antiHijackingItem.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        // Both stay null for a view that matches no row, and the null check at the end then skips
        // navigation.
        BaseStackFragment fragment = null;
        Bundle bundle = null;
        if (v == longTimeItem) {
            fragment = findFragment(LongTimeNoOpenFragment.class);
            if (fragment == null) {
                fragment = new LongTimeNoOpenFragment();
            }
            // A copy is made so that setArguments below never shares this page's Bundle with the
            // child page.
            bundle = new Bundle(getArguments());
        } else if (v == suddenOpenItem) {
            fragment = findFragment(SuddenOpenAlarmFragment.class);
            if (fragment == null) {
                fragment = new SuddenOpenAlarmFragment();
            }
            bundle = new Bundle(getArguments());
        } else if (v == antiHijackingItem) {
            fragment = findFragment(AntiHijackingFragment.class);
            if (fragment == null) {
                fragment = new AntiHijackingFragment();
            }
            bundle = new Bundle(getArguments());
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
            startForResult(fragment, 1);
        }
    }
}
