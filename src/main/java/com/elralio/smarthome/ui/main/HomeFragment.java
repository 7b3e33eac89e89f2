/*
 * Shows the home screen's widgets as a vertical list with a title bar whose add button opens
 * AddDeviceActivity. initView builds the title bar and list, then calls getDataNet, which requests
 * widget info. On a non-empty result it shows the returned widgets. On an empty result or a failed
 * request it shows HomeWidgetInfoMap's default data, and a failure also shows its message as a
 * toast. Each HomeWidgetEvent received through the event bus repeats the request and replaces the
 * list.
 */
package com.elralio.smarthome.ui.main;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AppApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.HomeWidgetInfoListBean;
import com.elralio.smarthome.support.event.HomeWidgetEvent;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.AddDeviceActivity;
import com.elralio.smarthome.ui.home.HomeWidgetAdapter;
import com.elralio.smarthome.ui.home.HomeWidgetInfoMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseStackFragment{

    private TitleView titleView;
    private RecyclerView rv_home;
    private HomeWidgetAdapter adapter;
    /**
     * The value 16 is only a placeholder; initView replaces it with a pixel value before the
     * decoration below reads it.
     */
    private int devider_height = 16;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initView() {
        // Converts 16 dp to pixels so the gap between widgets scales with screen density.
        devider_height = DensityUtil.dp2px(fragmentManager,16);
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.main_tab_home))
                .right(R.mipmap.icon_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(fragmentManager,AddDeviceActivity.class));
                    }
                });
        rv_home = rootView.findViewById(R.id.rv_home);
        rv_home.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_home.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Sets only a bottom offset, so every row, including the last, gets the gap below
                // it and nothing above.
                outRect.set(0,0,0,devider_height);
            }
        });
        // Runs after rv_home is configured, because the request callbacks set the adapter on it.
        getDataNet();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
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

    }

    private void getDataNet(){
        AppApiUnit.getInstance().getHomeWidgetInfo(new CommonApiListener<HomeWidgetInfoListBean>() {
            @Override
            public void onSuccess(HomeWidgetInfoListBean data) {
                // For example, a response with zero widgets takes the else branch and shows the
                // default set instead of an empty screen.
                if(data.getWidgets().size()>0){
                    // A fresh adapter is built on every load, so each refresh replaces the whole
                    // list.
                    adapter = new HomeWidgetAdapter();
                    adapter.setData(data.getWidgets());
                    rv_home.setAdapter(adapter);
                }else {
                    adapter = new HomeWidgetAdapter();
                    adapter.setData(HomeWidgetInfoMap.getDefaultData());
                    rv_home.setAdapter(adapter);
                }
            }

            @Override
            public void onFail(int errCode, String message) {
                // A failed request falls back to the same default list as an empty result.
                adapter = new HomeWidgetAdapter();
                adapter.setData(HomeWidgetInfoMap.getDefaultData());
                rv_home.setAdapter(adapter);
                ToastUtil.showToast(message);
            }
        });
    }
    /**
     * Delivered on the main thread; this subscription depends on isEventBusEnabled returning true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeWidgetEvent event) {
        getDataNet();
    }
}
