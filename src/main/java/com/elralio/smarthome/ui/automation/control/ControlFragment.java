/*
 * Lists the multi-control entries and lets the user add one, open one for editing, or delete one
 * by swiping. The list loads from AutomationApiUnit at start, on pull-to-refresh and on
 * NotifyMultiControlListRefreshEvent. setData fills the adapter and updateUI switches between the
 * list and the empty view. Deleting an entry whose detail names a gateway first publishes an MQTT
 * delete request; a later GatewayDeleteMultiControlEvent then removes it on the server. Entries
 * without a gateway are deleted on the server straight away. Every step shares one loading dialog
 * keyed by DELETE_DATA, and a successful server delete posts the refresh event this fragment
 * itself handles.
 */
package com.elralio.smarthome.ui.automation.control;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.automation.MultiControlBean;
import com.elralio.smarthome.support.api.bean.automation.MultiControlListBean;
import com.elralio.smarthome.support.event.automation.GatewayDeleteMultiControlEvent;
import com.elralio.smarthome.support.event.automation.NotifyMultiControlListRefreshEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.support.mqtt.MQTTCmdHelper;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.automation.view.DragSwipeCallback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlFragment extends BaseStackFragment {

    private View btn_add;
    private View layout_no_data;
    private RecyclerView rv_list;
    private ControlListAdapter adapter;
    private PtrLayout ptr_layout;

    /**
     * Key shared by every show and dismiss call, so the MQTT path, its timeout runnable and the
     * server delete all close the same loading dialog.
     */
    private static final String DELETE_DATA = "delete_data";

    @Override
    public void initView() {
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        btn_add = rootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ControlListAdapter(new ControlListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, MultiControlBean automationBean) {
                // Sends both the controllerId and the whole bean, so the editor opens with the
                // existing entry's data. Without these extras it is the plain add flow started by
                // btn_add.
                startActivity(new Intent(fragmentManager, AddControlActivity.class)
                        .putExtra("controllerId", automationBean.controllerId)
                        .putExtra("bean", automationBean));
            }

            @Override
            public void onDelete(final int position, final MultiControlBean automationBean, final SwipeLayout layout) {
                // The gateway id is parsed from the entry's detail string. An empty result means
                // no gateway has to be told about the deletion.
                String gatewayId = MultiControlUtil.getGatewayIdByDetail(automationBean.detail);
                if (TextUtils.isEmpty(gatewayId)){
                    DialogUtil.showLoadingDialog(fragmentManager, DELETE_DATA);
                    deleteMultiControl(automationBean.controllerId);
                }else {
                    // This overload takes a runnable that shows a timeout failure toast and closes
                    // the dialog. On success the dialog is closed in deleteMultiControl.
                    DialogUtil.showLoadingDialog(fragmentManager, DELETE_DATA, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("删除多控失败,消息超时");
                            DialogUtil.dismissDialog(fragmentManager, DELETE_DATA);
                        }
                    });
                    // The row is not removed locally on either path. It only disappears when the
                    // list reloads after the server delete succeeds.
                    boolean result = PublishHelper.publishRequest(MQTTCmdHelper.createDeleteMultiControl(gatewayId, automationBean.controllerId));
                    // A false return means the request was not sent, so the dialog is closed at
                    // once instead of waiting.
                    if (!result){
                        ToastUtil.showToast("消息发送失败");
                        DialogUtil.dismissDialog(fragmentManager, DELETE_DATA);
                    }
                }
            }
        });
        rv_list.setAdapter(adapter);

        // Rows can be dragged only as a visual effect, because dataList is never reordered.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragSwipeCallback() {
            @Override
            public void setSwipeEnabled(boolean canDoRefresh) {
                // While a drag is active, pull-to-refresh is switched off through this hook so the
                // gesture cannot start a refresh.
                ptr_layout.setCanDoRefresh(canDoRefresh);
            }

            @Override
            public void onItemMoved(int fromPos, int toPos) {
                adapter.notifyItemMoved(fromPos, toPos);
            }

            @Override
            public void onItemDragFinished(final int fromPos, final int toPos) {
                Logger2.infoWithTag("ItemTouchCallback onItemFinallyMoved", fromPos + "-->" + toPos);
                // Moves the row back from toPos to fromPos, so the display matches the unchanged
                // dataList again. For example, a drag from 0 to 2 ends with notifyItemMoved(2, 0).
                adapter.notifyItemMoved(toPos, fromPos);
            }
        });
        itemTouchHelper.attachToRecyclerView(rv_list);

        // Assigned after the touch callback that uses it, which works because that callback runs
        // only once a drag starts.
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataNet();
            }
        });
        // Keeps horizontal swipes that reveal the delete button from starting a refresh.
        ptr_layout.disableWhenHorizontalMove(true);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getDataNet();
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_add){
            startActivity(new Intent(fragmentManager, AddControlActivity.class));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multi_control;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    private void setData(List<MultiControlBean> list){
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        updateUI();
    }

    private void getDataNet(){
        AutomationApiUnit.getInstance().getMultiControlList(new CommonApiListener<MultiControlListBean>() {
            @Override
            public void onSuccess(MultiControlListBean bean) {
                // If getControllers returns null, adapter.setData keeps the old rows, and updateUI
                // judges emptiness from those rows.
                setData(bean.getControllers());
                ptr_layout.setRefreshing(false);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showToast(msg);
                ptr_layout.setRefreshing(false);
            }
        });
    }

    private void deleteMultiControl(String controllerId){
        AutomationApiUnit.getInstance().deleteMultiControl(controllerId, new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                DialogUtil.dismissDialog(fragmentManager, DELETE_DATA);
                // The list is reloaded through the event bus, and this fragment's own subscriber
                // calls getDataNet.
                EventBus.getDefault().post(new NotifyMultiControlListRefreshEvent());
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, DELETE_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void updateUI(){
        // Reads the adapter's list rather than the server result, so what is shown is always what
        // decides the empty state.
        List<MultiControlBean> list = adapter.getData();
        if (list == null || list.isEmpty()){
            layout_no_data.setVisibility(View.VISIBLE);
            ptr_layout.setVisibility(View.GONE);
        }else {
            layout_no_data.setVisibility(View.GONE);
            ptr_layout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyMultiControlListRefreshEvent event){
        getDataNet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GatewayDeleteMultiControlEvent event) {
        // Arrives after the gateway has handled the MQTT delete, and finishes the deletion on the
        // server by controllerId.
        deleteMultiControl(event.controllerId);
    }

}
