/*
 * Builds and saves a timed automation in a list with three kinds of row: a header with the name
 * and schedule, one row per action, and a footer for adding actions. initData picks edit mode when
 * a sceneId argument is present, which loads the saved detail. Otherwise it picks create mode,
 * which can copy a template. Both modes fill the shared detail object that every view holder reads
 * and writes. The schedule arrives as a TimerCronSettingEvent and new actions as an
 * ActionAddEvent, both handled on the main thread. Edits call enableSaveButton, and the save
 * button sends detail to add or update and then finishes the host.
 */
package com.elralio.smarthome.ui.automation.timing;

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

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.automation.BatchDeviceActionFragment;
import com.elralio.smarthome.automation.DeviceActionFragment;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationDetailBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.automation.ActionAddEvent;
import com.elralio.smarthome.support.event.automation.NotifyTimingListRefreshEvent;
import com.elralio.smarthome.support.event.automation.TimerCronSettingEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.automation.view.ActionEditDialog;
import com.elralio.smarthome.ui.automation.view.ActionViewHolder;
import com.elralio.smarthome.ui.automation.view.DelayPickerDialog;
import com.xinqihome.smarthome.R;

import java.util.List;

import com.alibaba.fastjson.JSON;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddTimingFragment extends BaseStackFragment {

    private TitleView titleView;
    private RecyclerView recyclerView;
    private TimingDetailAdapter adapter;

    /**
     * The single model the adapter renders; loaded data replaces it wholesale, and edits in the
     * list change it in place before it is sent on save.
     */
    private AutomationDetailBean detail = new AutomationDetailBean();
    /**
     * Set once in initData; saveTiming uses it to choose addAutomation (0) or updateAutomation
     * (1).
     */
    private int mode = 0; //0:创建模式 1:修改模式
    private String sceneId;
    private String templateSceneId;
    /**
     * Guards enableSaveButton so the right-hand button is attached only once; edit mode sets it
     * true at the start so binding loaded data cannot show the button, and loadSceneDetail clears
     * it later.
     */
    private boolean saveButtonShown = false;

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
        // Calls titleView, so initView must already have run. A non-empty sceneId wins over
        // templateSceneId; in create mode the save button appears at once, and a template load
        // only replaces detail.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sceneId = bundle.getString("sceneId");
            templateSceneId = bundle.getString("templateSceneId");
        }
        if (!TextUtils.isEmpty(sceneId)) {
            mode = 1;
            titleView.setTitle(getString(R.string.edit_timing));
            saveButtonShown = true;
            loadSceneDetail();
        } else {
            mode = 0;
            titleView.setTitle(getString(R.string.create_timing));
            detail.sceneType = 1;
            enableSaveButton();
            if (!TextUtils.isEmpty(templateSceneId)) {
                loadTemplateDetail();
            }
        }
    }

    private void loadSceneDetail() {
        // Show and dismiss use the same "get_data" tag, so both callbacks close the loading dialog
        // before doing anything else.
        DialogManager.showLoading(fragmentManager, "get_data");
        AutomationApi.getInstance().getAutomationDetail(sceneId, new ResultCallback<AutomationDetailBean>() {
            @Override
            public void onFailure(int errorCode, String errorInfo) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(errorInfo);
            }

            @Override
            public void onSuccess(AutomationDetailBean automationDetailBean) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // Swaps in the server's detail and rebinds every row; binding the header calls
                // setNameText, whose text watcher reaches enableSaveButton.
                detail = automationDetailBean;
                adapter.notifyDataSetChanged();
                //延时后再允许显示保存按钮，避免列表绑定数据时触发
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag lets the next real edit attach the button through
                        // enableSaveButton.
                        saveButtonShown = false;
                    }
                }, 1000);
            }
        });
    }

    private void loadTemplateDetail() {
        DialogManager.showLoading(fragmentManager, "get_data");
        AutomationApi.getInstance().getAutomationById(templateSceneId, new ResultCallback<AutomationDetailBean>() {
            @Override
            public void onFailure(int errorCode, String errorInfo) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(errorInfo);
            }

            @Override
            public void onSuccess(AutomationDetailBean automationDetailBean) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // The template's triggers and actions are kept and mode stays 0, so saving posts a
                // new automation through addAutomation.
                detail = automationDetailBean;
                detail.sceneId = null; //不需要联动id
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ActionAddEvent event) {
        List<ActionBean> actionList = event.list;

        // A null or empty list is ignored, so the save button does not appear for nothing;
        // otherwise every action is appended after the existing ones.
        if (actionList != null && actionList.size() > 0) {
            detail.getActions().addAll(event.list);
            adapter.notifyDataSetChanged();
            enableSaveButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TimerCronSettingEvent event) {
        // Only the first trigger holds the schedule: if there is none, a new one with uri
        // "trigger/timer" is added, and otherwise the first one's cron and repeatFlag are
        // overwritten. Row 0 is the header that shows this cron.
        List<TriggerBean> triggers = detail.getTriggers().getItems();
        TriggerBean triggerBean;
        if (triggers.size() == 0) {
            triggerBean = new TriggerBean();
            triggerBean.uri = "trigger/timer";
            triggers.add(triggerBean);
        } else {
            triggerBean = triggers.get(0);
        }
        triggerBean.cron = event.cron;
        triggerBean.repeatFlag = event.repeatFlag;
        adapter.notifyItemChanged(0);
        enableSaveButton();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.create_timing)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host held in fragmentManager is cast to BaseStackActivity so the back arrow
                // acts like the back press.
                BaseStackActivity activity = (BaseStackActivity) AddTimingFragment.this.fragmentManager;
                activity.onBackPressedSupport();
            }
        });

        recyclerView = rootView.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TimingDetailAdapter();
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Attaches the save action to the title only on the first call while saveButtonShown is false;
     * later calls do nothing.
     */
    private void enableSaveButton() {
        if (!saveButtonShown) {
            saveButtonShown = true;
            titleView.setRightText(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveTiming();
                }
            });
        }
    }

    private void openCronPicker(String cron) {
        // Reuses a TimerCronFragment already on the host's stack if there is one; the cron
        // argument, null for a new schedule, preselects its wheels, and request code 2 goes to
        // startForResult.
        BaseStackActivity activity = ((BaseStackActivity) AddTimingFragment.this.fragmentManager);
        TimerCronFragment timerCronFragment = activity.findFragment(TimerCronFragment.class);
        if (timerCronFragment == null) {
            timerCronFragment = new TimerCronFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("cron", cron);
        timerCronFragment.setArguments(bundle);
        startForResult(timerCronFragment, 2);
    }

    private void showDelayPicker(final int position, final ActionBean action) {
        // The chosen delay is written straight into the action object, so the row at the given
        // display position only needs rebinding.
        DelayPickerDialog dialog = new DelayPickerDialog(fragmentManager);
        dialog.setDelay(action.delayTime);
        dialog.setListener(new DelayPickerDialog.OnDelaySetListener() {
            @Override
            public void onDelaySet(int delay) {
                action.delayTime = delay;
                adapter.notifyItemChanged(position);
                enableSaveButton();
            }
        });
        dialog.show();
    }


    private void saveTiming() {
        String name = detail.name;
        // A blank name stops the save with a toast; nothing else in detail is checked here.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入定时任务名称");
            return;
        }

        DialogManager.showLoading(fragmentManager, "get_data");
        // On success either branch posts NotifyTimingListRefreshEvent so listeners can reload,
        // then finishes the host; on failure the error text is shown and the page stays open.
        if (mode == 0) {
            AutomationApi.getInstance().addAutomation(detail, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String errorInfo) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(errorInfo);
                }

                @Override
                public void onSuccess(Object o) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    EventBus.getDefault().post(new NotifyTimingListRefreshEvent());
                    fragmentManager.finish();
                }
            });
        } else {
            AutomationApi.getInstance().updateAutomation(detail, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String errorInfo) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(errorInfo);
                }

                @Override
                public void onSuccess(Object o) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    EventBus.getDefault().post(new NotifyTimingListRefreshEvent());
                    fragmentManager.finish();
                }
            });
        }
    }

    private void showActionEditor(Device device, ActionAbilityListBean abilities, ActionBean actionBean) {
        ActionEditDialog dialog = new ActionEditDialog(fragmentManager, device, abilities, actionBean);
        dialog.setListener(new ActionEditDialog.OnActionEditListener() {
            @Override
            public void onDelete(ActionBean bean) {

                //删除
                Logger2.infoWithTag("删除任务:", JSON.toJSONString(bean));
                // position is an index into the action list, so it is shifted by one past the
                // header before notifying; the range change rebinds the rows below so their stored
                // position tags stay correct.
                int position = detail.getActions().indexOf(bean);
                detail.getActions().remove(position);
                adapter.notifyItemRemoved(toDisplayPosition(position));
                adapter.notifyItemRangeChanged(toDisplayPosition(position), adapter.getItemCount());
                enableSaveButton();
            }

            @Override
            public void onSave(ActionBean action) {
                //修改
                Logger2.infoWithTag("修改任务:", JSON.toJSONString(action));
                // Rebinds every row to show the edited action.
                adapter.notifyDataSetChanged();
                enableSaveButton();
            }
        });
        dialog.show();
    }

    @Override
    public void onClickView(View v) {
    }

    private int toDisplayPosition(int dataPosition) {
        return dataPosition + 1; //数据是从0开始，页面列表index1是第一自动配置
    }

    /**
     * The inverse of toDisplayPosition; it is only meaningful for action rows, because the header
     * at 0 would give -1.
     */
    private int toDataPosition(int displayPosition) {
        return displayPosition - 1;
    }

    /**
     * With 3 actions getItemCount is 5: row 0 is the header, rows 1 to 3 are actions and row 4 is
     * the footer. Action rows can be swiped, and mItemManger tracks their swipe state.
     */
    class TimingDetailAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return detail.getActions().size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // View types are 0 for the header, 1 for an action and 2 for the footer; with no
            // actions the count is 2 and position 1 is the footer.
            if (position == 0) {
                return 0;
            } else if (position == (getItemCount() - 1)) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            if (getItemViewType(position) == 0) {
                TimingHeaderViewHolder headerViewHolder = (TimingHeaderViewHolder) viewHolder;
                headerViewHolder.setNameText(detail.name);
                List<TriggerBean> triggers = detail.getTriggers().getItems();
                String cron = triggers.size() == 0 ? null : triggers.get(0).cron;
                headerViewHolder.bindCronText(cron);
            } else if (getItemViewType(position) == 1) {
                ActionViewHolder actionViewHolder = (ActionViewHolder) viewHolder;
                // Listeners are attached once per holder in onCreateViewHolder, so each clickable
                // view stores its current display position as a tag that is read at click time.
                actionViewHolder.itemContent.setTag(Integer.valueOf(position));
                actionViewHolder.delayText.setTag(Integer.valueOf(position));
                actionViewHolder.deleteButton.setTag(Integer.valueOf(position));
                actionViewHolder.bind(detail.getActions().get(toDataPosition(position)));
                // Registers this row's swipe layout with the item manager under its position.
                mItemManger.bind(viewHolder.itemView,position);
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every position uses the same swipe layout id.
            return R.id.swipe;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            if (type == 0) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_timing_detail_header, viewGroup, false);
                return new TimingHeaderViewHolder(view);
            } else if (type == 2){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scene_detail_add, viewGroup, false);
                return new AddSceneViewHolder(view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_action_detail, viewGroup, false);
                final ActionViewHolder actionViewHolder = new ActionViewHolder(view);

                actionViewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag set at bind time gives the display position, which is converted
                        // to find the action in detail.
                        int position = (int) v.getTag();
                        final ActionBean actionBean = detail.getActions().get(toDataPosition(position));
                        final Device device = MainApplication.getInstance().getDeviceCache().get(actionBean.thingId);
                        // An action whose device is not in the device cache opens nothing.
                        if (device == null) {
                            return;
                        }
                        DialogManager.showLoading(fragmentManager, "get_ablity");
                        // The editor opens only after the device's abilities have loaded; the
                        // "get_ablity" tag pairs the show and dismiss calls.
                        AutomationApi.getInstance().getActionAbilities(device.deviceId, 2, new ResultCallback<ActionAbilityListBean>() {
                            @Override
                            public void onFailure(int errorCode, String errorInfo) {
                                DialogManager.dismissDialog(fragmentManager, "get_ablity");
                                ToastUtil.showToast(errorInfo);
                            }

                            @Override
                            public void onSuccess(ActionAbilityListBean abilityResponse) {
                                DialogManager.dismissDialog(fragmentManager, "get_ablity");
                                showActionEditor(device, abilityResponse, actionBean);
                            }
                        });
                    }
                });

                actionViewHolder.delayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        final ActionBean actionBean = detail.getActions().get(toDataPosition(position));
                        showDelayPicker(position, actionBean);
                    }
                });

                actionViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        // The swipe layout is removed and all items are closed so a reused row
                        // keeps no open swipe state; the removal uses the data index, while the
                        // notifications use the display position.
                        mItemManger.removeShownLayouts(actionViewHolder.swipeLayout);
                        detail.getActions().remove(toDataPosition(position));
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, getItemCount());
                        mItemManger.closeAllItems();
                        enableSaveButton();
                    }
                });
                return actionViewHolder;
            }
        }
    }


    /**
     * Binds the first row: the name field writes each change into detail.name, and either the add
     * button or the timer summary shows, depending on whether the current cron can be formatted.
     */
    class TimingHeaderViewHolder extends RecyclerView.ViewHolder {

        private EditText nameEdit;
        private View addTimerButton;
        private View timerLayout;
        private TextView timer0Text;
        private TextView timer1Text;

        public TimingHeaderViewHolder(View root) {
            super(root);
            nameEdit = root.findViewById(R.id.et_name);
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This also fires when setNameText fills the field during binding, which is
                    // why enableSaveButton checks saveButtonShown.
                    detail.name = nameEdit.getText().toString();
                    enableSaveButton();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            addTimerButton = root.findViewById(R.id.btn_add_timer);
            addTimerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCronPicker(null);
                }
            });
            timerLayout = root.findViewById(R.id.layout_timer);
            timerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picker on the first trigger's cron so it starts at the current
                    // schedule, or empty when there is no trigger.
                    List<TriggerBean> triggers = detail.getTriggers().getItems();
                    if (triggers.size() == 0) {
                        openCronPicker(null);
                    } else {
                        openCronPicker(triggers.get(0).cron);
                    }
                }
            });
            timer0Text = root.findViewById(R.id.tv_timer0);
            timer1Text = root.findViewById(R.id.tv_timer1);
        }

        private void setNameText(String name) {
            nameEdit.setText(name);
            // Moves the cursor to the end of the text after each rebind.
            nameEdit.setSelection(nameEdit.getText().length());
        }

        private void bindCronText(String cron) {
            // A null or malformed cron reaches onError, which shows the add button and hides the
            // summary; a valid one shows the time and repeat text.
            CronFormatter.formatCron(cron, new CronFormatter.CronFormatCallback() {
                @Override
                public void onResult(String time, String repeat) {
                    addTimerButton.setVisibility(View.GONE);
                    timerLayout.setVisibility(View.VISIBLE);
                    timer0Text.setText(time);
                    timer1Text.setText(repeat);
                }

                @Override
                public void onError() {
                    addTimerButton.setVisibility(View.VISIBLE);
                    timerLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Footer row with two buttons that open the single or batch action picker; each picker is
     * reused from the host stack if it is already there.
     */
    class AddSceneViewHolder extends RecyclerView.ViewHolder {

        private View addButton;
        private View addBatchButton;
        public AddSceneViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseStackActivity activity = (BaseStackActivity) AddTimingFragment.this.fragmentManager;
                    DeviceActionFragment actionFragment = activity.findFragment(DeviceActionFragment.class);
                    if (actionFragment == null) {
                        actionFragment = new DeviceActionFragment();
                    }

                    // getArguments here is the fragment's; only sceneId is forwarded, and the
                    // picker gets no arguments when the fragment has none.
                    Bundle args = getArguments();
                    if (args != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", args.getString("sceneId"));
                        actionFragment.setArguments(bundle);
                    }

                    startForResult(actionFragment, 2);
                }
            });
            addBatchButton = itemView.findViewById(R.id.btn_add_batch);
            addBatchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseStackActivity activity = (BaseStackActivity) AddTimingFragment.this.fragmentManager;
                    BatchDeviceActionFragment actionFragment = activity.findFragment(BatchDeviceActionFragment.class);
                    if (actionFragment == null) {
                        actionFragment = new BatchDeviceActionFragment();
                    }

                    Bundle args = getArguments();
                    if (args != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sceneId", args.getString("sceneId"));
                        actionFragment.setArguments(bundle);
                    }

                    startForResult(actionFragment, 2);
                }
            });
        }
    }

}
