/*
 * Shows a linkage template read-only and lets the user enable it. initData takes the template id
 * and type from the TemplateBean argument and fetches the detail; the result replaces
 * templateDetail, decides whether the enable button is active, and redraws the list.
 * LinkageAdapter lays templateDetail out as a name header, the trigger rows, a task header and the
 * action rows, using toTriggerIndex and toActionIndex to map adapter positions back into the two
 * lists. Pressing enable saves templateDetail as loaded, posts a refresh event and finishes the
 * host activity.
 */
package com.elralio.smarthome.ui.automation.template;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.automation.AutomationTemplateDetailActionItemBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationTemplateDetailBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationTemplateDetailTriggerItemBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateBean;
import com.elralio.smarthome.support.event.automation.NotifyTriggerListRefreshEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class TemplateLinkageFragment extends BaseStackFragment {

    /**
     * Set only from the TemplateBean argument; when it stays empty initData finishes the host
     * instead of loading.
     */
    private String templateId;
    private int templateType;
    /**
     * Shown in the name header row; never written back to templateDetail.
     */
    private String templateName;
    private LinkageAdapter adapter;
    private TitleView titleView;
    private RecyclerView recyclerView;
    private TextView enableButton;
    /**
     * Replaced wholesale by each successful load; the adapter and the save request both read it.
     */
    private AutomationTemplateDetailBean templateDetail = new AutomationTemplateDetailBean();

    private void loadTemplateDetail() {
        // Both callbacks dismiss by the same "get_data" tag, so the dialog closes on success and
        // on failure.
        DialogManager.showLoading(fragmentManager, "get_data");
        AutomationApi.getInstance().getAutomationTemplateDetail(templateId, templateType, new ResultCallback<AutomationTemplateDetailBean>() {
            @Override
            public void onFailure(int errorType, String error) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(error);
            }

            @Override
            public void onSuccess(AutomationTemplateDetailBean data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                templateDetail = data;
                // The button needs at least one device on each side: sum thingTotal over the
                // triggers and over the actions. For triggers with 0 and 2 devices and actions all
                // at 0, the sums are 2 and 0, so the button is disabled.
                int triggerCount = 0;
                for (AutomationTemplateDetailTriggerItemBean itemBean : templateDetail.getTriggerTemplates()) {
                    triggerCount += itemBean.thingTotal;
                }
                int actionCount = 0;
                for (AutomationTemplateDetailActionItemBean itemBean : templateDetail.getActionTemplates()) {
                    actionCount += itemBean.thingTotal;
                }
                if (triggerCount > 0 && actionCount > 0) {
                    enableButton.setEnabled(true);
                    enableButton.setBackgroundResource(R.drawable.shape_btn_bg_active);
                } else {
                    enableButton.setEnabled(false);
                    enableButton.setBackgroundResource(R.drawable.shape_btn_bg_negative);
                }
                // A full refresh is needed because the row count and the split between trigger and
                // action rows both depend on the new lists.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void enableLinkage() {
        DialogManager.showLoading(fragmentManager, "get_data");
        // Sends the detail exactly as fetched; nothing on this screen edits it.
        AutomationApi.getInstance().saveAutomationTemplate(templateDetail, new ResultCallback<Object>() {
            @Override
            public void onFailure(int errorType, String error) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(error);
            }

            @Override
            public void onSuccess(Object data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // Posted before finishing so subscribers can refresh their trigger lists;
                // fragmentManager serves as the host activity here, so finish() closes the whole
                // screen.
                EventBus.getDefault().post(new NotifyTriggerListRefreshEvent());
                ToastUtil.showToast("启用推荐联动成功");
                fragmentManager.finish();
            }
        });
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        // Shares the scene screen's layout, which supplies title_view, rv_list and btn_enable.
        return R.layout.fragment_template_scene;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Relies on initView having run first, since adapter is created there and notified below.
        Bundle arguments = getArguments();
        if (arguments != null) {
            TemplateBean templateBean = (TemplateBean) arguments.getSerializable("templateBean");
            if (templateBean != null) {
                templateId = templateBean.id;
                templateType = templateBean.type;
                templateName = templateBean.name;
            }
            adapter.notifyDataSetChanged();
        }
        // An id missing from the arguments, or no arguments at all, closes the screen without
        // sending a request.
        if (!TextUtils.isEmpty(templateId)) {
            loadTemplateDetail();
        } else {
            fragmentManager.finish();
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // fragmentManager is cast to BaseStackActivity, so this fragment must be hosted by one.
        titleView.setTitle(getString(R.string.intelligent_scheduling))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });


        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LinkageAdapter();
        recyclerView.setAdapter(adapter);

        enableButton = rootView.findViewById(R.id.btn_enable);
        enableButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View view) {
        if (view == enableButton) {
            enableLinkage();
        }
    }

    /**
     * Rows go through the swipe library's item manager, though LinkageItemHolder turns swiping off
     * on every row it creates.
     */
    class LinkageAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public int getItemCount() {
            // Two extra rows hold the name and task headers. With 2 triggers and 3 actions this
            // gives 7 rows: 0 name header, 1–2 triggers, 3 task header, 4–6 actions.
            int count = templateDetail == null ? 0 : templateDetail.getTriggerTemplates().size() + templateDetail.getActionTemplates().size();
            return count + 2;
        }

        // 0: name header, 1: trigger item, 2: task header, 3: action item
        @Override
        public int getItemViewType(int position) {
            // With 2 triggers, positions 1 and 2 are below 3 and give 1, position 3 equals 2 + 1
            // and gives 2, and 4 onward give 3. With no triggers, position 1 is already the task
            // header.
            if (position == 0) {
                return 0;
            }
            if (position < templateDetail.getTriggerTemplates().size() + 1) {
                return 1;
            }
            if (position == templateDetail.getTriggerTemplates().size() + 1) {
                return 2;
            }
            return 3;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                NameHeaderHolder headerHolder = (NameHeaderHolder) holder;
                headerHolder.setNameText(templateName);
            } else {
                LinkageItemHolder itemHolder;
                if (type == 1) {
                    itemHolder = (LinkageItemHolder) holder;
                    // Tags hold the adapter position, not the list index; convert with
                    // toTriggerIndex or toActionIndex before indexing a list.
                    itemHolder.contentView.setTag(position);
                    itemHolder.delayView.setTag(position);
                    itemHolder.deleteView.setTag(position);
                    AutomationTemplateDetailTriggerItemBean bean = templateDetail.getTriggerTemplates().get(toTriggerIndex(position));
                    itemHolder.bindTriggerItem(bean);
                } else if (type == 3) {
                    itemHolder = (LinkageItemHolder) holder;
                    itemHolder.contentView.setTag(position);
                    itemHolder.delayView.setTag(position);
                    itemHolder.deleteView.setTag(position);
                    AutomationTemplateDetailActionItemBean bean = templateDetail.getActionTemplates().get(toActionIndex(position));
                    itemHolder.bindActionItem(bean);
                } else {
                    // Type 2, the task header, has static content and is not registered with the
                    // swipe item manager.
                    return;
                }

                // Lets the swipe library's item manager track this row's swipe layout under its
                // position as rows are recycled.
                mItemManger.bindView(holder.itemView, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_detail_header, parent, false);
                return new NameHeaderHolder(contentView);
            } else if (viewType == 2) {
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_template_task_header, parent, false);
                return new TaskHeaderHolder(contentView);
            } else {
                // Types 1 and 3 share one layout; the bind step decides whether it shows a trigger
                // or an action.
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_detail, parent, false);
                return new LinkageItemHolder(contentView);
            }
        }
    }

    /**
     * Holds the name header row; the name is display-only.
     */
    static class NameHeaderHolder extends RecyclerView.ViewHolder {
        private EditText nameEditText;

        public NameHeaderHolder(View itemView) {
            super(itemView);
            nameEditText = itemView.findViewById(R.id.et_name);
            // Disabled so the template name shown here cannot be edited.
            nameEditText.setEnabled(false);
        }

        private void setNameText(String name) {
            nameEditText.setText(name);
            // Puts the cursor after the last character.
            nameEditText.setSelection(nameEditText.getText().length());
        }
    }

    public static class TaskHeaderHolder extends RecyclerView.ViewHolder {
        public TaskHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One row for a trigger or an action; both bind methods fill the same views the same way,
     * reading the device count to choose the delay text.
     */
    public class LinkageItemHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public View contentView;
        public TextView nameView;
        public View statusView;
        public TextView descriptionView;
        public TextView delayView;
        public ImageView iconView;
        public TextView deleteView;

        public LinkageItemHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Swiping is turned off, so the row cannot be dragged open to show its delete view.
            swipeLayout.setSwipeEnabled(false);
            contentView = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.layout_status);
            descriptionView = itemView.findViewById(R.id.tv_description);
            delayView = itemView.findViewById(R.id.tv_delay);
            iconView = itemView.findViewById(R.id.iv_icon);
            deleteView = itemView.findViewById(R.id.btn_delete);
        }

        public void bindActionItem(AutomationTemplateDetailActionItemBean bean) {
            nameView.setText(bean.product_name);
            descriptionView.setText(bean.tempLate_name);

            iconView.setImageResource(DeviceIcons.getDeviceIcon(bean.product));
            // A positive thingTotal, e.g. 3, is formatted through x_count in the primary color;
            // zero or less shows the missing-device text in the delete color.
            if (bean.thingTotal > 0) {
                delayView.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                delayView.setText(String.format(Locale.getDefault(), getString(R.string.x_count), bean.thingTotal));
            } else {
                delayView.setTextColor(ContextCompat.getColor(fragmentManager, R.color.color_delete));
                delayView.setText(R.string.missing_device);
            }
        }

        /**
         * Same display rules as bindActionItem, applied to a trigger bean.
         */
        public void bindTriggerItem(AutomationTemplateDetailTriggerItemBean bean) {
            nameView.setText(bean.product_name);
            descriptionView.setText(bean.tempLate_name);

            iconView.setImageResource(DeviceIcons.getDeviceIcon(bean.product));
            if (bean.thingTotal > 0) {
                delayView.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                delayView.setText(String.format(Locale.getDefault(), getString(R.string.x_count), bean.thingTotal));
            } else {
                delayView.setTextColor(ContextCompat.getColor(fragmentManager, R.color.color_delete));
                delayView.setText(R.string.missing_device);
            }
        }
    }

    // Skips the name header, the trigger rows and the task header
    private int toActionIndex(int position) {
        // With 2 triggers, position 4 is the first action: 4 - 2 - 2 = 0, and position 6 gives 2.
        return position - templateDetail.getTriggerTemplates().size() - 2;
    }

    /**
     * Subtracts the name header row: position 1 is trigger 0.
     */
    private int toTriggerIndex(int position) {
        return position - 1;
    }
}
