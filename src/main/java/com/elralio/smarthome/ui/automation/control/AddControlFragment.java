/*
 * Builds or edits a multi-control group: a task list shown between a name/icon header row and an
 * add-button footer row, saved both to the server through AutomationApi and to a gateway over
 * MQTT. initData picks create or edit mode from the "controllerId" argument; in edit mode it asks
 * the gateway for the stored tasks, whose reply arrives as a GatewayGetMultiControlEvent. Child
 * fragments for picking tasks and icons report back through EventBus events, and every edit of
 * name, icon or tasks calls markModified to show the Save button. Creating writes the server
 * record first and then the gateway, deleting the server record if the gateway step fails; editing
 * writes the gateway first and the server only after a success reply.
 */
package com.elralio.smarthome.ui.automation.control;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.api.bean.automation.MultiControlBean;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;
import com.elralio.smarthome.support.event.automation.GatewayAddMultiControlEvent;
import com.elralio.smarthome.support.event.automation.GatewayGetMultiControlEvent;
import com.elralio.smarthome.support.event.automation.GatewayUpdateMultiControlEvent;
import com.elralio.smarthome.support.event.automation.MultiControlTaskAddEvent;
import com.elralio.smarthome.support.event.automation.NotifyMultiControlListRefreshEvent;
import com.elralio.smarthome.support.event.automation.SceneImageSettingEvent;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.command.MqttCommands;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.automation.scene.ImageSelectorFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddControlFragment extends BaseStackFragment {

    /**
     * Tags for the three loading dialogs, so each reply handler or timeout runnable dismisses only
     * the dialog of its own request.
     */
    private static final String GET_DATA = "get_data";
    private static final String ADD_DATA = "add_data";
    private static final String EDIT_DATA = "edit_data";

    //标题栏布局
    private TitleView titleView;
    private RecyclerView rv_list;

    //控制数据
    private MultiControlBean detailBean = new MultiControlBean();
    /**
     * Adapter position p maps to index p - 1 here because row 0 is the header; the reference stays
     * fixed, so the adapter always reads the current contents.
     */
    private final List<MultiControlTaskBean> taskList = new ArrayList<>();
    /**
     * Taken from the stored detail in edit mode or from a task-add event, and set to null when the
     * last task is deleted; it is both the MQTT target and the filter for gateway replies.
     */
    private String gatewayId;
    private String controllerId; //新建时为空 创建成功后保存返回的多控id
    /**
     * saveDataNet resets this to false, and the add and update reply handlers set it to true, so
     * each save acts on only one reply.
     */
    private boolean isHasHandleEvent = false;  //用于控制事件处理只执行一次

    //控制进入新建还是编辑 0代表新建 1代表编辑
    private int editMode = 0;
    //记录是否修改过
    private boolean hasModified = false;

    //适配器
    private ControlDetailAdapter adapter;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_scene;
    }

    @Override
    public boolean isEventBusEnabled() {
        // Returning true opts this fragment into event delivery, through which child fragments and
        // gateway replies reach the @Subscribe handlers below.
        return true;
    }

    @Override
    public void initView() {

        // The create title set here is replaced in initData when an existing group is opened; the
        // back arrow casts fragmentManager to BaseStackActivity, so the host must be of that type.
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.create_multi_control))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        //初始化RecyclerView
        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ControlDetailAdapter();
        rv_list.setAdapter(adapter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // With no arguments, neither branch runs, editMode stays 0 and no Save button is added.
        Bundle bundle = getArguments();
        if(bundle != null) {
            controllerId = bundle.getString("controllerId");
            // A missing or empty id means a new group; markModified then adds the Save button at
            // once, since hasModified starts false.
            if(TextUtils.isEmpty(controllerId)) {  //新建多控
                editMode = 0;
                titleView.title(getString(R.string.create_multi_control));
                detailBean.controllerType = 0;
                //新建时直接显示保存按钮
                markModified();
            } else {  //编辑多控
                // Setting hasModified to true makes markModified a no-op, so the name text set
                // while binding the header adds no button; the get-reply handler clears it two
                // seconds later, and the next real edit then shows Save.
                editMode = 1;
                titleView.title(getString(R.string.edit_multi_control));
                //编辑时先不显示保存按钮
                hasModified = true;
                //直接使用传入的bean
                detailBean = (MultiControlBean) bundle.getSerializable("bean");
                //从网关获取任务数据
                getDataNet();
            }
        }
    }

    //-------------------------------------- 与网络交互相关 --------------------------------------
    //从网关详情中获取任务事件
    private void getDataNet() {
        // The gateway is worked out from the bean's stored detail; if none is found, a toast is
        // shown and no request is sent.
        gatewayId = MultiControlUtil.getGatewayIdByDetail(detailBean.detail);
        if(TextUtils.isEmpty(gatewayId)) {
            ToastUtil.showToast("获取多控任务失败,未知网关");
            return;
        }

        // The loading dialog is shown only when sendRequest reports the message went out; its
        // runnable handles the timeout, and a normal reply is handled in
        // onEvent(GatewayGetMultiControlEvent).
        if(MqttRequests.sendRequest(MqttCommands.getControlGroupCommand(
                gatewayId, controllerId))) {
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA, new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("获取多控任务失败,消息超时");
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                }
            });
            return;
        }
        ToastUtil.showToast("消息发送失败");
    }

    //编辑保存数据
    private void saveDataNet() {
        // A null or empty name stops the save before any dialog or request.
        if(TextUtils.isEmpty(detailBean.name)) {
            ToastUtil.showToast("请输入多控名称");
            return;
        }
        //更新detail
        detailBean.detail = MultiControlUtil.createDetailByTaskList(taskList);
        // The detail is rebuilt from the current taskList so the server record matches the tasks
        // sent to the gateway; the reply flag is reset so this save's reply is handled.
        isHasHandleEvent = false;
        // 0 is create, 1 is edit, as set in initData.
        if(editMode == 0) {
            //显示等待对话框
            DialogUtil.showLoadingDialog(fragmentManager, ADD_DATA, new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("添加多控失败,消息超时");
                    DialogUtil.dismissDialog(fragmentManager, ADD_DATA);
                }
            });
            //发送添加网络请求 网络返回后再发送消息到网关
            AutomationApi.getInstance().addMultiControl(detailBean, new ResultCallback<MultiControlBean>() {
                @Override
                public void onSuccess(MultiControlBean result) {
                    // The server assigns the id; it is kept for the gateway command, a later
                    // delete and matching the update reply, and the refresh event lets list
                    // screens show the new record.
                    controllerId = result.controllerId;
                    EventBus.getDefault().post(new NotifyMultiControlListRefreshEvent());
                    //发送添加多控请求
                    if(MqttRequests.sendRequest(MqttCommands.addControlGroupCommand(
                            gatewayId, controllerId, taskList))) {
                        // The dialog stays open until onEvent(GatewayAddMultiControlEvent) or its
                        // timeout.
                        return;
                    }
                    // The gateway message could not be sent, so the server record just created is
                    // removed to keep server and gateway in step.
                    deleteMultiControl(controllerId);
                    ToastUtil.showToast("消息发送失败");
                    DialogUtil.dismissDialog(fragmentManager, ADD_DATA);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // The server call failed, so nothing was sent to the gateway; only the dialog
                    // closes and the server message is shown.
                    DialogUtil.dismissDialog(fragmentManager, ADD_DATA);
                    ToastUtil.showToast(msg);
                }
            });
        } else {
            //显示等待对话框
            DialogUtil.showLoadingDialog(fragmentManager, EDIT_DATA, new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("编辑多控失败,消息超时");
                    DialogUtil.dismissDialog(fragmentManager, EDIT_DATA);
                }
            });
            //发送到网关修改数据 成功后再通过网络修改数据
            if(MqttRequests.sendRequest(MqttCommands.setControlGroupCommand(
                    gatewayId, controllerId, taskList))) {
                // The dialog stays open until onEvent(GatewayUpdateMultiControlEvent), which then
                // updates the server record.
                return;
            }
            // Nothing was changed on the gateway or the server at this point.
            ToastUtil.showToast("消息发送失败");
            DialogUtil.dismissDialog(fragmentManager, EDIT_DATA);
        }
    }

    //删除服务器上的多控
    private void deleteMultiControl(String controllerId) {
        //发送删除网络请求
        AutomationApi.getInstance().removeMultiControl(controllerId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // A list refresh is posted only when the removal succeeds.
                EventBus.getDefault().post(new NotifyMultiControlListRefreshEvent());
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }

    //-------------------------------------- 控件相关 --------------------------------------
    //标记已编辑 创建了保存按钮
    private void markModified() {
        // The guard attaches the Save click listener only on a false-to-true change; in edit mode
        // that happens after the two-second reset following the load.
        if(!hasModified) {
            hasModified = true;
            titleView.right(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDataNet();
                }
            });
        }
    }

    //-------------------------------------- adapter相关 --------------------------------------
    //头布局可设置图标和名称 任务项可左划删除 最后一项为添加按钮
    //AdapterDataList + 2 = RecyclerViewList（包含头布局和脚布局）
    //头布局和脚布局是固定的
    class ControlDetailAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        /**
         * View types come from getItemViewType: 0 header, 1 task row, 2 add footer; listeners are
         * attached once here and read the row position from view tags set at bind time.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == 0) {
                //header的ViewHolder
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_multi_control_detail_header, parent, false);
                ControlHeaderViewHolder viewHolder = new ControlHeaderViewHolder(view);
                return viewHolder;

            } else if(viewType == 2) {
                //add的ViewHolder
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_multi_control_detail_add, parent, false);
                AddViewHolder viewHolder = new AddViewHolder(view);
                return viewHolder;

            } else {
                //任务view view type = 1
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_action_detail, parent, false);
                MultiControlTaskViewHolder viewHolder = new MultiControlTaskViewHolder(view);
                viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        MultiControlTaskBean bean = taskList.get(transActionPositionFromViewToList(position));
                    }
                });
                // Hidden once at creation; rows are only reused as task rows, so it stays hidden.
                viewHolder.tv_delay.setVisibility(View.GONE);
                viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拿到对应position
                        int position = (int) v.getTag();
                        //同时更新datalist 和 recycler view
                        mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                        taskList.remove(transActionPositionFromViewToList(position));
                        ControlDetailAdapter.this.notifyItemRemoved(position);
                        // Later rows shift up by one, so rebinding from this position refreshes
                        // their stored tags; without it a later delete would use a stale tag and
                        // remove the wrong task.
                        ControlDetailAdapter.this.notifyItemRangeChanged(position, getItemCount());
                        mItemManger.closeAllItems();

                        markModified();
                        //任务数量为0时要清空网关id
                        if(taskList.size() == 0) {
                            // With no tasks left, the next add passes a null gatewayId to the task
                            // picker, and the next task-add event sets it again.
                            gatewayId = null;
                        }
                    }
                });
                return viewHolder;
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            // Id of the swipe layout inside each task row, used by the swipe manager.
            return R.id.swipe;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if(getItemViewType(position) == 0) {
                //header的ViewHolder
                ControlHeaderViewHolder viewHolder = (ControlHeaderViewHolder) holder;
                // setName fires the header's TextWatcher, which writes the name back and calls
                // markModified, so binding the header alone can trigger markModified.
                viewHolder.setIcon(detailBean.icon);
                viewHolder.setName(detailBean.name);

            } else if(getItemViewType(position) == 1) {
                //任务view view type = 1
                MultiControlTaskViewHolder viewHolder = (MultiControlTaskViewHolder) holder;
                // Tags are refreshed on each bind so the listeners created once in
                // onCreateViewHolder see the row's current position.
                viewHolder.item_content.setTag(position);
                viewHolder.tv_delay.setTag(position);
                viewHolder.btn_delete.setTag(position);
                viewHolder.setData(taskList.get(transActionPositionFromViewToList(position)));
                // bindView lets the swipe manager restore this position's open or closed state on
                // a reused row.
                mItemManger.bindView(holder.itemView, position);
            }

            //add的ViewHolder不需要设置数据
        }

        @Override
        public int getItemCount() {
            // Header and footer are always present, so an empty task list still gives two rows.
            return taskList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 tasks the count is 5: position 0 is the header, 1 to 3 are tasks and 4 is the
            // add footer.
            if(position == 0) {
                return 0;
            } else if(position == getItemCount() - 1) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    //图标 + 名称 头布局
    class ControlHeaderViewHolder extends RecyclerView.ViewHolder {
        private EditText et_name;
        private ImageView iv_bg; //图标背景

        /**
         * Header listeners are attached once here, and each works on the outer fragment's
         * detailBean.
         */
        public ControlHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            et_name = itemView.findViewById(R.id.et_name);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            iv_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ImageSelectorFragment already on the stack is reused; getArguments here
                    // is the outer fragment's, so the type and current icon url are passed only
                    // when this fragment was given arguments.
                    ImageSelectorFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ImageSelectorFragment.class);
                    if(fragment == null) {
                        fragment = new ImageSelectorFragment();
                    }
                    if(getArguments() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1"); //多控的图片type为1
                        bundle.putString("url", detailBean.icon);
                        fragment.setArguments(bundle);
                    }
                    // Both child fragments are started as SINGLETASK; results come back through
                    // the event bus rather than as fragment results.
                    start(fragment, SINGLETASK);
                }
            });
            et_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every keystroke and also when setName fills the field during
                    // binding, each time copying the whole text into detailBean.name.
                    detailBean.name = et_name.getText().toString();
                    markModified();
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        //设置图标
        private void setIcon(String iconUrl) {
            // A null or empty url leaves the image currently shown in place.
            if(!TextUtils.isEmpty(iconUrl)) {
                GlideUtil.loadIcon(fragmentManager, iconUrl, iv_bg);
            }
        }

        //设置名字
        private void setName(String name) {
            et_name.setText(name);
            // Puts the cursor after the bound name so typing continues at the end.
            et_name.setSelection(et_name.getText().length());
        }
    }

    //添加按钮当尾布局
    class AddViewHolder extends RecyclerView.ViewHolder {

        private View btn_add;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_add = itemView.findViewById(R.id.btn_add);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lazyInitView();
                    // An AddMultiControlTaskFragment already on the stack is reused; the current
                    // gatewayId, possibly null, is passed, and chosen tasks come back as a
                    // MultiControlTaskAddEvent.
                    AddMultiControlTaskFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddMultiControlTaskFragment.class);
                    if(fragment == null) {
                        fragment = new AddMultiControlTaskFragment();
                    }
                    if(getArguments() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("gatewayId", gatewayId);
                        fragment.setArguments(bundle);
                    }
                    start(fragment, SINGLETASK);
                }
            });
        }
    }

    //因为前面多了一个头布局 所以数据列表位置要+1
    private int transActionPositionFromListToView(int positionInDataList) {
        return positionInDataList + 1;
    }

    //因为前面多了一个头布局 所以如果要拿到对应的member 都要-1
    private int transActionPositionFromViewToList(int position) {
        // Undoes the header offset: view position 1 gives list index 0; used by binding and
        // deleting task rows.
        return position - 1;
    }

    //-------------------------------------- 收发事件相关 --------------------------------------
    @Override
    public void onClickView(View v) {

    }

    //添加任务事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MultiControlTaskAddEvent event) {
        // A null or empty list is ignored; otherwise the tasks are appended and gatewayId is
        // replaced with the event's gateway.
        if(event.list != null && event.list.size() > 0) {
            taskList.addAll(event.list);
            gatewayId = event.gatewayId;
            //刷新RecyclerView
            adapter.notifyDataSetChanged();
            //创建保存按钮
            markModified();
        }
    }

    //把选择的图标设置进bean
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SceneImageSettingEvent event) {
        // Only the header row, position 0, shows the icon, so just that row is rebound.
        detailBean.icon = event.url;
        adapter.notifyItemChanged(0);
        //创建保存按钮
        markModified();
    }

    //-------------------------------------- 网关交互事件 --------------------------------------

    //处理获取多控详情的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GatewayGetMultiControlEvent event) {
        // Clearing before adding means a repeated reply replaces the list instead of duplicating
        // it; a null bean or null things leaves the list empty.
        DialogUtil.dismissDialog(fragmentManager, GET_DATA);

        //把多控任务集合clear然后addAll 完成后提醒列表ui的刷新
        taskList.clear();
        if(event.multiControlTaskListBean != null && event.multiControlTaskListBean.things != null) {
            taskList.addAll(event.multiControlTaskListBean.things);
        }
        //刷新ui
        adapter.notifyDataSetChanged();

        //2秒后重置修改标记
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay leaves time for the rebind, whose setName fires the TextWatcher while
                // markModified is still blocked; after it, the next edit shows the Save button.
                hasModified = false;
            }
        }, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GatewayAddMultiControlEvent event) {

        // Replies carry the gateway id in thingId, and those for another gateway are ignored; the
        // controller id is not compared here.
        if(!TextUtils.equals(event.thingId, gatewayId)) {
            //不是本多控的事件
            return;
        }

        // The flag is reset on each save, so only the first add reply per save is acted on; a
        // repeated or late reply cannot finish the activity or delete the server record twice.
        if(isHasHandleEvent) {  //已经处理过了
            return;
        }
        isHasHandleEvent = true;

        DialogUtil.dismissDialog(fragmentManager, ADD_DATA);
        // Success finishes the host activity; failure removes the server record created in
        // saveDataNet and shows the gateway's message.
        if(event.multiControlTaskListBean.isSuccess()) {  //添加多控成功
            ToastUtil.showToast("多控添加成功");
            fragmentManager.finish();
        } else { //添加多控失败 需要删除网络上的多控
            deleteMultiControl(controllerId);
            ToastUtil.showToast(event.msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GatewayUpdateMultiControlEvent event) {

        // Only a reply for both this gateway and this controller is acted on.
        if(TextUtils.equals(event.thingId, gatewayId) &&
                TextUtils.equals(event.controllerId, controllerId)) {
            // The first success reply per save writes detailBean, with the detail rebuilt in
            // saveDataNet, to the server; a failed or repeated matching reply does nothing here,
            // so the dialog then closes only by its timeout.
            if(event.multiControlTaskListBean.isSuccess() && !isHasHandleEvent) {
                isHasHandleEvent = true;
                //修改网络数据
                AutomationApi.getInstance().updateMultiControl(detailBean, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        //发送刷新事件
                        DialogUtil.dismissDialog(fragmentManager, EDIT_DATA);
                        EventBus.getDefault().post(new NotifyMultiControlListRefreshEvent());
                        ToastUtil.showToast("多控修改成功");
                        fragmentManager.finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, EDIT_DATA);
                        ToastUtil.showToast(msg);
                    }
                });
            }
        } else {
            // A reply with a different gateway or controller id closes the edit dialog and shows
            // that event's message.
            DialogUtil.dismissDialog(fragmentManager, EDIT_DATA);
            ToastUtil.showToast(event.msg);
        }
    }
}
