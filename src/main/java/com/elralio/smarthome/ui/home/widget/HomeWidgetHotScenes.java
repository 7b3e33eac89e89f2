/*
 * Home-screen card that lists common scenes in a fixed three-column grid. Tapping a scene runs it
 * through the automation API and shows a toast with the outcome, and the config button opens the
 * hot-scene settings screen. The list is fetched each time the home list binds the card. While
 * bound, the card listens on EventBus: a refresh notice, or any automation event other than action
 * 3, fetches again, while action 3 removes the matching scene locally by sceneId.
 */
package com.elralio.smarthome.ui.home.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.event.automation.AutomationEvent;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.ui.home.HotScenesConfigActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页热门场景列表
 */
public class HomeWidgetHotScenes extends FrameLayout implements IHomeWidget, View.OnClickListener {

    /**
     * Serves as both the grid's column count and the length of the icon cycle in ICON_RES.
     */
    private static final int MAX_COUNT = 3;

    /**
     * Icons are picked by position, not by scene, cycling through these three.
     */
    private int[] ICON_RES = new int[]{R.mipmap.icon_home_scene1, R.mipmap.icon_home_scene2, R.mipmap.icon_home_scene3};

    private View btn_config;
    private View layout_no_data;
    private RecyclerView rv_list;

    private HotSceneListAdapter adapter;

    public HomeWidgetHotScenes(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_home_hot_scenes, this, true);
        btn_config = view.findViewById(R.id.btn_config);
        btn_config.setOnClickListener(this);
        layout_no_data = view.findViewById(R.id.layout_no_data);

        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, MAX_COUNT) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        // The layout manager's horizontal scrolling is disabled, so the grid stays fixed inside
        // the home list.
        rv_list.setLayoutManager(gridLayoutManager);
        adapter = new HotSceneListAdapter();
        rv_list.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        if (v == btn_config) {
            getContext().startActivity(new Intent(getContext(), HotScenesConfigActivity.class));
        }
    }

    private void getDataNet() {
        AutomationApiUnit.getInstance().getCommonAutomationList(0, new CommonApiListener<AutomationListBean>() {
            @Override
            public void onSuccess(AutomationListBean bean) {
                // A null scene list keeps the current items. Failures are ignored.
                if (bean.scenes != null) {
                    setData(bean.scenes);
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    public void onBindViewHolder() {
        // Binding can repeat while the card is already registered, and EventBus throws on a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each bind fetches again, so edits made on the config screen show up.
        getDataNet();
    }

    @Override
    public void onViewRecycled() {
        // Unregistering on recycle stops events from reaching a card that is off screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifySceneListRefreshEvent event) {
        // Any refresh notice reloads the list from the network.
        getDataNet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutomationEvent event) {
        // Action 3 removes the scene locally. Every other action fetches the whole list again.
        if (event.action == 3) {
            if (event.bean == null) {
                return;
            }
            List<AutomationBean> dataList = adapter.getData();
            for (AutomationBean sceneBean : dataList) {
                if (TextUtils.equals(sceneBean.sceneId, event.bean.sceneId)) {
                    // The loop breaks right after removing, to avoid
                    // ConcurrentModificationException from the for-each. A copy is passed because
                    // the adapter clears this same list before adding.
                    dataList.remove(sceneBean);
                    setData(new ArrayList<>(dataList));
                    break;
                }
            }
        } else {
            getDataNet();
        }
    }

    /**
     * Scenes are kept in server order. An empty list shows layout_no_data and hides the grid.
     */
    private void setData(List<AutomationBean> dataList) {
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        if (dataList.size() == 0) {
            layout_no_data.setVisibility(VISIBLE);
            rv_list.setVisibility(GONE);
        } else {
            layout_no_data.setVisibility(GONE);
            rv_list.setVisibility(VISIBLE);
        }
    }

    class HotSceneListAdapter extends RecyclerView.Adapter<AutomationViewHolder> {

        /**
         * Kept in the order received. getData hands out this live list.
         */
        private ArrayList<AutomationBean> dataList = new ArrayList<>();

        public void setData(List<AutomationBean> items) {
            if (items != null) {
                dataList.clear();
                dataList.addAll(items);
            }
        }

        public List<AutomationBean> getData() {
            return dataList;
        }

        @Override
        public AutomationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_scene_home_hot, parent, false);
            AutomationViewHolder holder = new AutomationViewHolder(view);
            holder.item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set at bind time, so a reused holder runs
                    // the scene it currently shows.
                    int position = (int) v.getTag();
                    AutomationBean bean = dataList.get(position);
                    executeScene(bean);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(AutomationViewHolder holder, int position) {
            final AutomationBean bean = dataList.get(position);
            holder.item_content.setTag(position);
            holder.tv_name.setText(bean.name);
            // position % MAX_COUNT cycles the icons. For example, position 4 gives index 1, the
            // second icon.
            holder.iv_icon.setImageResource(ICON_RES[position % MAX_COUNT]);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Runs the scene on the server. On success, the scene name is filled into the success
         * string. On failure, a styled generic failure toast is shown.
         */
        private void executeScene(final AutomationBean automationBean) {
            AutomationApiUnit.getInstance().postAutomationExecute(automationBean.sceneId, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    ToastUtil.showTopToast(String.format(getContext().getString(R.string.scene_execute_success), automationBean.name));
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtil.showTopToastWithStyle(getContext().getString(R.string.operation_failed), 1);
                }
            });
        }
    }

    class AutomationViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;
        private ImageView iv_icon;

        public AutomationViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
