/*
 * Lets the user pick a scene cover image from a server-supplied list shown in a two-column grid.
 * initData reads the type argument and starts loadImages. showImages hands the list to
 * ImageAdapter with the "url" argument preselected. Pull-to-refresh repeats the fetch. Confirming
 * posts SceneImageSettingEvent with the selected url, which may be null, and pops this screen.
 */
package com.elralio.smarthome.ui.automation.scene;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.api.bean.automation.ImageListBean;
import com.elralio.smarthome.support.event.automation.SceneImageSettingEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.view.ItemSpacingDecoration;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择自动化场景封面图片
 *
 */
public class ImageSelectorFragment extends BaseStackFragment {
    private TitleView titleView;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    /**
     * Used only when there are no arguments; the value is sent unchanged to getImageList.
     */
    private String type = "0";

    private void loadImages(){
        AutomationApi.getInstance().getImageList(type, new ResultCallback<ImageListBean>() {
            @Override
            public void onFailure(int code, String desc) {
                // A failure only stops the refresh spinner, and the grid keeps its previous
                // contents.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ImageListBean imageListBean) {
                showImages(imageListBean.list);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showImages(List<String> images){
        // The preselection is re-read on every load, so a refresh moves the mark back to the
        // opening url whenever one was passed.
        Bundle arguments = getArguments();
        String current = null;
        if (arguments != null){
            current = arguments.getString("url");
        }
        imageAdapter.setData(images, current);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_scene_image_selector;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null){
            type = arguments.getString("type");
        }
        loadImages();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.select_image))
                .setRightText(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getSelectedImage returns null when nothing is marked, and that null is
                        // posted as is.
                        EventBus.getDefault().post(new SceneImageSettingEvent(imageAdapter.getSelectedImage()));
                        popFragment();
                    }
                }).bindFragment(this);

        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(
                new ItemSpacingDecoration(DensityUtil.dpToPx(fragmentManager, 5.0f), 2));
        imageAdapter = new ImageAdapter();
        recyclerView.setAdapter(imageAdapter);

        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadImages();
            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onClickView(View view) {

    }
}
