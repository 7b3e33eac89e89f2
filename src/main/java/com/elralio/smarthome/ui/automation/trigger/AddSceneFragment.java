/*
 * Builds the screen that creates a new automation scene or edits an existing one, showing its
 * name, triggers, actions and a time-range condition as rows of one RecyclerView. Every edit
 * changes the in-memory sceneDetail and then calls showSaveButton, and the adapter rebuilds its
 * rows from sceneDetail whenever it is notified. Edits come from typing, dialogs, swipe deletes,
 * or EventBus events that follow pushed fragments. The sceneId argument selects the mode: without
 * it the scene starts blank or copied from a template, and with it the scene is fetched from the
 * server. Saving sends sceneDetail to addAutomation or updateAutomation by mode, posts
 * NotifyTriggerListRefreshEvent and finishes the host.
 */
package com.elralio.smarthome.ui.automation.trigger;

import com.alibaba.fastjson.JSON;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.automation.AddActionFragment;
import com.elralio.smarthome.automation.AddTriggerFragment;
import com.elralio.smarthome.automation.BatchDeviceActionFragment;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationDetailBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.api.bean.automation.ConditionBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.automation.ActionAddEvent;
import com.elralio.smarthome.support.event.automation.NotifyTriggerListRefreshEvent;
import com.elralio.smarthome.support.event.automation.TriggerAddEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.automation.view.ActionEditDialog;
import com.elralio.smarthome.ui.automation.view.ActionViewHolder;
import com.elralio.smarthome.ui.automation.view.DelayPickerDialog;
import com.elralio.smarthome.ui.automation.view.TimeRangePickerDialog;
import com.elralio.smarthome.ui.automation.view.TriggerEditDialog;
import com.elralio.smarthome.ui.automation.view.TriggerViewHolder;
import com.elralio.smarthome.automation.trigger.weather.BaseTriggerFragment;
import com.elralio.smarthome.automation.trigger.weather.TriggerTypes;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddSceneFragment extends BaseStackFragment {

    private TitleView titleView;
    private RecyclerView recyclerView;
    private SceneDetailAdapter adapter;

    /**
     * Read from the "sceneId" argument; empty or absent means a new scene. The same argument is
     * forwarded to the add-trigger, add-action and batch fragments.
     */
    private String sceneId;
    /**
     * Read from the "templateSceneId" argument and used only when sceneId is empty, to prefill a
     * new scene from an existing one.
     */
    private String templateSceneId;
    /**
     * Starts as an empty bean so the adapter can count rows before any load finishes. The two load
     * methods replace the whole object, so the adapter and click handlers read this field at each
     * use rather than keeping the old bean.
     */
    private AutomationDetailBean sceneDetail = new AutomationDetailBean();
    /**
     * 0 for create and 1 for edit, set in initData from whether sceneId is empty; saveScene uses
     * it to pick addAutomation or updateAutomation.
     */
    private int mode = 0;

    // 是否已显示保存按钮（有数据更改后显示）
    private boolean saveButtonShown = false;

    // 当前所有场景按ID索引
    private final HashMap<String, AutomationBean> scenesById = new HashMap<>();

    /**
     * Backs the last adapter row, which shows and edits only the first entry of the condition
     * list; further conditions loaded from the server are neither displayed nor changed here.
     */
    class ConditionViewHolder extends RecyclerView.ViewHolder {

        private TextView timeText;
        private View contentView;

        public ConditionViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.item_content);
            contentView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no condition yet the dialog opens with null, and showConditionDialog
                    // creates the entry once a range is picked.
                    List<ConditionBean> conditions = sceneDetail.getConditions().getItems();
                    if (conditions.size() == 0) {
                        showConditionDialog(null);
                    } else {
                        ConditionBean condition = conditions.get(0);
                        showConditionDialog(condition);
                    }
                }
            });
            timeText = view.findViewById(R.id.tv_time_condition);
        }

        public void bindCondition(ConditionBean condition) {
           // A condition missing either end shows blank text; with startTime 08:00 and endTime
           // 20:00 the row reads 08:00-20:00.
           if (condition == null || TextUtils.isEmpty(condition.startTime) ||
                   TextUtils.isEmpty(condition.endTime)) {
                timeText.setText("");
            } else {
                timeText.setText(String.format("%s-%s", condition.startTime, condition.endTime));
            }
        }
    }

    class TriggerAddViewHolder extends RecyclerView.ViewHolder {

        private View addTriggerButton;

        public TriggerAddViewHolder(View view) {
            super(view);
            addTriggerButton = view.findViewById(R.id.btn_add);
            addTriggerButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses an AddTriggerFragment already in the host stack if one exists,
                    // otherwise makes a new one. Request code 2 is used for every fragment this
                    // screen starts.
                    AddTriggerFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(AddTriggerFragment.class);
                    if (fragment == null) {
                        fragment = new AddTriggerFragment();
                    }

                    // The sceneId is forwarded only when this fragment has arguments; without
                    // them, a reused fragment keeps the arguments it already had.
                    Bundle arguments = getArguments();
                    if (arguments != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", arguments.getString("sceneId"));
                        fragment.setArguments(bundle);
                    }

                    startForResult(fragment, 2);
                }
            });
        }
    }

    class ActionAddViewHolder extends RecyclerView.ViewHolder {

        private View addActionButton;
        private View addBatchButton;

        public ActionAddViewHolder(View view) {
            super(view);
            // The add-action row has two buttons, single action and batch device action, and both
            // follow the same find-or-create and forward-sceneId steps as the add-trigger row.
            addActionButton = view.findViewById(R.id.btn_add);
            addActionButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddActionFragment startFragment = ((BaseStackActivity)fragmentManager).findFragment(AddActionFragment.class);
                    if (startFragment == null) {
                        startFragment = new AddActionFragment();
                    }

                    Bundle arguments = getArguments();
                    if (arguments != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", arguments.getString("sceneId"));
                        startFragment.setArguments(bundle);
                    }

                    startForResult(startFragment, 2);
                }
            });

            addBatchButton = view.findViewById(R.id.btn_add_batch);
            addBatchButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BatchDeviceActionFragment startFragment = ((BaseStackActivity)fragmentManager).findFragment(BatchDeviceActionFragment.class);
                    if (startFragment == null) {
                        startFragment = new BatchDeviceActionFragment();
                    }

                    Bundle arguments = getArguments();
                    if (arguments != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", arguments.getString("sceneId"));
                        startFragment.setArguments(bundle);
                    }

                    startForResult(startFragment, 2);
                }
            });
        }
    }

    // ViewHolder for the scene name header
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private EditText nameEdit;

        public HeaderViewHolder(View view) {
            super(view);
            nameEdit = view.findViewById(R.id.et_name);
            nameEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Copies the whole text on every change, so sceneDetail.name matches the
                    // field. setNameText during binding also fires this, which is why edit mode
                    // starts with saveButtonShown set.
                    sceneDetail.name = nameEdit.getText().toString();
                    showSaveButton();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        private void setNameText(String name) {
            nameEdit.setText(name);
            // Moves the cursor to the end, so a rebind after notifyDataSetChanged does not leave
            // it at the start of the name.
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    /**
     * Reads sceneDetail on every call instead of caching lists, so replacing or mutating
     * sceneDetail needs only a notify call. Swipe-open state of trigger and action rows is tracked
     * by the swipe library's mItemManger.
     */
    class SceneDetailAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // The swipe library uses this id to find the swipe layout inside each row.
            return R.id.swipe;
        }

        /**
         * With 2 triggers and 3 actions, position 0 is the header and 1 and 2 are triggers.
         * Position 3 is add-trigger, and 4 to 6 are actions since 6 < 2+2+3. Position 7 is
         * add-action, and 8 falls through to the condition row.
         */
        @Override
        public int getItemViewType(int position) {
            // 顺序：
            // 0 -Header
            // 1~n - Trigger
            // n+1 - Add Trigger
            // n+2~m - Action
            // m+1 - Add Action
            // m+2 - Condition
            if(position == 0) {
                return 0;
            } else if (position < 1 + sceneDetail.getTriggers().getItems().size()) {
                return 1;
            } else if (position == 1 + sceneDetail.getTriggers().getItems().size()) {
                return 2;
            } else if (position < 2 + sceneDetail.getTriggers().getItems().size() + sceneDetail.getActions().size()) {
                return 3;
            } else if (position == 2 + sceneDetail.getTriggers().getItems().size() + sceneDetail.getActions().size()) {
                return 4;
            } else {
                return 5;
            }
        }

        // 需要实现此方法
        @Override
        public int getItemCount() {
            // Four fixed rows (header, add-trigger, add-action and condition) plus one per trigger
            // and per action. With 2 triggers and 3 actions this gives 4+3+2 = 9.
            return 4 + sceneDetail.getActions().size() + sceneDetail.getTriggers().getItems().size();
        }

        // 需要实现此方法
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Trigger and action rows inflate the same item_action_detail layout with different
            // holders. Their listeners are attached once here and find their item through the
            // position tag set in onBindViewHolder, because a holder is reused for other
            // positions.
            if (viewType == 0) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trigger_detail_header, viewGroup, false);
                return new HeaderViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_action_detail, viewGroup, false);
                TriggerViewHolder viewHolder = new TriggerViewHolder(view);
                viewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the adapter position from the last bind; subtracting the
                        // header row gives the trigger index, so position 1 is trigger 0.
                        int pos = (int)v.getTag();
                        final TriggerBean trigger = sceneDetail.getTriggers().getItems().get(triggerIndexFromPosition(pos));
                        // Weather triggers are edited in a pushed fragment chosen by propertyName;
                        // a property with no class from TriggerTypes makes the click do nothing.
                        if (TextUtils.equals(trigger.uri, "trigger/weather")) {
                            final Class triggerClass = TriggerTypes.getTriggerClass(trigger.propertyName);
                            if (triggerClass != null) {
                                try {
                                    // Creates the fragment through reflection; if that throws, the
                                    // trace is printed and no screen opens.
                                    final BaseTriggerFragment fragment = (BaseTriggerFragment) triggerClass.newInstance();
                                    fragment.setTrigger(trigger);
                                    fragment.setListener(new BaseTriggerFragment.TriggerListener() {
                                        @Override
                                        public void onTriggerUpdated(TriggerBean trigger) {
                                            Logger2.infoWithTag("修改条件:", JSON.toJSONString(trigger));
                                            adapter.notifyDataSetChanged();
                                            showSaveButton();
                                        }

                                        @Override
                                        public void onTriggerCreated(TriggerBean trigger) {

                                        }
                                    });
                                    startForResult(fragment, 2);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (java.lang.InstantiationException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Device triggers need the device from the local cache; if thingId is
                            // not cached, the click does nothing.
                            final Device device = MainApplication.getInstance().getDeviceCache().get(trigger.thingId);
                            if (device == null) return;
                            // The "get_ability" tag pairs this loading dialog with the dismiss in
                            // each callback, so it closes on success and on failure alike.
                            DialogManager.showLoading(fragmentManager, "get_ability");
                            AutomationApi.getInstance().getTriggerAbilities(device.deviceId, 0, new ResultCallback<TriggerAbilityListBean>() {
                                @Override
                                public void onFailure(int errorCode, String error) {
                                    DialogManager.dismissDialog(fragmentManager, "get_ability");
                                    ToastUtil.showToast(error);
                                }

                                @Override
                                public void onSuccess(TriggerAbilityListBean dataBean) {
                                    DialogManager.dismissDialog(fragmentManager, "get_ability");
                                    showTriggerDialog(device, dataBean, trigger);
                                }
                            });
                        }
                    }
                });
                // Trigger rows share the action layout but carry no delay, so the delay field is
                // hidden.
                viewHolder.delayView.setVisibility(View.GONE);
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int)v.getTag();
                        // 关闭所有滑动打开的状态
                        mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                        // 从临时 details 中删除
                        sceneDetail.getTriggers().getItems().remove(triggerIndexFromPosition(pos));
                        // After the removal, the range change rebinds the rows from pos onward so
                        // their tags hold their new positions; without it a later click on a
                        // shifted row would read a stale tag and pick the wrong item.
                        adapter.notifyItemRemoved(pos);
                        adapter.notifyItemRangeChanged(pos, adapter.getItemCount());
                        // 必须
                        mItemManger.closeAllItems();
                        showSaveButton();
                    }
                });
                return viewHolder;
            } else if (viewType == 2) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trigger_detail_add_trigger, viewGroup, false);
                return new TriggerAddViewHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_action_detail, viewGroup, false);
                final ActionViewHolder viewHolder = new ActionViewHolder(view);
                viewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int)v.getTag();
                        // With 2 triggers, a tag of 4 gives action index 4-2-2 = 0.
                        final ActionBean action = sceneDetail.getActions().get(actionIndexFromPosition(pos));

                        // 调用场景不做处理
                        if ("/action/scene/invokeService".equals(action.uri)) {
                            return;
                        }

                        // All other actions need their device from the cache; if it is missing,
                        // the click does nothing.
                        final Device device = MainApplication.getInstance().getDeviceCache().get(action.thingId);
                        if (device == null) return;
                        DialogManager.showLoading(fragmentManager, "get_ability");
                        // Uses the same loading and dismiss pairing as trigger rows; the edit
                        // dialog opens only after the action abilities arrive.
                        AutomationApi.getInstance().getActionAbilities(device.deviceId, 2, new ResultCallback<ActionAbilityListBean>() {
                            @Override
                            public void onFailure(int errorCode, String error) {
                                DialogManager.dismissDialog(fragmentManager, "get_ability");
                                ToastUtil.showToast(error);
                            }

                            @Override
                            public void onSuccess(ActionAbilityListBean dataBean) {
                                DialogManager.dismissDialog(fragmentManager, "get_ability");
                                showActionDialog(device, dataBean, action);
                            }
                        });
                    }
                });
                viewHolder.delayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int)v.getTag();
                        ActionBean action = sceneDetail.getActions().get(actionIndexFromPosition(pos));
                        // The row position is passed along so only this row is redrawn after the
                        // delay changes.
                        showDelayDialog(pos, action);
                    }
                });
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int)v.getTag();
                        // 关闭所有滑动打开的状态
                        mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                        // 从临时 details 中删除
                        sceneDetail.getActions().remove(actionIndexFromPosition(pos));
                        // Uses the same rebind as trigger deletion, so later rows' tags and action
                        // indexes line up again.
                        adapter.notifyItemRemoved(pos);
                        adapter.notifyItemRangeChanged(pos, adapter.getItemCount());
                        // 必须
                        mItemManger.closeAllItems();
                        showSaveButton();
                    }
                });
                return viewHolder;
            } else if (viewType == 4) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scene_detail_add, viewGroup, false);
                return new ActionAddViewHolder(view);
            } else {
                // Any view type above 4 gets the condition row, matching the last branch of
                // getItemViewType.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trigger_detail_time_condition, viewGroup, false);
                return new ConditionViewHolder(view);
            }
        }

        // 通过 Key 与 mItemManger 绑定，根据唯一 ID 来标识其是否被展开
        // 需要实现此方法
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The add rows (types 2 and 4) bind nothing, because their buttons read only the
            // fragment arguments when clicked.
            if (getItemViewType(position) == 0) {
                ((HeaderViewHolder)(viewHolder)).setNameText(sceneDetail.name);
            } else if (getItemViewType(position) == 1) {
                TriggerViewHolder ah = (TriggerViewHolder) viewHolder;
                // 设置需要侧滑删除，需要设置 Tag 与 onClick
                ah.itemContent.setTag(position);
                ah.delayView.setTag(position);
                ah.deleteButton.setTag(position);
                TriggerBean trigger = sceneDetail.getTriggers().getItems().get(triggerIndexFromPosition(position));
                ah.bindTrigger(trigger);
                // Registers the row with the swipe manager under its position, so open or closed
                // state follows the position rather than the trigger.
                mItemManger.bindView(viewHolder.itemView, position);
            } else if (getItemViewType(position) == 3) {
                ActionViewHolder ah = (ActionViewHolder) viewHolder;
                // 设置需要侧滑删除，需要设置 Tag 与 onClick
                ah.itemContent.setTag(position);
                ah.delayText.setTag(position);
                ah.deleteButton.setTag(position);
                ActionBean action = sceneDetail.getActions().get(actionIndexFromPosition(position));
                // Actions with a sceneId take their label from scenesById, which is empty until
                // loadSceneList returns. Early binds therefore pass a null name, and that call's
                // notifyDataSetChanged fills it in.
                String sceneName = null;
                if (action.sceneId != null) {
                    AutomationBean scene = scenesById.get(action.sceneId);
                    sceneName = scene != null ? scene.name : null;
                }
                ah.bindWithSceneName(action, sceneName);
                mItemManger.bindView(viewHolder.itemView, position);
            } else if (getItemViewType(position) == 5) {
                // An empty condition list binds blank text; otherwise only the first condition is
                // shown.
                List<ConditionBean> conditions = sceneDetail.getConditions().getItems();
                if (conditions.size() == 0) {
                    ((ConditionViewHolder)viewHolder).bindCondition(null);
                } else {
                    ((ConditionViewHolder)viewHolder).bindCondition(conditions.get(0));
                }
            }
        }
    }

    // 将action的 adapter 序号转换为在 sceneDetail 中的序号
    private int actionIndexFromPosition(int position) {
        // Subtracts the header row, the add-trigger row and every trigger row; with 2 triggers,
        // position 4 maps to action index 0.
        return position - sceneDetail.getTriggers().getItems().size() - 2;
    }

    // 将 sceneDetail 中的 trigger 序号转换为在 adapter 中的序号
    private int triggerPositionFromIndex(int index) {
        // Adds the header row, so trigger index 0 sits at position 1; deletions from the trigger
        // dialog use this for notify calls.
        return index + 1;
    }

    // 将 trigger 的 adater 序号转换为在 sceneDetail 中的序号
    private int triggerIndexFromPosition(int position) {
        // Inverse of triggerPositionFromIndex: position 1 gives trigger index 0.
        return position - 1;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_scene;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sceneId = bundle.getString("sceneId");
            templateSceneId = bundle.getString("templateSceneId");
        }

        if (TextUtils.isEmpty(sceneId)) {
            mode = 0;
            titleView.setTitle(getString(R.string.create_trigger));
            // New scenes get sceneType 2; a template load replaces the whole bean, so the
            // template's own sceneType is kept then.
            sceneDetail.sceneType = 2;
            // In create mode the save action is added right away, so a new scene can be saved as
            // soon as it has a name.
            showSaveButton();

            if (!TextUtils.isEmpty(templateSceneId)) {
                loadTemplateDetail();
            }
        } else {
            mode = 1;
            titleView.setTitle(getString(R.string.edit_trigger));
            // Setting the flag keeps the header's onTextChanged, which fires when the loaded name
            // is first bound, from adding the save action; loadSceneDetail clears it a second
            // after the data arrives.
            saveButtonShown = true;

            loadSceneDetail();
        }

        // The scene list loads in both modes, because it supplies the names shown on
        // scene-invoking actions.
        loadSceneList();
    }

    /**
     * Runs on the main thread, so the adapter can be notified directly. New actions are appended
     * after the current ones, and a null or empty list changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionAddEvent event) {
        if (event.list != null && event.list.size() > 0) {
            sceneDetail.getActions().addAll(event.list);
            adapter.notifyDataSetChanged();
            showSaveButton();
        }
    }

    /**
     * Same handling for triggers: they are appended after the current triggers, ahead of the
     * add-trigger row, and a null or empty list changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TriggerAddEvent event) {
        if (event.list != null && event.list.size() > 0) {
            sceneDetail.getTriggers().getItems().addAll(event.list);
            adapter.notifyDataSetChanged();
            showSaveButton();
        }
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        // The create title set here is replaced by the edit title in initData when a sceneId is
        // given.
        titleView.setTitle(getString(R.string.create_trigger))
                .setLeftIcon(R.mipmap.icon_back, new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SceneDetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {

    }

    // 请求详情数据
    private void loadSceneDetail() {
        DialogManager.showLoading(fragmentManager, "get_data");
        AutomationApi.getInstance().getAutomationDetail(sceneId, new ResultCallback<AutomationDetailBean>() {
            @Override
            public void onFailure(int errorCode, String error) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(error);
            }

            @Override
            public void onSuccess(AutomationDetailBean dataBean) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // The server bean replaces sceneDetail outright, and the rebind sets the header
                // name; the flag stays set for the one-second delay below, which covers the
                // onTextChanged from that rebind.
                sceneDetail = dataBean;
                adapter.notifyDataSetChanged();

                // 1 秒后重置保存按钮状态
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveButtonShown = false;
                    }
                }, 1000);
            }
        });
    }

    private void loadSceneList() {
        // Failure is ignored, so action rows then show no scene names.
        AutomationApi.getInstance().getAutomationList(0, new ResultCallback<AutomationListBean>() {
            @Override
            public void onFailure(int errorCode, String error) {
            }

            @Override
            public void onSuccess(AutomationListBean dataBean) {
                List<AutomationBean> scenes = dataBean.scenes;
                if (scenes != null) {
                    for (AutomationBean scene : scenes) {
                        // Keyed by sceneId; if an id repeats, the later scene wins.
                        scenesById.put(scene.sceneId, scene);
                    }

                    // Rebinding lets rows bound before this list arrived show their scene names.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 请求详情数据
    private void loadTemplateDetail() {
        DialogManager.showLoading(fragmentManager, "get_data");
        AutomationApi.getInstance().getAutomationById(templateSceneId, new ResultCallback<AutomationDetailBean>() {
            @Override
            public void onFailure(int errorCode, String error) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(error);
            }

            @Override
            public void onSuccess(AutomationDetailBean dataBean) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                sceneDetail = dataBean;
                // Clearing sceneId turns the copy into a new scene; mode stays 0, so saving goes
                // through addAutomation.
                sceneDetail.sceneId = null;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds the title's save action only once and later calls just return; in edit mode nothing is
     * added until loadSceneDetail clears the flag.
     */
    private void showSaveButton() {
        if (!saveButtonShown) {
            saveButtonShown = true;
            titleView.setRightText(getString(R.string.save), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveScene();
                }
            });
        }
    }

    private void showDelayDialog(final int position, final ActionBean actionBean) {
        DelayPickerDialog pickerDialog = new DelayPickerDialog(fragmentManager);
        // Presets the picker with the current delay; the picked value is written into the
        // ActionBean in the list, and only the row at the captured position is redrawn.
        pickerDialog.setDelay(actionBean.delayTime);
        pickerDialog.setListener(new DelayPickerDialog.OnDelaySetListener() {
            @Override
            public void onDelaySet(int time) {
                actionBean.delayTime = time;
                adapter.notifyItemChanged(position);
                showSaveButton();
            }
        });
        pickerDialog.show();
    }

    private void showConditionDialog(ConditionBean conditionBean) {
        TimeRangePickerDialog dialog = new TimeRangePickerDialog(fragmentManager);
        dialog.setTimeRange(conditionBean);
        dialog.setListener(new TimeRangePickerDialog.OnTimeRangeSetListener() {
            @Override
            public void onTimeRangeSet(String start, String end) {
                // On first use a condition is created and appended, otherwise the first one is
                // updated. The condition row is the last adapter position, so getItemCount()-1
                // targets it.
                List<ConditionBean> conditions = sceneDetail.getConditions().getItems();
                ConditionBean condition;
                if (conditions.size() == 0) {
                    condition = new ConditionBean();
                    conditions.add(condition);
                } else {
                    condition = conditions.get(0);
                }
                condition.startTime = start;
                condition.endTime = end;

                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                showSaveButton();
            }
        });

        dialog.show();
    }

    private void showActionDialog(Device device, ActionAbilityListBean abilities, final ActionBean action) {
        ActionEditDialog dialog = new ActionEditDialog(fragmentManager, device, abilities, action);
        dialog.setListener(new ActionEditDialog.OnActionEditListener() {
            @Override
            public void onDelete(ActionBean actionBean) {
                Logger2.infoWithTag("删除任务:", JSON.toJSONString(actionBean));
                // Finds the bean by indexOf in the action list and converts that index to its
                // adapter position; the bean must still be in the list, since an index of -1 would
                // make remove throw.
                int index = sceneDetail.getActions().indexOf(actionBean);
                sceneDetail.getActions().remove(index);
                adapter.notifyItemRemoved(actionPositionFromIndex(index));
                adapter.notifyItemRangeChanged(actionPositionFromIndex(index), adapter.getItemCount());
                showSaveButton();
            }

            @Override
            public void onSave(ActionBean actionBean) {
                Logger2.infoWithTag("修改任务:", JSON.toJSONString(actionBean));
                // Redraws all rows so any change the dialog made to the action is shown.
                adapter.notifyDataSetChanged();
                showSaveButton();
            }
        });
        dialog.show();
    }

    private void showTriggerDialog(Device device, TriggerAbilityListBean abilities, final TriggerBean trigger) {
        TriggerEditDialog dialog = new TriggerEditDialog(fragmentManager, device, abilities, trigger);
        dialog.setListener(new TriggerEditDialog.OnTriggerEditListener() {
            @Override
            public void onConfirm(TriggerBean triggerBean) {
                Logger2.infoWithTag("修改条件:", JSON.toJSONString(triggerBean));
                // Redraws all rows and flags a change; the trigger list itself is not touched
                // here.
                adapter.notifyDataSetChanged();
                showSaveButton();
            }

            @Override
            public void onDelete(TriggerBean triggerBean) {
                Logger2.infoWithTag("删除条件:", JSON.toJSONString(triggerBean));
                // Mirrors action deletion: indexOf gives the list index, and
                // triggerPositionFromIndex turns it into the adapter position for the notify
                // calls.
                int index = sceneDetail.getTriggers().getItems().indexOf(triggerBean);
                sceneDetail.getTriggers().getItems().remove(index);
                adapter.notifyItemRemoved(triggerPositionFromIndex(index));
                adapter.notifyItemRangeChanged(triggerPositionFromIndex(index), adapter.getItemCount());
                showSaveButton();
            }
        });
        dialog.show();
    }

    private void saveScene() {
        // 检查名称是否为空
        if (TextUtils.isEmpty(sceneDetail.name)) {
            ToastUtil.showToast("请输入联动任务名称");
            return;
        }
        // Uses the same "get_data" tag as the load requests; each request callback below dismisses
        // it.
        DialogManager.showLoading(fragmentManager, "get_data");
        // 如果 conditions 为空则改为 null
        if (sceneDetail.getConditions().getItems().size() == 0) {
            sceneDetail.conditions = null;
        }
        // Both branches handle the result the same way: on failure a toast shows and the screen
        // stays with its edits, and on success the scene list is told to refresh and the host is
        // finished.
        if (mode == 0) {
            AutomationApi.getInstance().addAutomation(sceneDetail, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String error) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(error);
                }

                @Override
                public void onSuccess(Object ignore) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    EventBus.getDefault().post(new NotifyTriggerListRefreshEvent());
                    // finish is called on the same host the code elsewhere casts to
                    // BaseStackActivity, not on this fragment alone.
                    fragmentManager.finish();
                }
            });
        } else {
            AutomationApi.getInstance().updateAutomation(sceneDetail, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String error) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(error);
                }

                @Override
                public void onSuccess(Object ignore) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    EventBus.getDefault().post(new NotifyTriggerListRefreshEvent());
                    fragmentManager.finish();
                }
            });
        }
    }

    // 将 sceneDetail 中的 Action 序号转换为 adapter 中的 Position
    private int actionPositionFromIndex(int index) {
        // Inverse of actionIndexFromPosition: with 2 triggers, action index 0 gives position 0+2+2
        // = 4.
        return index + sceneDetail.getTriggers().getItems().size() + 2;
    }
}
