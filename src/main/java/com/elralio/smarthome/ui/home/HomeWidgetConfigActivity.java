/*
 * Lets the user choose which home-screen widgets are shown and in what order, then saves that
 * choice. loadData fetches the saved widgets and treats every known widget not already selected as
 * available. updateLists then drops the default widget from both lists and fills the shared
 * selectedWidgets and availableWidgets lists that WidgetAdapter draws. Tapping a row's button
 * moves that widget between the two lists in place. The title's OK button calls saveWidgets, which
 * puts the default widget first, numbers the order and, on success, posts a HomeWidgetEvent and
 * closes the screen.
 */
package com.elralio.smarthome.ui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.SmartHomeApi;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.api.bean.HomeWidgetInfoBean;
import com.elralio.smarthome.support.api.bean.HomeWidgetInfoListBean;
import com.elralio.smarthome.support.event.HomeWidgetEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ClickThrottle;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class HomeWidgetConfigActivity extends BaseStackActivity {

    /**
     * Code of the first entry in HomeWidgets.widgetTable. This widget is never offered for editing
     * and is always saved first.
     */
    private final static String defaultWidgetCode = (String) HomeWidgets.widgetTable[0][0];

    private Activity activity;

    private TitleView titleView;
    private PtrLayout refreshLayout;
    private View emptyView;
    private RecyclerView recyclerView;
    private WidgetAdapter adapter;

    private List<HomeWidgetInfoBean> selectedWidgets = new ArrayList<>();
    private List<HomeWidgetInfoBean> availableWidgets = new ArrayList<>();
    /**
     * Set by pull-to-refresh so that the next loadData skips the blocking loading dialog.
     */
    private boolean pullRefreshing = false;

    @Override
    public boolean isTranslucentSupported() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_record;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        activity = this;
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.edit_home_widget)).setRightText(getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveWidgets();
                    }
        }).enableBack(this);

        emptyView = findViewById(R.id.layout_nodata);
        recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new WidgetAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullRefreshing = true;
                loadData();
            }
        });

        loadData();
    }

    @Override
    public void onClickView(View v) {

    }

    private void loadData() {
        // The flag is cleared before the request, so later loads such as the initial one show the
        // dialog again.
        if (!pullRefreshing) {
            DialogManager.showLoading(activity, "get_data");
        }
        pullRefreshing = false;
        SmartHomeApi.getInstance().loadHomeWidgets(new ResultCallback<HomeWidgetInfoListBean>() {
            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(activity, "get_data");
                ToastUtil.showToast(message);
                // Both callbacks close the dialog and end the pull-to-refresh spinner, so a failed
                // load doesn't leave the screen stuck.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(HomeWidgetInfoListBean data) {
                // Collecting the selected codes into a set lets each known widget be checked once.
                // A widget is available only if its code is not already selected, and duplicate
                // selected codes collapse.
                Set<String> selectedCodes = new HashSet<>();
                List<HomeWidgetInfoBean> sel = data.getWidgets();
                for (HomeWidgetInfoBean bean : sel) {
                    selectedCodes.add(bean.code);
                }

                List<HomeWidgetInfoBean> all = HomeWidgets.getWidgetInfoList();
                List<HomeWidgetInfoBean> available = new ArrayList<>();
                for (HomeWidgetInfoBean bean : all) {
                    if (!selectedCodes.contains(bean.code)) {
                        available.add(bean);
                    }
                }

                updateLists(sel, available);
                DialogManager.dismissDialog(activity, "get_data");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void saveWidgets() {
        DialogManager.showLoading(activity, "get_data");

        // The default widget is inserted at index 0, so it always gets sortNum 0 and the user's
        // choices follow from 1. With two selected widgets, the saved order is the default at 0,
        // then 1 and 2.
        HomeWidgetInfoBean widgetInfo = new HomeWidgetInfoBean();
        widgetInfo.code = defaultWidgetCode;
        final List<HomeWidgetInfoBean> widgetsToSave = new ArrayList<>(selectedWidgets);
        widgetsToSave.add(0, widgetInfo);
        // The copied list holds the same bean objects as selectedWidgets, so their sortNum fields
        // change here too.
        for (int i = 0; i < widgetsToSave.size(); i++) {
            widgetInfo = widgetsToSave.get(i);
            widgetInfo.sortNum = i;
        }

        SmartHomeApi.getInstance().saveHomeWidgets(widgetsToSave, new ResultCallback<Object>() {
            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(activity, "get_data");
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(Object none) {
                DialogManager.dismissDialog(activity, "get_data");
                // The event is posted only after a successful save, and then the screen closes. On
                // failure the screen stays open with the current choices.
                EventBus.getDefault().post(new HomeWidgetEvent(0));
                finish();
            }
        });
    }

    private void updateLists(List<HomeWidgetInfoBean> sel, List<HomeWidgetInfoBean> available) {
        selectedWidgets.clear();
        availableWidgets.clear();

        // Iterating backwards lets remove(i) delete every matching entry without skipping the
        // element that shifts into the removed slot.
        for (int i = sel.size() - 1; i >= 0; i--) {
            if (defaultWidgetCode.equals(sel.get(i).code)) {
                sel.remove(i);
            }
        }
        for (int i = available.size() - 1; i >= 0; i--) {
            if (defaultWidgetCode.equals(available.get(i).code)) {
                available.remove(i);
            }
        }
        selectedWidgets.addAll(sel);
        availableWidgets.addAll(available);
        adapter.notifyDataSetChanged();

        // The empty view shows only when both lists are empty, even though the adapter still
        // counts its spacer row then.
        if (selectedWidgets.size() > 0 || availableWidgets.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }


    class WidgetViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView operateView;

        WidgetViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            operateView = itemView.findViewById(R.id.btn_operate);
        }
    }

    class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {

        private ClickThrottle clickGuard = new ClickThrottle();

        /**
         * Rows run as selected widgets, then one spacer of type 1 at index selectedWidgets.size(),
         * then available widgets. With 2 selected and 3 available, rows 0–1 are selected, row 2 is
         * the spacer and rows 3–5 map to available indexes 0–2.
         */
        @Override
        public int getItemViewType(int position) {
            return position == selectedWidgets.size() ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the spacer row, which is always present.
            return selectedWidgets.size() + availableWidgets.size() + 1;
        }

        @Override
        public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                HomeWidgetInfoBean widgetInfoBean;
                if (position < selectedWidgets.size()) {
                    widgetInfoBean = selectedWidgets.get(position);
                    holder.operateView.setImageResource(R.mipmap.icon_config_delete);
                } else {
                    // Subtracting the selected count and the spacer gives the available index. For
                    // example, row 4 with 2 selected is available index 1.
                    widgetInfoBean = availableWidgets.get(position - selectedWidgets.size() - 1);
                    holder.operateView.setImageResource(R.mipmap.icon_config_add);
                }
                // The row position is stored here for the shared click listener, and it is
                // refreshed each time the row is rebound.
                holder.operateView.setTag(position);
                holder.nameView.setText(HomeWidgets.getNameResByCode(widgetInfoBean.code));
            }
        }

        @NonNull
        @Override
        public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_home_widget_config, parent, false);
                WidgetViewHolder holder = new WidgetViewHolder(view);
                holder.operateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap is dropped when clickGuard reports that it falls within its
                        // interval. Otherwise the time is marked before the lists change.
                        if (clickGuard.isWithinInterval()) {
                            return;
                        }
                        clickGuard.markTime();
                        HomeWidgetInfoBean widgetInfo;
                        int pos = (Integer) v.getTag();
                        // A selected row is moved to the end of the available list. With 2
                        // selected and 3 available, tapping row 1 leaves 1 selected and 4
                        // available, and the row moves to 5, the new last row. Rows from pos
                        // onward are rebound so their stored positions and icons match.
                        if (pos < selectedWidgets.size()) {
                            widgetInfo = selectedWidgets.get(pos);
                            selectedWidgets.remove(pos);
                            availableWidgets.add(widgetInfo);
                            // 移动到最后一项
                            notifyItemMoved(pos, getItemCount() - 1);
                            notifyItemRangeChanged(pos, getItemCount());
                        } else {
                            // An available row is appended to the selected list and moved to its
                            // new last slot, which is the spacer's old index. With 2 selected,
                            // tapping row 4 takes available index 1 and moves it to row 2. The
                            // rebind from there updates tags and icons.
                            widgetInfo = availableWidgets.get(pos - selectedWidgets.size() - 1);
                            availableWidgets.remove(pos - selectedWidgets.size() - 1);
                            selectedWidgets.add(widgetInfo);
                            notifyItemMoved(pos, selectedWidgets.size() - 1);
                            notifyItemRangeChanged(selectedWidgets.size() - 1, getItemCount());
                        }
                    }
                });
                return holder;
            } else {
                // The spacer is a plain view 16 dp high. Its holder's nameView and operateView are
                // null, so onBindViewHolder skips type 1.
                View view = new View(parent.getContext());
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        DensityUtil.dp2px(parent.getContext(), 16.0F));
                view.setLayoutParams(layoutParams);
                return new WidgetViewHolder(view);
            }
        }
    }
}
