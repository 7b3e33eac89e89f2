/*
 * Hosts the music device's title bar and four tabbed child lists inside layout_child_container:
 * all songs, artists, albums, and a song list opened with sheetCata 1. initView creates the four
 * children, or on recreation finds them by class, and stores them in mFragments. The tab bar
 * passes tab indexes straight into that array, so tab order and array order must match. initData
 * looks up the device from the host intent's deviceId to set the title to its alias and feed the
 * more-options screen.
 */
package com.elralio.smarthome.ui.device.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.bottombar.TabItem2;
import com.elralio.smarthome.support.view.bottombar.TextLineTabBar;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;

public class XWMusicManagerFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextLineTabBar textTabBar;

    /**
     * Slot i holds the child for tab i: 0 all songs, 1 artists, 2 albums, 3 the sheetCata 1 song
     * list.
     */
    private BaseStackFragment[] mFragments = new BaseStackFragment[4];
    private Device device;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_manager;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // This fixed title shows only until initData replaces it with the device alias.
        titleView.title("向往背景音乐")
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                })
                .right(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(fragmentManager, DeviceMoreActivity.class);
                        // device is set in initData, which runs before this click can happen
                        // unless the activity was finished for a missing device.
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        // A found all-songs child means the children were restored, so the other three are looked
        // up by class instead of created anew.
        BaseStackFragment fragment = findChildFragment(XWMusicAllSongListFragment.class);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            // Both song lists take sheetCata, with 0 for the all-songs list and 1 for the list in
            // slot 3.
            bundle.putInt("sheetCata", 0);
            mFragments[0] = new XWMusicAllSongListFragment();
            mFragments[0].setArguments(bundle);
            mFragments[1] = new XWMusicAuthorListFragment();
            mFragments[2] = new XWMusicAlbumListFragment();
            Bundle favouritesBundle = new Bundle();
            favouritesBundle.putInt("sheetCata", 1);
            mFragments[3] = new XWMusicSongListFragment();
            mFragments[3].setArguments(favouritesBundle);
            // Index 0 makes the all-songs child the one shown first.
            loadMultipleRootFragments(R.id.layout_child_container,0, mFragments[0], mFragments[1], mFragments[2], mFragments[3]);
        } else {
            mFragments[0] = fragment;
            mFragments[1] = findChildFragment(XWMusicAuthorListFragment.class);
            mFragments[2] = findChildFragment(XWMusicAlbumListFragment.class);
            mFragments[3] = findChildFragment(XWMusicSongListFragment.class);
        }
        textTabBar = rootView.findViewById(R.id.tabbar);
        // Tabs are added in the same order as mFragments, which onTabSelected relies on.
        textTabBar.addItem(new TabItem2(fragmentManager, "单曲"))
                .addItem(new TabItem2(fragmentManager, "歌手"))
                .addItem(new TabItem2(fragmentManager, "专辑"))
                .addItem(new TabItem2(fragmentManager, "喜欢"));
        textTabBar.setOnTabSelectedListener(new TextLineTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index, int prevIndex) {
                // Both indexes are array slots, and the previous child is passed along with the
                // selected one.
                replaceFragment(mFragments[index], mFragments[prevIndex]);
            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }
        });
    }

    @Override
    protected View getStatusBarPaddingView() {
        // The title bar, rather than the root view, receives the status-bar padding.
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        Intent intent = fragmentManager.getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            fragmentManager.finish();
            return;
        }
        updateView();
    }

    private void updateView() {
        titleView.title(device.getAlias());
    }

    @Override
    public void onClickView(View v) {

    }
}
