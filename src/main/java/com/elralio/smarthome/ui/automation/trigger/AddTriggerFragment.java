/*
 * Builds the screen for creating or editing an automation made of a name, triggers, actions and an
 * optional time window, all held in one AutomationDetailBean that is loaded from the server,
 * changed in place and posted back. initData picks the mode: with no sceneId it starts a new
 * automation, optionally seeded from a template, and otherwise it fetches the existing one. One
 * RecyclerView adapter lays the bean out as header, trigger rows, add-trigger row, action rows,
 * add-action row and time-condition row, and the trans* helpers convert between adapter positions
 * and list indexes. Dialogs, child fragments and EventBus add events each change detailBean,
 * refresh the adapter and call markModified, which shows the save button that sends the bean
 * through add or update and then closes the screen.
 */
package com.elralio.smarthome.ui.automation.trigger;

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

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationDetailBean;
import com.elralio.smarthome.support.api.bean.automation.ConditionBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.automation.ActionAddEvent;
import com.elralio.smarthome.support.event.automation.NotifyTriggerListRefreshEvent;
import com.elralio.smarthome.support.event.automation.TriggerAddEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.automation.AddActionTaskBatchFragment;
import com.elralio.smarthome.ui.automation.AddActionTaskFragment;
import com.elralio.smarthome.ui.automation.AddTriggerTaskFragment;
import com.elralio.smarthome.ui.automation.other.AbstractTriggerOtherFragment;
import com.elralio.smarthome.ui.automation.other.OtherTriggerInfoMap;
import com.elralio.smarthome.ui.automation.view.ActionEditDialog;
import com.elralio.smarthome.ui.automation.view.ActionViewHolder;
import com.elralio.smarthome.ui.automation.view.ConditionTimePickerDialog;
import com.elralio.smarthome.ui.automation.view.DelayTimePickerDialog;
import com.elralio.smarthome.ui.automation.view.TriggerEditDialog;
import com.elralio.smarthome.ui.automation.view.TriggerViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter and holders read detailBean at bind time, so every change to it must be followed by
 * an adapter notify call before the list on screen matches the data.
 */
public class AddTriggerFragment extends BaseStackFragment {

    private TitleView titleView;
    private RecyclerView rv_list;

    private String sceneId;
    private String templateSceneId;
    /**
     * Tag for the loading dialog shown while loading or saving the automation; every show under
     * this tag is paired with a dismiss under the same tag in both the success and failure
     * callbacks.
     */
    private static final String GET_DATA = "get_data";
    /**
     * Separate tag for the loading dialog shown while a device's trigger or action abilities are
     * fetched before an edit dialog opens.
     */
    private static final String GET_ABILITY_NET = "get_ablity";

    private TriggerDetailAdapter adapter;

    /**
     * Single in-memory model for the whole screen; the network loads replace the reference, which
     * is why they call notifyDataSetChanged rather than a narrower notify.
     */
    private AutomationDetailBean detailBean = new AutomationDetailBean();

    /**
     * Chooses the save call: 0 sends postAutomationAdd, 1 sends postAutomationUpdate. It is set
     * only in initData.
     */
    private int eidtMode = 0;// 0新建 1编辑
    /**
     * Gate for the save button: markModified adds the button only while this is false, so setting
     * it to true without calling markModified hides later edits from the button.
     */
    private boolean hasModified = false;

    @Override
    public void initView() {
        // The layout must contain title_view and rv_list, since both are looked up in rootView
        // here.
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.create_trigger))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        rv_list= rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter exists before initData runs, so the network callbacks started there can call
        // adapter.notifyDataSetChanged safely.
        adapter = new TriggerDetailAdapter();
        rv_list.setAdapter(adapter);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // With no arguments both ids stay null, which falls into the new-automation branch below.
        Bundle args = getArguments();
        if (args != null) {
            sceneId = args.getString("sceneId");
            templateSceneId = args.getString("templateSceneId");
        }
        // An empty or missing sceneId means a new automation; a present one means edit mode,
        // loaded from the server.
        if (TextUtils.isEmpty(sceneId)) {
            eidtMode = 0;
            titleView.title(getString(R.string.create_trigger));
            // Set only on the fresh bean; a template load replaces detailBean entirely, so the
            // template's own sceneType is used in that case.
            detailBean.sceneType = 2;
            // A new automation gets the save button at once, since nothing has been saved yet.
            markModified();// 新建默认有保存按钮
            // A template id without a sceneId copies the template into a new automation; without
            // either, the screen starts from the empty bean.
            if (!TextUtils.isEmpty(templateSceneId)) {
                getTemplateDataNet();
            }
        } else {
            eidtMode = 1;
            titleView.title(getString(R.string.edit_trigger));
            // Set true without adding the save button, so the header's text-change callback during
            // the first bind cannot show the button; getDataNet clears it after the load.
            hasModified = true;
            getDataNet();
        }
    }

    /**
     * Replaces detailBean with the template's contents and redraws the list; on failure the empty
     * bean stays and the server's detail text is toasted.
     */
    private void getTemplateDataNet() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        AutomationApiUnit.getInstance().getAutomationTemplateDetail(templateSceneId, new CommonApiListener<AutomationDetailBean>() {

            @Override
            public void onSuccess(AutomationDetailBean responseBean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                detailBean = responseBean;
                // Clearing the id makes the saved copy a new automation rather than carrying the
                // template's id into postAutomationAdd.
                detailBean.sceneId = null;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String detail) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(detail);
            }
        });
    }

    /**
     * Loads the automation named by sceneId into detailBean and redraws the list; on failure the
     * empty bean stays on screen.
     */
    private void getDataNet() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        AutomationApiUnit.getInstance().getAutomationDetail(sceneId, new CommonApiListener<AutomationDetailBean>() {

            @Override
            public void onSuccess(AutomationDetailBean responseBean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                detailBean = responseBean;
                adapter.notifyDataSetChanged();
                // Binding the header calls setName, which fires the TextWatcher and markModified;
                // while hasModified is still true that call does nothing. After one second the
                // flag drops to false, so the next real edit shows the save button.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hasModified = false;
                    }
                }, 1000);
            }

            @Override
            public void onFail(int code, String detail) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(detail);
            }
        });
    }

    /**
     * Validates the name, then posts detailBean as a new or updated automation. On success it
     * broadcasts a list refresh and closes the host; on failure the screen stays open for another
     * try.
     */
    private void saveDataNet() {
        // An empty name stops the save before the loading dialog is shown, so no dismiss is needed
        // on this path.
        if (TextUtils.isEmpty(detailBean.name)) {
            ToastUtil.showToast("请输入联动任务名称");
            return;
        }

        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);

        // Only an empty condition list is dropped; a set time window is sent as is. The field is
        // nulled on the bean itself, so the change outlives this call even if the request fails.
        if (detailBean.getConditions().getItems().size() == 0) {//条件为空则不上传
            detailBean.conditions = null;
        }

        if (eidtMode == 0) {//添加
            AutomationApiUnit.getInstance().postAutomationAdd(detailBean, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object responseBean) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    // NotifyTriggerListRefreshEvent lets any subscribed list screen reload before
                    // this host is finished.
                    EventBus.getDefault().post(new NotifyTriggerListRefreshEvent());
                    fragmentManager.finish();
                }

                @Override
                public void onFail(int code, String detail) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    ToastUtil.showToast(detail);
                }
            });
        } else {//编辑
            AutomationApiUnit.getInstance().postAutomationUpdate(detailBean, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object responseBean) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    EventBus.getDefault().post(new NotifyTriggerListRefreshEvent());
                    fragmentManager.finish();
                }

                @Override
                public void onFail(int code, String detail) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    ToastUtil.showToast(detail);
                }
            });
        }
    }

    /**
     * Adds the save button the first time it runs while hasModified is false; later calls return
     * at once, so the listener is attached only once per false-to-true change.
     */
    private void markModified() {
        if (!hasModified) {
            hasModified = true;
            titleView.right(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDataNet();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_scene;
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Actions start after the header, the trigger rows and the add-trigger row. With 2 triggers,
     * adapter position 4 gives 4 - 2 - 2 = 0, the first action.
     */
    private int transActionPositionFromViewToList(int positionInRecyclerView) {
        return positionInRecyclerView - detailBean.getTriggers().getItems().size() - 2;
    }

    /**
     * Inverse of the view-to-list mapping: with 2 triggers, action index 1 sits at adapter
     * position 1 + 2 + 2 = 5.
     */
    private int transActionPositionFromListToView(int positionInDataList) {
        return positionInDataList + detailBean.getTriggers().getItems().size() + 2;
    }

    /**
     * Row order is header (type 0), one row per trigger (1), add-trigger (2), one row per action
     * (3), add-action (4), then the time-condition row (5). Swipe-to-delete state is tracked by
     * the inherited mItemManger.
     */
    class TriggerDetailAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Click listeners are attached once per created holder, not per bind, so they read the
            // row's position from the view tag that onBindViewHolder refreshes.
            switch (viewType) {
                case 0:
                    View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_detail_header, parent, false);
                    return new TriggerHeaderViewHolder(headerView);
                case 1:
                    View triggerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_detail, parent, false);
                    // Trigger rows reuse the action row layout through TriggerViewHolder; the
                    // delay control is hidden below because triggers carry no delay.
                    final TriggerViewHolder triggerHolder = new TriggerViewHolder(triggerView);
                    triggerHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag holds the adapter position from the last bind; subtracting
                            // one for the header gives the trigger's index in the list.
                            int positionInView = (int) v.getTag();
                            final TriggerBean bean = detailBean.getTriggers().getItems().get(transTriggerPositionFromViewToList(positionInView));
                            // Weather triggers are edited in a full fragment chosen by
                            // propertyName; every other trigger needs a cached device and opens a
                            // dialog.
                            if (TextUtils.equals(bean.uri, "trigger/weather")) {
                                Class clazz = OtherTriggerInfoMap.getClassByIdentify(bean.propertyName);
                                if (clazz != null) {
                                    try {
                                        // The mapped class is created by reflection, so it needs a
                                        // public no-argument constructor; if creation fails the
                                        // stack trace is printed and nothing opens.
                                        AbstractTriggerOtherFragment f = (AbstractTriggerOtherFragment) clazz.newInstance();
                                        f.setTriggerBean(bean);
                                        f.setOnTriggerEditListener(new AbstractTriggerOtherFragment.OnTriggerEditListener() {
                                            @Override
                                            public void onTriggerEdit(TriggerBean actionBean) {
                                                Logger2.infoWithTag("修改条件:", JSON.toJSONString(actionBean));
                                                adapter.notifyDataSetChanged();
                                                markModified();
                                            }

                                            @Override
                                            public void onTriggerDelete(TriggerBean actionBean) {
                                                Logger2.infoWithTag("删除条件:", JSON.toJSONString(actionBean));
                                                // The deleted trigger is found with indexOf, so the
                                                // bean passed back must equal one in the list; the
                                                // removed and following rows are then notified so
                                                // their stored position tags are renewed.
                                                int positionInDataList = detailBean.getTriggers().getItems().indexOf(actionBean);
                                                detailBean.getTriggers().getItems().remove(positionInDataList);
                                                adapter.notifyItemRemoved(transTriggerPositionFromListToView(positionInDataList));// 刷新删除改item
                                                adapter.notifyItemRangeChanged(transTriggerPositionFromListToView(positionInDataList), adapter.getItemCount());//刷新删除位置之后的位置
                                                markModified();
                                            }

                                            @Override
                                            public void onTriggerAdd(TriggerBean actionBean) {
                                            }
                                        });
                                        AddTriggerFragment.this.start(f,SINGLETASK);
                                    } catch (IllegalAccessException | java.lang.InstantiationException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A trigger whose thingId is not in the device cache is not
                                // editable; the click does nothing, with no message.
                                Device d = MainApplication.getInstance().getDeviceCache().get(bean.thingId);
                                if (d == null) {
                                    return;
                                }
                                DialogUtil.showLoadingDialog(fragmentManager, GET_ABILITY_NET);
                                // Fetches the device's trigger abilities and opens the edit dialog
                                // only after they arrive; on failure the server's detail text is
                                // toasted.
                                AutomationApiUnit.getInstance().getDeviceTriggerAbility(d.deviceId, 0, new CommonApiListener<TriggerAbilityListBean>() {
                                    @Override
                                    public void onSuccess(TriggerAbilityListBean triggerAbilityListBean) {
                                        DialogUtil.dismissDialog(fragmentManager, GET_ABILITY_NET);
                                        showEditTriggerDialog(d, triggerAbilityListBean, bean);
                                    }

                                    @Override
                                    public void onFail(int code, String detail) {
                                        DialogUtil.dismissDialog(fragmentManager, GET_ABILITY_NET);
                                        ToastUtil.showToast(detail);
                                    }
                                });
                            }
                        }
                    });
                    triggerHolder.delayView.setVisibility(View.GONE);
                    triggerHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int positionInView = (int) v.getTag();
                            // The swipe layout is dropped from the manager before the row is
                            // removed, and all rows are closed afterwards, so no other row stays
                            // swiped open at a shifted position.
                            mItemManger.removeShownLayouts(triggerHolder.swipeLayout);
                            detailBean.getTriggers().getItems().remove(transTriggerPositionFromViewToList(positionInView));
                            // Removing a row moves every later row up by one, so
                            // notifyItemRangeChanged rebinds them and rewrites their position
                            // tags; without it a later click would resolve to the wrong bean.
                            notifyItemRemoved(positionInView);
                            notifyItemRangeChanged(positionInView, getItemCount());
                            mItemManger.closeAllItems();
                            markModified();
                        }
                    });
                    return triggerHolder;
                case 2:
                    View addTriggerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_detail_add_trigger, parent, false);
                    return new AddTriggerViewHolder(addTriggerView);
                case 3:
                    View actionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_detail, parent, false);
                    final ActionViewHolder actionHolder = new ActionViewHolder(actionView);
                    actionHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int positionInView = (int) v.getTag();
                            // Converts the tagged position to an action index and, as with device
                            // triggers, opens nothing if the device is not cached.
                            final ActionBean bean = detailBean.getActions().get(transActionPositionFromViewToList(positionInView));
                            Device d = MainApplication.getInstance().getDeviceCache().get(bean.thingId);
                            if (d == null) {
                                return;
                            }
                            DialogUtil.showLoadingDialog(fragmentManager, GET_ABILITY_NET);
                            // Fetches the device's action abilities before the edit dialog opens;
                            // the dialog edits this ActionBean.
                            AutomationApiUnit.getInstance().getDeviceActionAbility(d.deviceId, 2, new CommonApiListener<ActionAbilityListBean>() {
                                @Override
                                public void onSuccess(ActionAbilityListBean actionAbilityListBean) {
                                    DialogUtil.dismissDialog(fragmentManager, GET_ABILITY_NET);
                                    showEditActionDialog(d, actionAbilityListBean, bean);
                                }

                                @Override
                                public void onFail(int code, String detail) {
                                    DialogUtil.dismissDialog(fragmentManager, GET_ABILITY_NET);
                                    ToastUtil.showToast(detail);
                                }
                            });
                        }
                    });
                    // Tapping the delay text opens the delay picker for this action and passes the
                    // adapter position so only this row is redrawn.
                    actionHolder.delayText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int positionInView = (int) v.getTag();
                            final ActionBean bean = detailBean.getActions().get(transActionPositionFromViewToList(positionInView));
                            pickDelayTime(positionInView, bean);
                        }
                    });
                    actionHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int positionInView = (int) v.getTag();
                            mItemManger.removeShownLayouts(actionHolder.swipeLayout);
                            // Same removal steps as for triggers, but against the actions list
                            // through transActionPositionFromViewToList.
                            detailBean.getActions().remove(transActionPositionFromViewToList(positionInView));
                            notifyItemRemoved(positionInView);
                            notifyItemRangeChanged(positionInView, getItemCount());
                            mItemManger.closeAllItems();
                            markModified();
                        }
                    });
                    return actionHolder;
                case 4:
                    View addActionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_detail_add, parent, false);
                    return new AddActionViewHolder(addActionView);
                default:
                    // Every type not matched above, in practice type 5, is the time-condition row.
                    View timeConditionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_detail_time_condition, parent, false);
                    return new TimeConditionViewHolder(timeConditionView);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Types 2 and 4 need no binding because their buttons have fixed behaviour.
            if (getItemViewType(position) == 0) {
                TriggerHeaderViewHolder viewHolder = ((TriggerHeaderViewHolder) holder);
                viewHolder.setName(detailBean.name);
            } else if (getItemViewType(position) == 1) {
                final TriggerViewHolder viewHolder = ((TriggerViewHolder) holder);
                // Each clickable child stores the current position as its tag, and the click
                // handlers read it back from there.
                viewHolder.itemContent.setTag(position);
                viewHolder.delayView.setTag(position);
                viewHolder.deleteButton.setTag(position);
                viewHolder.bindTrigger(detailBean.getTriggers().getItems().get(transTriggerPositionFromViewToList(position)));
                // Hands the row to the swipe manager so its open or closed state follows the
                // position on reuse.
                mItemManger.bindView(holder.itemView, position);
            } else if (getItemViewType(position) == 3) {
                final ActionViewHolder viewHolder = ((ActionViewHolder) holder);
                viewHolder.itemContent.setTag(position);
                viewHolder.delayText.setTag(position);
                viewHolder.deleteButton.setTag(position);
                viewHolder.bind(detailBean.getActions().get(transActionPositionFromViewToList(position)));
                mItemManger.bindView(holder.itemView, position);
            } else if (getItemViewType(position) == 5) {
                TimeConditionViewHolder viewHolder = ((TimeConditionViewHolder) holder);
                // Only the first condition is shown; an empty list binds null, which shows a blank
                // time.
                List<ConditionBean> timeConditionBeans = detailBean.getConditions().getItems();
                if (timeConditionBeans.size() == 0) {
                    viewHolder.setData(null);
                } else {
                    viewHolder.setData(timeConditionBeans.get(0));
                }
            }
        }

        @Override
        public int getItemCount() {
            // One row each for header, add-trigger, add-action and time condition, plus one per
            // action and per trigger: 2 triggers and 3 actions give 4 + 3 + 2 = 9 rows.
            return 4 + detailBean.getActions().size() + detailBean.getTriggers().getItems().size();
        }

        @Override
        public int getItemViewType(int position) {
            // With 2 triggers and 3 actions: 0 header, 1-2 triggers, 3 add-trigger, 4-6 actions, 7
            // add-action, 8 time condition.
            if (position == 0) {
                return 0;
            } else if (position < 1 + detailBean.getTriggers().getItems().size()) {// 条件
                return 1;
            } else if (position == 1 + detailBean.getTriggers().getItems().size()) {
                return 2;
            } else if (position < 2 + detailBean.getTriggers().getItems().size() + detailBean.getActions().size()) {//任务
                return 3;
            } else if (position == 2 + detailBean.getTriggers().getItems().size() + detailBean.getActions().size()) {
                return 4;
            } else {
                return 5;
            }
        }
    }

    class TriggerHeaderViewHolder extends RecyclerView.ViewHolder {

        private EditText et_name;

        /**
         * Holds the name field; every text change is copied straight into detailBean.name, so
         * there is no separate step that reads the field at save time.
         */
        public TriggerHeaderViewHolder(View itemView) {
            super(itemView);
            et_name = (EditText) itemView.findViewById(R.id.et_name);
            et_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The whole field text is re-read rather than the changed slice, and setText
                    // from setName also lands here and calls markModified.
                    detailBean.name = et_name.getText().toString();
                    markModified();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        /**
         * Places the cursor after the loaded name so typing continues at the end.
         */
        private void setName(String name) {
            et_name.setText(name);
            et_name.setSelection(et_name.getText().length());
        }
    }

    /**
     * Opens the trigger picker; the picked triggers come back through TriggerAddEvent, handled in
     * onEvent.
     */
    class AddTriggerViewHolder extends RecyclerView.ViewHolder {

        private View btn_add;

        public AddTriggerViewHolder(View itemView) {
            super(itemView);
            btn_add = itemView.findViewById(R.id.btn_add);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses an AddTriggerTaskFragment already on the stack if there is one,
                    // otherwise creates a new one; SINGLETASK start goes with that reuse.
                    AddTriggerTaskFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddTriggerTaskFragment.class);
                    if (fragment == null) {
                        fragment = new AddTriggerTaskFragment();
                    }
                    // Forwards this screen's sceneId (null for a new automation) in a fresh
                    // bundle; with no arguments here, the child keeps whatever arguments it
                    // already had.
                    Bundle bArg = getArguments();
                    if (bArg != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", bArg.getString("sceneId"));
                        fragment.setArguments(bundle);
                    }
                    AddTriggerFragment.this.start(fragment, SINGLETASK);
                }
            });
        }
    }

    /**
     * Opens the delay picker preset to the action's current delayTime and writes the picked value
     * straight onto the bean, so the next save sends it.
     */
    private void pickDelayTime(final int positionInView, final ActionBean bean) {
        DelayTimePickerDialog pickerDialog = new DelayTimePickerDialog(fragmentManager);
        pickerDialog.setTime(bean.delayTime);
        pickerDialog.setOnTimePickListener(new DelayTimePickerDialog.OnTimePickListener() {
            @Override
            public void onTimePick(int time) {
                bean.delayTime = time;
                // Only this action's row is redrawn, using the position captured when the picker
                // opened.
                adapter.notifyItemChanged(positionInView);
                markModified();
            }
        });
        pickerDialog.show();
    }

    /**
     * Offers single and batch action adding; both start their fragment with the same
     * reuse-and-forward steps as the trigger button, and the picked actions return through
     * ActionAddEvent.
     */
    class AddActionViewHolder extends RecyclerView.ViewHolder {

        private View btn_add;
        private View btn_add_batch;

        public AddActionViewHolder(View itemView) {
            super(itemView);
            btn_add = itemView.findViewById(R.id.btn_add);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddActionTaskFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddActionTaskFragment.class);
                    if (fragment == null) {
                        fragment = new AddActionTaskFragment();
                    }
                    Bundle bArg = getArguments();
                    if (bArg != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", bArg.getString("sceneId"));
                        fragment.setArguments(bundle);
                    }
                    AddTriggerFragment.this.start(fragment, SINGLETASK);
                }
            });
            btn_add_batch = itemView.findViewById(R.id.btn_add_batch);
            btn_add_batch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddActionTaskBatchFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddActionTaskBatchFragment.class);
                    if (fragment == null) {
                        fragment = new AddActionTaskBatchFragment();
                    }
                    Bundle bArg = getArguments();
                    if (bArg != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", bArg.getString("sceneId"));
                        fragment.setArguments(bundle);
                    }
                    AddTriggerFragment.this.start(fragment, SINGLETASK);
                }
            });
        }
    }

    /**
     * The parameter only seeds the dialog and may be null when no window is set; the callback
     * re-reads the first condition from detailBean, creating and appending one when the list is
     * empty, then stores the picked start and end strings.
     */
    private void pickConditionTime(final ConditionBean conditionBean) {
        ConditionTimePickerDialog pickerDialog = new ConditionTimePickerDialog(fragmentManager);
        pickerDialog.setData(conditionBean);
        pickerDialog.setOnTimePickListener(new ConditionTimePickerDialog.OnTimePickListener() {
            @Override
            public void onTimePick(String startTime, String endTime) {
                List<ConditionBean> timeConditionBeans = detailBean.getConditions().getItems();
                ConditionBean conditionBean;
                if (timeConditionBeans.size() == 0) {
                    conditionBean = new ConditionBean();
                    timeConditionBeans.add(conditionBean);
                } else {
                    conditionBean = timeConditionBeans.get(0);
                }
                conditionBean.startTime = startTime;
                conditionBean.endTime = endTime;
                // The time-condition row is always the last adapter position, so getItemCount() -
                // 1 targets it whatever the trigger and action counts are.
                adapter.notifyItemChanged(adapter.getItemCount() - 1);

                markModified();
            }
        });
        pickerDialog.show();
    }

    class TimeConditionViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_time_condition;
        private View item_content;

        public TimeConditionViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the existing first condition, or null when none is set, so the picker
                    // opens on the current window or empty.
                    List<ConditionBean> timeConditionBeans = detailBean.getConditions().getItems();
                    if (timeConditionBeans.size() == 0) {
                        pickConditionTime(null);
                    } else {
                        pickConditionTime(timeConditionBeans.get(0));
                    }
                }
            });
            tv_time_condition = (TextView) itemView.findViewById(R.id.tv_time_condition);
        }

        public void setData(ConditionBean conditionBean) {
            // A condition with either end missing shows blank; otherwise the two strings are
            // joined with a hyphen, so start "08:00" and end "18:00" show as "08:00-18:00".
            if (conditionBean == null || TextUtils.isEmpty(conditionBean.startTime) || TextUtils.isEmpty(conditionBean.endTime)) {
                tv_time_condition.setText("");
            } else {
                tv_time_condition.setText(String.format("%s-%s", conditionBean.startTime, conditionBean.endTime));
            }
        }
    }

    /**
     * The confirm callback does not write the returned bean back into the list; it only logs,
     * redraws every row and marks the screen modified.
     */
    private void showEditTriggerDialog(Device device, TriggerAbilityListBean triggerAbilityListBean, TriggerBean triggerBean) {
        TriggerEditDialog d = new TriggerEditDialog(fragmentManager, device, triggerAbilityListBean, triggerBean);
        d.setListener(new TriggerEditDialog.OnTriggerEditListener() {
            @Override
            public void onConfirm(TriggerBean triggerBean) {
                Logger2.infoWithTag("修改条件:", JSON.toJSONString(triggerBean));
                adapter.notifyDataSetChanged();
                markModified();
            }

            @Override
            public void onDelete(TriggerBean triggerBean) {
                Logger2.infoWithTag("删除条件:", JSON.toJSONString(triggerBean));
                // Deletion looks the bean up with indexOf, removes it by index, then notifies that
                // row and all rows after it, converted with the trigger position helper.
                int positionInDataList = detailBean.getTriggers().getItems().indexOf(triggerBean);
                detailBean.getTriggers().getItems().remove(positionInDataList);
                adapter.notifyItemRemoved(transTriggerPositionFromListToView(positionInDataList));// 刷新删除改item
                adapter.notifyItemRangeChanged(transTriggerPositionFromListToView(positionInDataList), adapter.getItemCount());//刷新删除位置之后的位置
                markModified();
            }
        });
        d.show();
    }

    /**
     * Action counterpart of showEditTriggerDialog: saving redraws every row, and deleting removes
     * by index with the action position helpers so the notified rows line up.
     */
    private void showEditActionDialog(Device device, ActionAbilityListBean actionAbilityListBean, ActionBean actionBean) {
        ActionEditDialog d = new ActionEditDialog(fragmentManager, device, actionAbilityListBean, actionBean);
        d.setListener(new ActionEditDialog.OnActionEditListener() {
            @Override
            public void onSave(ActionBean actionBean) {
                Logger2.infoWithTag("修改任务:", JSON.toJSONString(actionBean));
                adapter.notifyDataSetChanged();
                markModified();
            }

            @Override
            public void onDelete(ActionBean actionBean) {
                Logger2.infoWithTag("删除任务:", JSON.toJSONString(actionBean));
                int positionInDataList = detailBean.getActions().indexOf(actionBean);
                detailBean.getActions().remove(positionInDataList);
                adapter.notifyItemRemoved(transActionPositionFromListToView(positionInDataList));// 刷新删除改item
                adapter.notifyItemRangeChanged(transActionPositionFromListToView(positionInDataList), adapter.getItemCount());//刷新删除位置之后的位置
                markModified();
            }
        });
        d.show();
    }

    /**
     * Appends actions picked in the add fragments; a null or empty list is ignored, so closing a
     * picker without a choice leaves the screen unmodified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionAddEvent event) {
        if (event.list != null && event.list.size() > 0) {
            detailBean.getActions().addAll(event.list);
            adapter.notifyDataSetChanged();
            markModified();
        }
    }

    /**
     * Appends picked triggers after the existing ones; notifyDataSetChanged is needed because
     * every action row's position shifts by the number added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TriggerAddEvent event) {
        if (event.list != null && event.list.size() > 0) {
            detailBean.getTriggers().getItems().addAll(event.list);
            adapter.notifyDataSetChanged();
            markModified();
        }
    }

    /**
     * Triggers sit directly after the header row, so list index 0 is adapter position 1.
     */
    private int transTriggerPositionFromListToView(int positionInDataList) {
        return positionInDataList + 1;
    }

    private int transTriggerPositionFromViewToList(int positionInRecyclerView) {
        return positionInRecyclerView - 1;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
