/*
 * Hosts the four main tabs (automation/home, devices, service web page, mine) as fragments swapped
 * by a bottom bar. On onCreate, it either creates the four fragments and loads them as roots with
 * index 0 shown, or, when SmartHomeFragment already exists from a restored state, looks the
 * existing instances up so the array points to live fragments. The fragments array index is the
 * bottom-bar tab index, so the two orders must stay aligned. onNewIntent switches tabs by a "tab"
 * extra, and onCreate starts a version check that may offer an APK download.
 */
package com.elralio.smarthome.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.SmartHomeApi;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.AppVersionBean;
import com.elralio.smarthome.support.download.DownloadHelper;
import com.elralio.smarthome.support.view.bottombar.BottomBar;
import com.elralio.smarthome.support.view.bottombar.TabItem;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.io.File;

public class MainActivity extends BaseStackActivity {

    /**
     * The slot order must match the addTab order in initView. Tab switching indexes this array
     * directly.
     */
    private BaseStackFragment[] fragments = new BaseStackFragment[4];
    private BottomBar bottomBar;

    @Override
    public boolean isFinishOnLogout() {
        return true;
    }

    @Override
    public boolean useLightStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onClickView(View view) {
    }

    @Override
    protected void initView() {
        bottomBar = findViewById(R.id.bottomBar);

        // 底部导航标签
        bottomBar.addTab(new TabItem(this, R.mipmap.icon_main_tab_home, getString(R.string.main_tab_automation), R.mipmap.icon_main_tab_home_n))
                .addTab(new TabItem(this, R.mipmap.icon_main_tab_device, getString(R.string.main_tab_device), R.mipmap.icon_main_tab_device_n))
                .addTab(new TabItem(this, R.mipmap.icon_main_tab_service, getString(R.string.main_tab_service), R.mipmap.icon_main_tab_service_n))
                .addTab(new TabItem(this, R.mipmap.icon_main_tab_mine, getString(R.string.main_tab_mine), R.mipmap.icon_main_tab_mine_n));

        bottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int lastIndex, int index) {
                // Both indexes come from the bottom bar and map to array slots, so this swaps the
                // previously shown fragment for the newly selected one.
                startFragmentFrom(fragments[lastIndex], fragments[index]);
            }

            @Override
            public void onTabReselected(int index) {

            }

            @Override
            public void onTabUnselected(int index) {

            }
        });
    }

    @Override
    public void moveToBackground() {
        // Back-to-background keeps the task alive instead of finishing the activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A found instance means the fragments survived recreation. Creating new ones here would
        // stack duplicates over the restored ones.
        BaseStackFragment smartHomeFragment = findFragment(SmartHomeFragment.class);
        if (smartHomeFragment == null) {
            fragments[0] = new SmartHomeFragment();
            fragments[1] = new DeviceFragment();
            fragments[2] = new WebFragment();
            fragments[3] = new MineFragment();

            // Index 0 is shown first, so the app opens on the automation tab.
            loadMultipleRootFragments(R.id.layout_container, 0, fragments);
        } else {
            fragments[0] = smartHomeFragment;
            fragments[1] = findFragment(DeviceFragment.class);
            fragments[2] = findFragment(WebFragment.class);
            fragments[3] = findFragment(MineFragment.class);
        }

        // 检查版本
        requestAppVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The values "automation" and "home" both select tab 0, "device" selects tab 1, and "mine"
        // selects tab 3. A missing or unknown value leaves the current tab unchanged, and no value
        // maps to tab 2.
        String tab = intent.getStringExtra("tab");
        if (tab != null) {
            if ("device".equals(tab)) {
                bottomBar.setCurrentItem(1);
            } else if ("automation".equals(tab) || "home".equals(tab)) {
                bottomBar.setCurrentItem(0);
            } else if ("mine".equals(tab)) {
                bottomBar.setCurrentItem(3);
            }
        }
    }

    private void requestAppVersion() {
        // A failure is ignored, so the user sees nothing when the check cannot be completed.
        SmartHomeApi.getInstance().checkAppVersion(new ResultCallback<AppVersionBean>() {
            @Override
            public void onSuccess(final AppVersionBean bean) {
                // 有新版本时提示升级
                if (bean.versionCode > MainApplication.getInstance().getLocalInfo().appVersionCode) {
                    final CommonDialog dialog = DialogManager.newCommonDialog(MainActivity.this);
                    dialog.setTitle("发现新版本")
                            .setContent(String.format("最新版本%s,是否升级?", bean.versionName))
                            .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // getName keeps only the last path segment, so "1.2.0" saves
                                    // as "/SmartHome-1.2.0.apk" and a name with slashes is cut to
                                    // its final part. A null versionName becomes "null".
                                    DownloadHelper.startDownload(MainActivity.this, bean.url,
                                            "/SmartHome-" + new File(String.valueOf(bean.versionName)).getName() + ".apk");
                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
            }
        });
    }
}
