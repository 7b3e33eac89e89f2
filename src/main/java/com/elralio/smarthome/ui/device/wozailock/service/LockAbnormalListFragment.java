/*
 * Shows a menu of three lock alarm settings and opens the matching config screen for each row.
 * initData only keeps deviceId and type. onClickView reuses an instance of the target fragment if
 * findFragment returns one, gives it a copy of this fragment's arguments so the next screen gets
 * the same deviceId and type, and starts it.
 */
package com.elralio.smarthome.ui.device.wozailock.service;

import android.os.Bundle;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class LockAbnormalListFragment extends BaseStackFragment {

    private String deviceId;
    private String type;

    private TitleView titleView;
    private View item_long_time_no_open, item_suddenly_open, item_anti_hijacking;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.abnormal_alarm)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });
        item_long_time_no_open = rootView.findViewById(R.id.item_long_time_no_open);
        // All three rows reach onClickView through this fragment as their click listener.
        item_long_time_no_open.setOnClickListener(this);
        item_suddenly_open = rootView.findViewById(R.id.item_suddenly_open);
        item_suddenly_open.setOnClickListener(this);
        item_anti_hijacking = rootView.findViewById(R.id.item_anti_hijacking);
        item_anti_hijacking.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            deviceId = bundle.getString("deviceId");
            type = bundle.getString("type");
        }
    }

    @Override
    public void onClickView(View view) {
        // Rows are told apart by identity with the stored views; a click on any other view does
        // nothing.
        if(view == item_long_time_no_open) {
            LongTimeNoOpenConfigFragment fragment = findFragment(LongTimeNoOpenConfigFragment.class);
            if(fragment == null) {
                fragment = new LongTimeNoOpenConfigFragment();
            }
            // A copy of the arguments, so the target fragment gets its own Bundle holding the same
            // deviceId and type.
            Bundle bundle = new Bundle(getArguments());
            fragment.setArguments(bundle);
            start(fragment, 1);
        } else if(view == item_suddenly_open) {
            SuddenlyOpenConfigFragment fragment = findFragment(SuddenlyOpenConfigFragment.class);
            if(fragment == null) {
                fragment = new SuddenlyOpenConfigFragment();
            }
            Bundle bundle = new Bundle(getArguments());
            fragment.setArguments(bundle);
            start(fragment, 1);
        } else if(view == item_anti_hijacking) {
            AntiHijackingConfigFragment fragment = findFragment(AntiHijackingConfigFragment.class);
            if(fragment == null) {
                fragment = new AntiHijackingConfigFragment();
            }
            Bundle bundle = new Bundle(getArguments());
            fragment.setArguments(bundle);
            start(fragment, 1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lock_abnormal_list;
    }
}
