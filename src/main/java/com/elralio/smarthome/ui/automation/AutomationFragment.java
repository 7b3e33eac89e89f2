/*
 * Hosts the automation home screen: five child pages switched by a tab bar, and a title-bar button
 * that opens a popup to start creating a scene, timing or trigger automation. The child fragments
 * are kept in mFragments by tab index, so tab position n always shows mFragments[n]. On first
 * creation they are made and loaded together into the child container, with the first one shown.
 * When the page is rebuilt and the children already exist, the existing instances are looked up
 * instead, so they are not added a second time.
 */
package com.elralio.smarthome.ui.automation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.bottombar.TabItem3;
import com.elralio.smarthome.support.view.bottombar.TextTabBar;
import com.elralio.smarthome.ui.automation.scene.AddSceneActivity;
import com.elralio.smarthome.ui.automation.scene.SceneFragment;
import com.elralio.smarthome.ui.automation.share.AllSharedAutomationFragment;
import com.elralio.smarthome.ui.automation.template.TemplateListFragment;
import com.elralio.smarthome.ui.automation.timing.AddTimingActivity;
import com.elralio.smarthome.ui.automation.timing.TimingFragment;
import com.elralio.smarthome.ui.automation.trigger.AddTriggerActivity;
import com.elralio.smarthome.ui.automation.trigger.TriggerFragment;

public class AutomationFragment extends BaseStackFragment {

    private TitleView titleView;

    private TextTabBar textTabBar;

    private AddAutomationPopup addAutomationPopup;

    /**
     * Index order must match the tab order added below: recommend, scene, timing, trigger, shared.
     */
    private BaseStackFragment mFragments[] = new BaseStackFragment[5];

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation;
    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    public void initView() {
        // title
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.main_tab_automation))
                .right(R.mipmap.icon_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddPopupWindow();
                    }
                });

        // TemplateListFragment acts as the marker. If it is already a child, all five are taken to
        // exist and each is looked up by its class.
        BaseStackFragment fragment = findChildFragment(TemplateListFragment.class);
        if (fragment == null) {
            mFragments[0] = new TemplateListFragment();
            mFragments[1] = new SceneFragment();
            mFragments[2] = new TimingFragment();
            mFragments[3] = new TriggerFragment();
            mFragments[4] = new AllSharedAutomationFragment();
            // The 0 is the index of the fragment to show first, matching the first tab.
            loadMultipleRootFragments(R.id.layout_child_container, 0,
                    mFragments[0],
                    mFragments[1],
                    mFragments[2],
                    mFragments[3],
                    mFragments[4]);
        } else {
            // 这里我们需要拿到mFragments的引用
            mFragments[0] = fragment;
            mFragments[1] = findChildFragment(SceneFragment.class);
            mFragments[2] = findChildFragment(TimingFragment.class);
            mFragments[3] = findChildFragment(TriggerFragment.class);
            mFragments[4] = findChildFragment(AllSharedAutomationFragment.class);
        }

        textTabBar = rootView.findViewById(R.id.tabbar);
        textTabBar.setTabMode(1);
        textTabBar.addItem(new TabItem3(fragmentManager, getString(R.string.recommend)))
                .addItem(new TabItem3(fragmentManager, getString(R.string.scene)))
                .addItem(new TabItem3(fragmentManager, getString(R.string.timing)))
                .addItem(new TabItem3(fragmentManager, getString(R.string.trigger)))
                .addItem(new TabItem3(fragmentManager, getString(R.string.shared)));
        textTabBar.setOnTabSelectedListener(new TextTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Passes the fragments for the newly chosen tab and the previous tab, both picked
                // by position in mFragments.
                replaceFragment(mFragments[position], mFragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    private void showAddPopupWindow() {
        // The popup is built once and reused on later taps. Its listener maps choice 0 to scene, 1
        // to timing and 2 to trigger creation, and ignores any other value.
        if (addAutomationPopup == null) {
            addAutomationPopup = new AddAutomationPopup(fragmentManager, new AddAutomationPopup.AddAutomationPopupListener() {
                @Override
                public void onClick(int which) {
                    if (which == 0) {
                        // 场景
                        startActivity(new Intent(fragmentManager, AddSceneActivity.class));
                    } else if (which == 1) {
                        // 定时
                        startActivity(new Intent(fragmentManager, AddTimingActivity.class));
                    } else if (which == 2) {
                        // 联动
                        startActivity(new Intent(fragmentManager, AddTriggerActivity.class));
                    }
                }
            });
        }
        // Anchored below the title bar each time it opens.
        addAutomationPopup.showAsDropDown(titleView);
    }
}
