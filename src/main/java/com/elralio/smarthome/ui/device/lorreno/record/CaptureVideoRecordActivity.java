/*
 * Shows two stacked lists for the device id passed in the intent: one of capture images and one of
 * videos. A tab row switches between them. Both fragments are added once as root fragments and
 * then only shown or hidden, so each list keeps its own state while hidden. The edit toggle in the
 * title bar and the delete button drive a selection mode. That mode is forwarded to the visible
 * fragment only, and a tab switch turns it off before the visible list changes.
 */
package com.elralio.smarthome.ui.device.lorreno.record;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.util.StoragePaths;
import com.xinqihome.smarthome.R;

/**
 * Captures and videos a camera saved on this phone, in two tabs; "edit" selects files to delete.
 */
public class CaptureVideoRecordActivity extends BaseStackActivity {

    private TitleView titleView;
    private TextView captureTab;
    private TextView videoTab;
    private View deleteButton;

    private CaptureListFragment captureFragment;
    private VideoListFragment videoFragment;
    /**
     * Which list is visible; true means videos. setSelectionMode and onClickView read it to pick
     * the fragment to act on, so it must change only through showTab.
     */
    private boolean showVideo = false;
    /**
     * Selection state of the visible list; the edit toggle flips it.
     */
    private boolean selectionMode = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture_video_record;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle("抓拍/录像记录")
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }
                })
                .setRightText("编辑", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectionMode(!selectionMode);
                    }
                });
        captureTab = findViewById(R.id.tv_capture);
        captureTab.setOnClickListener(this);
        videoTab = findViewById(R.id.tv_video);
        videoTab.setOnClickListener(this);
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceId = getIntent().getStringExtra("deviceId");
        // After the activity is recreated, the fragment manager already holds both fragments, so
        // they are looked up rather than added again. Only when the capture list is missing are
        // both lists created.
        captureFragment = findFragment(CaptureListFragment.class);
        videoFragment = findFragment(VideoListFragment.class);
        if (captureFragment == null) {
            captureFragment = new CaptureListFragment();
            Bundle captureArgs = new Bundle();
            // Each list gets a per-device folder: the device id is appended to the shared
            // directory. For example, device id abc gives <pictures dir>/abc for images and
            // <movies dir>/abc for videos.
            captureArgs.putString("path", StoragePaths.getPicturesDir() + "/" + deviceId);
            captureFragment.setArguments(captureArgs);
            videoFragment = new VideoListFragment();
            Bundle videoArgs = new Bundle();
            videoArgs.putString("path", StoragePaths.getMoviesDir() + "/" + deviceId);
            videoFragment.setArguments(videoArgs);
            // Position 0 makes the capture list the one shown first; the video list is added
            // hidden, which matches showVideo starting as false.
            loadMultipleRootFragments(R.id.layout_container, 0, captureFragment, videoFragment);
        }
        // The tab highlight is set by hand to match the capture list being shown.
        captureTab.setSelected(true);
    }

    /**
     * Updates the title text and delete button, then passes the mode only to the visible fragment;
     * the hidden one is not touched.
     */
    private void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        titleView.getRightText().setText(selectionMode ? "取消" : "编辑");
        deleteButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        if (showVideo) {
            videoFragment.setSelectionMode(selectionMode);
        } else {
            captureFragment.setSelectionMode(selectionMode);
        }
    }

    private void showTab(boolean video) {
        // Tapping the tab already shown does nothing, so an ongoing selection survives.
        if (video == showVideo) {
            return;
        }
        // Selection is ended before showVideo changes, so it is switched off in the list that is
        // about to be hidden.
        setSelectionMode(false);
        showVideo = video;
        captureTab.setSelected(!video);
        videoTab.setSelected(video);
        if (video) {
            // The first fragment is shown and the second hidden.
            getSupportDelegate().showHideFragment(videoFragment, captureFragment);
        } else {
            getSupportDelegate().showHideFragment(captureFragment, videoFragment);
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == captureTab) {
            showTab(false);
        } else if (v == videoTab) {
            showTab(true);
        } else if (v == deleteButton) {
            // Deletes the checked items of the visible list only, then leaves selection mode so
            // the delete button hides again.
            if (showVideo) {
                videoFragment.deleteSelected();
            } else {
                captureFragment.deleteSelected();
            }
            setSelectionMode(false);
        }
    }
}
