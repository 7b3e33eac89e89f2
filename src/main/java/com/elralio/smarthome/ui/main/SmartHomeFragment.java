/*
 * Builds the smart-home main tab: a banner that autoplays only while visible, a greeting from the
 * stored account, a short alarm-record list, and four automation child pages switched by a tab
 * bar. initView wires the views and creates or recovers the children, then initData starts the
 * first record load, fills the greeting and picks between the automation area and the empty-device
 * prompt. Main-thread EventBus handlers keep these parts current: account changes redo the
 * greeting, device changes redo the empty check, and record events replace or prepend alarm
 * entries. The add button opens a popup whose item index picks which editor activity starts.
 */
package com.elralio.smarthome.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.event.AccountEvent;
import com.elralio.smarthome.support.event.AlarmRecordEvent;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.RecordEvent;
import com.elralio.smarthome.support.view.bottombar.TabItem2;
import com.elralio.smarthome.support.view.bottombar.TextLineTabBar;
import com.elralio.smarthome.ui.automation.control.AddControlActivity;
import com.elralio.smarthome.ui.automation.control.MultiControlFragment2;
import com.elralio.smarthome.ui.automation.scene.AddSceneActivity;
import com.elralio.smarthome.ui.automation.scene.SceneListFragment;
import com.elralio.smarthome.ui.automation.timing.AddTimingActivity;
import com.elralio.smarthome.ui.automation.timing.TimingFragment;
import com.elralio.smarthome.ui.automation.trigger.AddTriggerActivity;
import com.elralio.smarthome.ui.automation.trigger.TriggerFragment;
import com.elralio.smarthome.ui.device.AddDeviceActivity;
import com.elralio.smarthome.ui.home.AlarmInfoView;
import com.elralio.smarthome.ui.main.smart.HomeBannerView;
import com.elralio.smarthome.automation.ActionPopup;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartHomeFragment extends BaseStackFragment {

    private HomeBannerView bannerView;
    private TextView userNameText;
    private AlarmInfoView alarmInfoView;
    private TextLineTabBar tabBar;
    private View addButton;
    private ActionPopup addActionMenu;
    private View automationLayout;
    private View noDeviceLayout;
    private View addDeviceButton;
    /**
     * Slot order is scenes, timing, trigger, multi control; onTabSelected indexes this array by
     * tab position, so it must stay in step with the addTab order in initView.
     */
    private BaseStackFragment[] childFragments = new BaseStackFragment[4];

    /**
     * Reads the shared device cache and shows exactly one of the two layouts; runs from initData
     * and again on every DeviceEvent, so adding or removing the last device flips the screen.
     */
    private void updateNoDeviceVisibility() {
        if (MainApplication.getInstance().getDeviceCache().getDevices().size() == 0) {
            automationLayout.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            automationLayout.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);
        }
    }

    private void showAddMenu() {
        // The popup is built once and reused; its positions 0 to 3 follow the same scene, timing,
        // trigger, control order as the tabs, and any other position starts nothing.
        if (addActionMenu == null) {
            addActionMenu = new ActionPopup(fragmentManager, new ActionPopup.OnActionSelectedListener() {
                @Override
                public void onActionSelected(int position) {
                    if (position == 0) {
                        startActivity(new Intent(fragmentManager, AddSceneActivity.class));
                    } else if (position == 1) {
                        startActivity(new Intent(fragmentManager, AddTimingActivity.class));
                    } else if (position == 2) {
                        startActivity(new Intent(fragmentManager, AddTriggerActivity.class));
                    } else if (position == 3){
                        startActivity(new Intent(fragmentManager, AddControlActivity.class));
                    }
                }
            });
        }
        addActionMenu.show(addButton);
    }

    /**
     * Acts only when logged in; a parse failure or null result leaves the greeting text as it was,
     * and an empty nick still formats the greeting with an empty name.
     */
    private void showGreeting() {
        if (AppPrefs.getInstance().isLogin()) {
            UserBean user = null;
            try {
                user = JSON.parseObject(AppPrefs.getInstance().getCurrentAccountInfo(), UserBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (user != null) {
                if (TextUtils.isEmpty(user.nick)) {
                    userNameText.setText(String.format(getString(R.string.home_hello), ""));
                } else {
                    userNameText.setText(String.format(getString(R.string.home_hello), user.nick));
                }
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Autoplay is tied to visibility so the banner only cycles while this page is shown;
        // onSupportInvisible stops it.
        bannerView.startAutoPlay();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        bannerView.stopAutoPlay();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_smart_home;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The load's outcome is not read here; the alarm list is filled only by the event handlers
        // below.
        RecordRepository.getInstance().loadFirstPage();
        showGreeting();
        updateNoDeviceVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountEvent event) {
        // Only action 1 redraws the greeting; every other account action is ignored.
        if (event.action == 1) {
            showGreeting();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AlarmRecordEvent event) {
        // Unlike RecordEvent action 0, this passes the whole record list without trimming to
        // three.
        DeviceRecordListBean data = event.deviceRecordListBean;
        if (data != null && data.records != null) {
            alarmInfoView.setData(data.records);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        updateNoDeviceVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecordEvent event) {
        // Action 0 replaces the list with at most the first three records: five records give
        // subList(0, 3), two give subList(0, 2); a null or empty list keeps what is shown.
        if (event.action == 0) {
            // 更新数据
            if (event.deviceRecordListBean != null &&
                event.deviceRecordListBean.records != null &&
                    event.deviceRecordListBean.records.size() > 0) {
                int count = Math.min(3, event.deviceRecordListBean.records.size());
                alarmInfoView.setData(event.deviceRecordListBean.records.subList(0, count));
            }
        } else if (event.action == 1) {
            // Action 1 edits the list returned by getData in place: with [a, b, c] and new record
            // n it drops c and inserts n first, giving [n, a, b], so the length stays fixed; an
            // empty list simply grows to [n].
            List<DeviceRecordBean> records = alarmInfoView.getData();
            if (event.deviceRecordBean != null) {
                // 需要检测数量符合
                if (records.size() > 0) {
                    records.remove(records.size() - 1);
                }
                records.add(0, event.deviceRecordBean);
                alarmInfoView.setData(records);
            }

        }
    }

    @Override
    public void initView() {
        bannerView = rootView.findViewById(R.id.banner_view);
        userNameText = rootView.findViewById(R.id.tv_user_name);
        alarmInfoView = rootView.findViewById(R.id.alarm_info_view);
        automationLayout = rootView.findViewById(R.id.layout_automation);
        noDeviceLayout = rootView.findViewById(R.id.layout_no_device);

        addDeviceButton = rootView.findViewById(R.id.btn_add_device);
        addDeviceButton.setOnClickListener(this);

        // A SceneListFragment already present means the children were restored with the host, so
        // existing instances are looked up instead of adding a second set; otherwise all four are
        // loaded into the container with index 0 shown.
        BaseStackFragment found = (BaseStackFragment)findChildFragment(SceneListFragment.class);
        if(found==null) {
            childFragments[0] = new SceneListFragment();
            childFragments[1] = new TimingFragment();
            childFragments[2] = new TriggerFragment();
            childFragments[3] = new MultiControlFragment2();
            loadMultipleRootFragments(R.id.layout_child_container, 0, childFragments[0], childFragments[1], childFragments[2], childFragments[3]);
        } else {
            childFragments[0] = findChildFragment(SceneListFragment.class);
            childFragments[1] = findChildFragment(TimingFragment.class);
            childFragments[2] = findChildFragment(TriggerFragment.class);
            childFragments[3] = findChildFragment(MultiControlFragment2.class);
        }

        tabBar = rootView.findViewById(R.id.tabbar);
        // Tab order defines the positions passed to onTabSelected and must match the
        // childFragments indices.
        tabBar.addTab(new TabItem2(fragmentManager, getString(R.string.scene)))
                .addTab(new TabItem2(fragmentManager,  getString(R.string.timing)))
                .addTab(new TabItem2(fragmentManager, getString(R.string.trigger)))
                .addTab(new TabItem2(fragmentManager, getString(R.string.multi_control)));
        tabBar.setOnTabSelectedListener(new TextLineTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Both positions index childFragments, so the shown page is the new tab's child
                // and the previous tab's child is the one replaced.
                replaceFragment(childFragments[position], childFragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        addButton = rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean useLightStatusBar() {
        return false;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void onClickView(View view) {
        // Clicks are matched by view identity against the two views given this listener in
        // initView.
        if (view == addButton) {
            showAddMenu();
        } else if(view == addDeviceButton) {
            startActivity(new Intent(fragmentManager, AddDeviceActivity.class));
        }
    }
}
