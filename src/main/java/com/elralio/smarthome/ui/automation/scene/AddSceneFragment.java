/*
 * Edits one scene, held in detail, and shows it in a single RecyclerView: item 0 is a header for
 * icon, name and area, items 1..n are the actions, and the last item holds the add buttons.
 * initData picks create mode (0, optionally seeded from a template whose sceneId is cleared) or
 * edit mode (1, loaded by sceneId). Changes come from the header widgets, the action-row dialogs
 * and EventBus events from the picker screens it opens. Each change mutates detail, rebinds the
 * affected rows and reveals the Save button. Saving sends detail to the add or update API
 * according to mode, then broadcasts a list refresh and finishes the host.
 */
package com.elralio.smarthome.ui.automation.scene;

import com.alibaba.fastjson.JSON;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.automation.BatchDeviceActionFragment;
import com.elralio.smarthome.automation.DeviceActionFragment;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationDetailBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.automation.ActionAddEvent;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.support.event.automation.SceneAreaEvent;
import com.elralio.smarthome.support.event.automation.SceneImageSettingEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.automation.view.ActionEditDialog;
import com.elralio.smarthome.ui.automation.view.ActionViewHolder;
import com.elralio.smarthome.ui.automation.view.DelayPickerDialog;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 创建/修改 自动化场景的操作任务等
 *
 */
public class AddSceneFragment extends BaseStackFragment {
    private TitleView titleView;
    private RecyclerView recyclerView;
    private SceneDetailAdapter adapter;
    private String sceneId;
    // 创建场景的时候, 可以以一个模版场景为参考
    private String templateSceneId;
    /**
     * 0 means create (addAutomation on save) and 1 means edit (updateAutomation); it is set once
     * in initData.
     */
    private int mode;
    /**
     * Guards showSaveButton so the title's right text is installed at most once per false-to-true
     * change. In edit mode it is preset to true so the button stays hidden while data loads.
     */
    private boolean saveButtonShown;
    /**
     * Every bind reads from this bean. When it is replaced, as both loaders do, the whole list
     * must be re-notified.
     */
    private AutomationDetailBean detail = new AutomationDetailBean();

    /**
     * Fetches the saved scene by sceneId and swaps it in whole; the get_data loading dialog is
     * dismissed on both the failure and success paths.
     */
    private void loadDetail(){
        DialogManager.showLoading(fragmentManager, "get_data");
        AutomationApi.getInstance().getAutomationDetail(sceneId, new ResultCallback<AutomationDetailBean>() {
            @Override
            public void onFailure(int code, String desc) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(desc);
            }

            @Override
            public void onSuccess(AutomationDetailBean detailBean) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                detail = detailBean;
                // Rebinding the header calls showName, whose setText fires the name watcher and
                // showSaveButton. Because saveButtonShown is still true from initData, that call
                // does nothing.
                adapter.notifyDataSetChanged();
                // 初始化的时候编辑不能保存
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveButtonShown = false;
                    }
                }, 1000L);
            }
        });
    }

    /**
     * Create mode only: copies an existing scene as the starting point, fetched with
     * getAutomationById rather than getAutomationDetail.
     */
    private void loadTemplate(){
        DialogManager.showLoading(fragmentManager, "get_data");
        AutomationApi.getInstance().getAutomationById(templateSceneId,
                new ResultCallback<AutomationDetailBean>() {
                    @Override
                    public void onFailure(int code, String desc) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(desc);
                    }

                    @Override
                    public void onSuccess(AutomationDetailBean detailBean) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        detail = detailBean;
                        // With sceneId cleared, the detail later sent to addAutomation carries no
                        // id from the template.
                        detail.sceneId = null;
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Installs the Save click handler only on the first call after saveButtonShown was false;
     * later calls return at once.
     */
    private void showSaveButton(){
        if (!saveButtonShown){
            saveButtonShown = true;
            titleView.setRightText(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveScene();
                }
            });
        }
    }

    /**
     * Presets the picker to the action's current delayTime. The chosen value is written straight
     * into the ActionBean held in detail, so only the row at itemPosition (an adapter position,
     * not a data index) is rebound.
     */
    private void editActionDelay(int itemPosition, final ActionBean action){
        DelayPickerDialog dialog = new DelayPickerDialog(fragmentManager);
        dialog.setDelay(action.delayTime);
        dialog.setListener(new DelayPickerDialog.OnDelaySetListener() {
            @Override
            public void onDelaySet(int delayTime) {
                action.delayTime = delayTime;
                // 通知修改
                adapter.notifyItemChanged(itemPosition);
                showSaveButton();
            }
        });
        dialog.show();
    }

    /**
     * A null or empty name is rejected before any network call; otherwise the whole detail bean is
     * sent. On success both branches post NotifySceneListRefreshEvent and finish the host; on
     * failure the screen stays open with the edits intact.
     */
    private void saveScene(){
        if (TextUtils.isEmpty(detail.name)){
            ToastUtil.showToast("请输入场景名称");
            return;
        }
        DialogManager.showLoading(fragmentManager, "get_data");
        if (mode == 0){
            AutomationApi.getInstance().addAutomation(detail, new ResultCallback<Object>() {
                @Override
                public void onFailure(int code, String desc) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(desc);
                }

                @Override
                public void onSuccess(Object o) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    EventBus.getDefault().post(new NotifySceneListRefreshEvent());
                    fragmentManager.finish();
                }
            });
        }else{
            AutomationApi.getInstance().updateAutomation(detail, new ResultCallback<Object>() {
                @Override
                public void onFailure(int code, String desc) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(desc);
                }

                @Override
                public void onSuccess(Object o) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    EventBus.getDefault().post(new NotifySceneListRefreshEvent());
                    fragmentManager.finish();
                }
            });
        }

    }

    /**
     * Opens the editor for one existing action with the ability list just fetched for its device.
     * The dialog receives the same ActionBean instance held in detail, so onSave only rebinds,
     * while onDelete finds the bean's data index with indexOf.
     */
    private void showActionDialog(Device device, ActionAbilityListBean list, ActionBean actionBean){
        ActionEditDialog dialog = new ActionEditDialog(fragmentManager, device, list, actionBean);
        dialog.setListener(new ActionEditDialog.OnActionEditListener() {
            @Override
            public void onDelete(ActionBean actionBean) {
                Logger2.infoWithTag("删除任务:", JSON.toJSONString(actionBean));
                // indexOf relies on the bean's equals. The data index is shifted by one through
                // toItemPosition because the header occupies item 0.
                int position = detail.getActions().indexOf(actionBean);
                detail.getActions().remove(position);
                adapter.notifyItemRemoved(toItemPosition(position));
                // Rebinding from the removed position to the end refreshes the position tags on
                // the rows that moved up. For example, deleting data index 1 of 3 removes item 2,
                // and items from 2 onward are re-tagged.
                adapter.notifyItemRangeChanged(toItemPosition(position), adapter.getItemCount());
                showSaveButton();
            }

            @Override
            public void onSave(ActionBean actionBean) {
                Logger2.infoWithTag("修改任务:", JSON.toJSONString(actionBean));
                adapter.notifyDataSetChanged();
                showSaveButton();
            }
        });
        dialog.show();
    }

    /**
     * The item position is the data index plus 1 because the header is item 0. With three actions,
     * data index 2 is item 3 and the add buttons are item 4.
     */
    private int toItemPosition(int dataPosition){
        return dataPosition + 1;
    }

    /**
     * The inverse of toItemPosition; it is only meaningful for action rows (item positions 1..n).
     */
    private int toDataPosition(int itemPosition){
        return itemPosition - 1;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_scene;
    }

    /**
     * Reads sceneId and templateSceneId from the arguments; an absent or empty sceneId means
     * create. It uses titleView and adapter, so initView must already have run.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null){
            sceneId = arguments.getString("sceneId");
            templateSceneId = arguments.getString("templateSceneId");
        }
        if (TextUtils.isEmpty(sceneId)){
            // 创建
            mode = 0;
            titleView.setTitle(getString(R.string.create_scene));
            // New scenes start with sceneType 0. Save is offered at once, and saveScene still
            // insists on a name.
            detail.sceneType = 0;
            showSaveButton();
            // templateSceneId is consulted only in create mode.
            if (! TextUtils.isEmpty(templateSceneId)){
                loadTemplate();
            }
        }else{
            // 编辑
            mode = 1;
            titleView.setTitle(getString(R.string.edit_scene));
            // 详情加载完成前不出保存按钮
            saveButtonShown = true;
            loadDetail();
        }
    }

    // 监听 EventBus 事件

    // 监听添加action操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionAddEvent event) {
        // Appends the picked actions after the existing ones. A null or empty list is ignored, so
        // Save is not revealed without a change. A full refresh is used because the add-buttons
        // row moves down.
        if (event.list != null && event.list.size() > 0) {
            detail.getActions().addAll(event.list);
            adapter.notifyDataSetChanged();
            showSaveButton();
        }
    }

    // 监听场景区域设置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SceneAreaEvent event) {
        // The area is shown only on item 0, so only that row is rebound.
        detail.areaCode = event.areaCode;
        adapter.notifyItemChanged(0);
        showSaveButton();
    }

    // 监听场景封面设置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SceneImageSettingEvent event) {
        // The url may be null when the selector had nothing marked. It is stored as is, and
        // showIcon then leaves the image already in the view.
        detail.icon = event.url;
        adapter.notifyItemChanged(0);
        showSaveButton();
    }

    /**
     * Sets the create title by default; initData overwrites it in edit mode. The back arrow goes
     * through the host's onBackPressedSupport. The adapter is built here because the loaders and
     * event handlers notify it.
     */
    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.create_scene)).setLeftIcon(R.mipmap.icon_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SceneDetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View view) {

    }


    /**
     * The last row of the list opens the single-device or batch action picker and reuses an
     * instance the host already holds when findFragment finds one. Only sceneId is forwarded, so
     * in create mode the picker receives null for it.
     */
    class AddButtonsHolder extends RecyclerView.ViewHolder {
        private View addButton;
        private View batchAddButton;

        public AddButtonsHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转到设备列表
                    DeviceActionFragment listFragment = (
                            (BaseStackActivity) fragmentManager).findFragment(DeviceActionFragment.class);
                    if (listFragment == null) {
                        listFragment = new DeviceActionFragment();
                    }
                    Bundle arguments = getArguments();
                    if (arguments != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", arguments.getString("sceneId"));
                        listFragment.setArguments(bundle);
                    }
                    // Request code 2 is used by every screen this fragment opens.
                    startForResult(listFragment, 2);
                }
            });

            batchAddButton = itemView.findViewById(R.id.btn_add_batch);
            batchAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到批量添加页面
                    BatchDeviceActionFragment listFragment = (
                            (BaseStackActivity) fragmentManager).findFragment(BatchDeviceActionFragment.class);
                    if (listFragment == null) {
                        listFragment = new BatchDeviceActionFragment();
                    }
                    Bundle arguments = getArguments();
                    if (arguments != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", arguments.getString("sceneId"));
                        listFragment.setArguments(bundle);
                    }
                    startForResult(listFragment, 2);
                }
            });
        }
    }


    /**
     * 首个 item 用以展示:
     * 图标, 名称, 区域
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private EditText nameEdit;

        private View areaLayout;
        private TextView areaText;

        /**
         * The listeners are attached once per holder and read detail at click time, so they stay
         * correct after a load replaces detail.
         */
        public HeaderHolder(View itemView) {
            super(itemView);
            areaLayout = itemView.findViewById(R.id.layout_area);
            areaText = itemView.findViewById(R.id.tv_area);
            areaLayout.setVisibility(View.VISIBLE);
            areaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AreaConfigFragment fragment = findFragment(AreaConfigFragment.class);
                    if (fragment == null){
                        fragment = new AreaConfigFragment();
                    }
                    Bundle bundle = new Bundle();
                    // areaCode is put into the bundle only when one is set.
                    if (detail.areaCode != null){
                        bundle.putString("areaCode", detail.areaCode);
                    }
                    fragment.setArguments(bundle);
                    startForResult(fragment, 2);
                }
            });

            nameEdit = itemView.findViewById(R.id.et_name);
            iconView = itemView.findViewById(R.id.iv_bg);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageSelectorFragment fragment = ((BaseStackActivity)fragmentManager)
                            .findFragment(ImageSelectorFragment.class);
                    if (fragment == null){
                        fragment = new ImageSelectorFragment();
                    }
                    Bundle args = getArguments();
                    Bundle bundle = new Bundle();
                    if (args != null){
                        bundle.putString("sceneId", args.getString("sceneId"));
                    }
                    // showImages in ImageSelectorFragment reads "url" to preselect the current
                    // icon. "type" is sent unchanged as the type argument of getImageList.
                    bundle.putString("url", detail.icon);
                    bundle.putString("type", "2");
                    fragment.setArguments(bundle);
                    startForResult(fragment, 2);
                }
            });

            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // This fires on every change, including the setText in showName during
                    // binding. Copying the text keeps detail current for saveScene, and the
                    // saveButtonShown guard decides whether the call has any visible effect.
                    detail.name = nameEdit.getText().toString();
                    showSaveButton();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        /**
         * An empty url leaves whatever image the view already shows.
         */
        private void showIcon(String url){
            if (!TextUtils.isEmpty(url)){
                GlideUtil.loadIcon(fragmentManager, url, iconView);
            }
        }

        private void showName(String name){
            nameEdit.setText(name);
            // Moves the cursor to the end so that rebinding does not leave it at the start.
            nameEdit.setSelection(nameEdit.getText().length());
        }

        /**
         * Resolves the code through the local database and shows the no-setting label when no area
         * is found.
         */
        private void showArea(String areaCode) {
            AreaBean mArea = MainApplication.getInstance().getDbManager().findArea(areaCode);
            if (mArea == null) {
                areaText.setText(R.string.no_setting);
            } else {
                areaText.setText(mArea.name);
            }
        }
    }


    /**
     * Maps detail onto three view types: 0 for the header, 1 for an action row and 2 for the add
     * buttons. mItemManger tracks each row's swipe state by position.
     */
    class SceneDetailAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public int getItemCount() {
            // 加一个首个item (展示名称), 加一个末尾按钮 (添加实现)
            return detail.getActions().size() + 2;
        }

        /**
         * The header check runs first, the last position is the add row, and everything between is
         * an action. With 0 actions the count is 2: position 0 gives 0 and position 1 gives 2, so
         * no action row exists.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0){
                return 0;
            }
            if (position == getItemCount() -1){
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            if (getItemViewType(position) == 0){
                HeaderHolder holder = ((HeaderHolder)viewHolder);
                holder.showIcon(detail.icon);
                holder.showName(detail.name);
                holder.showArea(detail.areaCode);
            }else if (getItemViewType(position) == 1){
                final ActionViewHolder holder = (ActionViewHolder)viewHolder;
                // Each clickable view stores its adapter position as a tag because its listener is
                // created once in onCreateViewHolder and must find the current row when clicked.
                holder.itemContent.setTag(position);

                holder.delayText.setTag(position);

                holder.deleteButton.setTag(position);
                holder.bind(detail.getActions().get(toDataPosition(position)));

                // 绑定 SwipeLayout 的展开状态
                mItemManger.bind(viewHolder.itemView, position);
            }
        }

        /**
         * Only action rows get listeners here; the header and add rows set up their own in their
         * holders.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
            if (itemType == 0){
                View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.item_scene_detail_header, viewGroup, false);

                return new HeaderHolder(rootView);
            }else if (itemType == 2){
                View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.item_scene_detail_add, viewGroup, false);

                return new AddButtonsHolder(rootView);
            }

            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_action_detail, viewGroup, false);
            final ActionViewHolder holder = new ActionViewHolder(rootView);
            // 点击编辑任务
            holder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    final ActionBean actionBean = detail.getActions().get(toDataPosition(position));
                    // If the device is not in the local cache, the click does nothing, since the
                    // ability list is fetched by its deviceId.
                    Device device = MainApplication.getInstance().getDeviceCache().get(actionBean.thingId);
                    if (device == null) {
                        return;
                    }
                    DialogManager.showLoading(fragmentManager, "get_ablity");
                    // 加载任务可供选择的  任务能力列表
                    AutomationApi.getInstance().getActionAbilities(device.deviceId, 2, new ResultCallback<ActionAbilityListBean>() {
                        @Override
                        public void onFailure(int code, String desc) {
                            DialogManager.dismissDialog(fragmentManager, "get_ablity");
                            ToastUtil.showToast(desc);
                        }

                        @Override
                        public void onSuccess(ActionAbilityListBean abilityListBean) {
                            DialogManager.dismissDialog(fragmentManager, "get_ablity");
                            showActionDialog(device, abilityListBean, actionBean);
                        }
                    });
                }
            });

            holder.delayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    final ActionBean actionBean = detail.getActions().get(toDataPosition(position));
                    editActionDelay(position, actionBean);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    // The row's swipe layout is dropped from the manager before the data shifts.
                    // All items are then closed so no row stays swiped open at a shifted position.
                    SceneDetailAdapter.this.mItemManger.removeShownLayouts(holder.swipeLayout);
                    // The tag is an item position, so it is converted before removing from the
                    // action list. The range rebind that follows refreshes the stale tags below.
                    detail.getActions().remove(toDataPosition(position));
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, getItemCount());
                    SceneDetailAdapter.this.mItemManger.closeAllItems();
                    showSaveButton();
                }
            });

            return holder;
        }
    }
}
