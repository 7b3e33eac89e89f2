/*
 * Hosts the music management screen for one cached device: a title bar with back and more-options
 * buttons, and four child lists switched by a tab bar. initView builds the title bar and the
 * children. initData looks the device up by the intent's deviceId, finishes the activity if it is
 * not cached, and otherwise shows the device alias as the title. The fragments array holds the
 * children in tab order, so a tab index selects its fragment directly.
 */
package com.elralio.smarthome.ui.device.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.bottombar.TabItem2;
import com.elralio.smarthome.support.view.bottombar.TextLineTabBar;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.xinqihome.smarthome.R;

/**
 * 音乐管理
 */

public class MusicManagerFragment extends BaseStackFragment {
    private Device device;
    /**
     * Indexes match the order of the tabs added in initView: single songs, singers, albums and
     * favorites.
     */
    private BaseStackFragment[] fragments = new BaseStackFragment[4];
    private TitleView titleView;
    private TextLineTabBar tabBar;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_manager;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The host activity; the device id is read from the intent it was started with.
        Activity act = fragmentManager;
        getArguments();
        Intent intent = act.getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // Without a cached device there is nothing to control, and the more button needs
        // device.deviceId.
        if (device == null) {
            act.finish();
            return;
        }
        updateTitle();
    }

    /**
     * Needs titleView, so initView must have run first; it replaces the fixed title set there with
     * the device alias.
     */
    private void updateTitle() {
        titleView.setTitle(device.getAlias());
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle("向往背景音乐")
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(fragmentManager, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        // A found child means the fragments already exist with the activity, so those instances
        // are reused instead of loading a second set.
        BaseStackFragment fragment = findChildFragment(DefaultMusicListFragment.class);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            // A separate bundle is made for the favorites list, so the first list keeps sheetCata
            // 0 while the favorites list gets 1.
            bundle.putInt("sheetCata", 0);
            fragments[0] = new DefaultMusicListFragment();
            fragments[0].setArguments(bundle);
            fragments[1] = new AlbumListFragment2();
            fragments[2] = new AlbumListFragment();
            bundle = new Bundle();
            bundle.putInt("sheetCata", 1);
            fragments[3] = new SongListFragment();
            fragments[3].setArguments(bundle);

            // Adds all four children to the container and shows index 0 first, matching the first
            // tab.
            loadMultipleRootFragments(R.id.layout_child_container, 0, fragments[0], fragments[1], fragments[2], fragments[3]);
        } else {
            fragments[0] = fragment;
            fragments[1] = findChildFragment(AlbumListFragment2.class);
            fragments[2] = findChildFragment(AlbumListFragment.class);
            fragments[3] = findChildFragment(SongListFragment.class);
        }

        tabBar = rootView.findViewById(R.id.tabbar);
        tabBar.addItem(new TabItem2(fragmentManager, "单曲"))
                .addItem(new TabItem2(fragmentManager, "歌手"))
                .addItem(new TabItem2(fragmentManager, "专辑"))
                .addItem(new TabItem2(fragmentManager, "喜欢"));
        tabBar.setOnTabSelectedListener(new TextLineTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int curSelected, int nextSelected) {
                // Tab indexes are used directly as array indexes, so the tab order and the
                // fragment order must stay in step.
                replaceFragment(fragments[curSelected], fragments[nextSelected]);
            }

            @Override
            public void onTabUnselected(int selected) {
            }

            @Override
            public void onTabReselected(int selected) {

            }
        });
    }

    @Override
    public void onClickView(View v) {
    }
}
