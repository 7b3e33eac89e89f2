/*
 * Shows a two-row menu for adding an automation action, one row for devices and one for scenes,
 * and opens the chosen page. initView sets up the title, the list and the refresh layout. The
 * inner adapter binds each row from a fixed table. On a tap, it reuses or creates the target
 * fragment, forwards this page's sceneId to it and starts it with startWithPop. The
 * pull-to-refresh and the device event handler do no work here.
 */
package com.elralio.smarthome.automation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 添加执行任务 - 选择任务类型（设备 / 情景）
 */
public class AddActionFragment extends BaseStackFragment {

    private TitleView titleView;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private ActionTypeAdapter adapter;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation_add_action;
    }

    @Override
    public void initData(Bundle args) {
    }

    /**
     * Receives DeviceEvent on the main thread while the EventBus is enabled below. The body is
     * empty, so device events change nothing on this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_task)).enableBack(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ActionTypeAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // There is nothing to reload, so the refresh indicator is stopped at once.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
    }

    /**
     * Positions map directly onto actionItems, so row 0 opens DeviceActionFragment and row 1 opens
     * SceneActionFragment. A new row only needs a table entry whose fragment class can be built
     * with a no-argument constructor.
     */
    private class ActionTypeAdapter extends RecyclerView.Adapter<ActionTypeHolder> {
        // 每项：名称资源、图标资源、目标页面
        private final Object[][] actionItems = {
                {R.string.add_device, R.mipmap.icon_action_type_device, DeviceActionFragment.class},
                {R.string.add_scene, R.mipmap.icon_action_type_scene, SceneActionFragment.class},
        };

        @Override
        public ActionTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_add_trigger_other, parent, false);
            ActionTypeHolder actionTypeHolder = new ActionTypeHolder(view);
            actionTypeHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    int position = (int) v.getTag();
                    Object[] actionItem = actionItems[position];
                    // An instance of the target class that the activity already holds is reused
                    // before a new one is created.
                    BaseStackFragment result = (BaseStackFragment) ((BaseStackActivity) fragmentManager).findFragment((Class) actionItem[2]);
                    if (result == null) {
                        try {
                            // Reflection needs an accessible no-argument constructor. If it fails,
                            // the error is only printed, result stays null and the tap does
                            // nothing.
                            result = (BaseStackFragment) ((Class) actionItem[2]).newInstance();
                        } catch (IllegalAccessException | java.lang.InstantiationException e) {
                            e.printStackTrace();
                        }
                    }

                    if (result != null) {
                        Bundle args = AddActionFragment.this.getArguments();
                        // Only sceneId is forwarded, in a fresh Bundle. When this page has no
                        // arguments, the target keeps whatever arguments it already had.
                        if (args != null) {
                            Bundle resultArgs = new Bundle();
                            resultArgs.putString("sceneId", args.getString("sceneId"));
                            result.setArguments(resultArgs);
                        }
                        AddActionFragment.this.startWithPop(result);
                    }
                }
            });
            return actionTypeHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ActionTypeHolder holder, int position) {
            Object[] item = actionItems[position];
            // The click handler reads this position tag back, so it is rewritten on every bind to
            // suit recycled holders.
            holder.itemContent.setTag(position);
            holder.nameView.setText((int) item[0]);
            holder.iconView.setImageResource((int) item[1]);
        }

        @Override
        public int getItemCount() {
            return actionItems.length;
        }
    }

    private class ActionTypeHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;
        private ImageView iconView;

        public ActionTypeHolder(@NonNull View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }

}
