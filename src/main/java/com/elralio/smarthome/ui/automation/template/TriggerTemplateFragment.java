/*
 * Shows the detail of one automation template and lets the user enable it with a single button.
 * initData reads the template id, type and name from the serialized TemplateBean argument.
 * getTemplateDataNet then loads the detail into templateDetailBean, which the adapter reads for
 * every count, view type and bind. The list is one flat RecyclerView: a name header, the trigger
 * rows, a task header, then the action rows, with the trans helpers mapping view positions to list
 * indexes. The enable button is active only when both sections have devices, and saveDataNet sends
 * the bean back, posts a refresh event and closes the screen.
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
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.automation.AutomationTemplateDetailActionItemBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationTemplateDetailBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationTemplateDetailTriggerItemBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateBean;
import com.elralio.smarthome.support.event.automation.NotifyTriggerListRefreshEvent;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class TriggerTemplateFragment extends BaseStackFragment {

    private TitleView titleView;
    private RecyclerView rv_list;
    private SceneDetailAdapter adapter;
    private TextView btn_enable;

    /**
     * One tag serves the loading dialog of both the fetch and the save, so each dismiss call names
     * the dialog that its own request opened.
     */
    private static final String GET_DATA = "get_data";
    private String templateName;
    /**
     * Sent with templateSceneId when fetching the detail; it is never changed here after initData.
     */
    private int sceneType;
    private String templateSceneId;
    /**
     * Starts as a new bean rather than null, so the adapter has an object to query before the
     * fetch returns; onSuccess replaces it outright and saveDataNet sends it as is.
     */
    private AutomationTemplateDetailBean templateDetailBean = new AutomationTemplateDetailBean();


    @Override
    public int getLayoutId() {
        return R.layout.fragment_template_scene;
    }

    @Override
    public void initView() {

        titleView = rootView.findViewById(R.id.title_view);
        // The back arrow uses the host activity's own back handling, so leaving this screen
        // behaves like the system back key.
        titleView.title(getString(R.string.intelligent_scheduling))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SceneDetailAdapter();
        rv_list.setAdapter(adapter);
        btn_enable = rootView.findViewById(R.id.btn_enable);
        // The only handled click; onClickView checks for this exact view.
        btn_enable.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            TemplateBean templateBean = (TemplateBean) bundle.getSerializable("templateBean");
            if (templateBean != null) {
                templateSceneId = templateBean.id;
                sceneType = templateBean.type;
                templateName = templateBean.name;
            }
            // Refreshes the list so the header row picks up templateName before the network data
            // arrives.
            adapter.notifyDataSetChanged();
        }

        // Without an id there is nothing to fetch, so the screen closes itself instead of showing
        // an empty template.
        if (!TextUtils.isEmpty(templateSceneId)) {
            getTemplateDataNet();
        } else {
            fragmentManager.finish();
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_enable) {
            // The fetched bean is saved unchanged; nothing on this screen edits it.
            saveDataNet();
        }
    }

    /**
     * Rows are laid out as: position 0 is the name header, 1..T are triggers, T+1 is the task
     * header, and the rest are actions. With 2 triggers and 3 actions, positions 1 and 2 are
     * triggers, 3 is the task header and 4 to 6 are actions.
     */
    class SceneDetailAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Type 0 is the name header and type 2 is the task header; types 1 and 3 both fall to
            // default and share the action item layout.
            switch (viewType) {
                case 0:
                    View header_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_detail_header, parent, false);
                    viewHolder = new SceneHeaderViewHolder(header_view);
                    break;
                case 2:
                    View view_header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_template_task_header, parent, false);
                    viewHolder = new PlainViewHolder(view_header);
                    break;
                default:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_detail, parent, false);
                    viewHolder = new ItemViewHolder(itemView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type decides which list is read; type 2 needs no data, so it is not bound.
            int itemType = getItemViewType(position);
            if (itemType == 0) {
                ((SceneHeaderViewHolder) holder).setName(templateName);
            } else if (itemType == 1) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.item_content.setTag(position);
                itemHolder.tv_delay.setTag(position);
                itemHolder.btn_delete.setTag(position);
                // Trigger rows start right after the name header, so view position 1 maps to
                // trigger index 0.
                AutomationTemplateDetailTriggerItemBean bean = templateDetailBean.getTriggerTemplates().get(transTriggerPositionFromViewToList(position));
                itemHolder.setData(bean);
                // Lets the swipe item manager track the open or closed state of this row by
                // position.
                mItemManger.bindView(holder.itemView, position);
            } else if (itemType == 3) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.item_content.setTag(position);
                itemHolder.tv_delay.setTag(position);
                itemHolder.btn_delete.setTag(position);
                // With 2 triggers, view position 4 is the first action: 4 - 2 - 2 = 0.
                AutomationTemplateDetailActionItemBean bean = templateDetailBean.getActionTemplates().get(transActionPositionFromViewToList(position));
                itemHolder.setData(bean);
                mItemManger.bindView(holder.itemView, position);
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (templateDetailBean == null) {
                count = 0;
            } else {
                // Counts only the data rows; the two header rows are added on return.
                count = templateDetailBean.getTriggerTemplates().size()
                        + templateDetailBean.getActionTemplates().size();
            }
            // Adds the name header and the task header, so an empty template still shows 2 rows.
            return 2 + count;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position < templateDetailBean.getTriggerTemplates().size() + 1) {
                return 1;
            } else if (position == templateDetailBean.getTriggerTemplates().size() + 1) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public View item_content;
        public TextView tv_name;
        public View layout_status;
        public TextView tv_description;
        public TextView tv_delay;
        public ImageView iv_icon;
        public TextView btn_delete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            // Swiping is disabled, so the delete button under the row can never be revealed on
            // this read-only screen.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.setSwipeEnabled(false);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            layout_status = itemView.findViewById(R.id.layout_status);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_delay = itemView.findViewById(R.id.tv_delay);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }

        /**
         * Fills an action row; thingTotal is the number of matching devices the user has.
         */
        public void setData(AutomationTemplateDetailActionItemBean bean) {
            tv_name.setText(bean.product_name);
            tv_description.setText(bean.tempLate_name);
            iv_icon.setImageResource(AutomationTemplateUtil.getIconByType(bean.product));
            // A positive total shows the formatted count in the primary color; zero or less shows
            // the missing-device text in the delete color.
            if (bean.thingTotal > 0) {
                tv_delay.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                tv_delay.setText(String.format(Locale.getDefault(), getString(R.string.x_count), bean.thingTotal));
            } else {
                tv_delay.setTextColor(ContextCompat.getColor(fragmentManager, R.color.color_delete));
                tv_delay.setText(R.string.missing_device);
            }
        }

        /**
         * Same rendering as the action overload, for trigger rows.
         */
        public void setData(AutomationTemplateDetailTriggerItemBean bean) {
            tv_name.setText(bean.product_name);
            tv_description.setText(bean.tempLate_name);
            iv_icon.setImageResource(AutomationTemplateUtil.getIconByType(bean.product));
            if (bean.thingTotal > 0) {
                tv_delay.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                tv_delay.setText(String.format(Locale.getDefault(), getString(R.string.x_count), bean.thingTotal));
            } else {
                tv_delay.setTextColor(ContextCompat.getColor(fragmentManager, R.color.color_delete));
                tv_delay.setText(R.string.missing_device);
            }
        }
    }


    static class SceneHeaderViewHolder extends RecyclerView.ViewHolder {
        private EditText et_name;

        public SceneHeaderViewHolder(View itemView) {
            super(itemView);

            et_name = itemView.findViewById(R.id.et_name);
            // The template name is shown but cannot be edited here.
            et_name.setEnabled(false);
        }

        private void setName(String name) {
            et_name.setText(name);
            // Places the cursor after the last character of the name.
            et_name.setSelection(et_name.getText().length());
        }
    }

    /**
     * Holds the task header row, which has no data to bind.
     */
    public static class PlainViewHolder extends RecyclerView.ViewHolder {
        public PlainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 获取模板详情
     */
    private void getTemplateDataNet() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        AutomationApiUnit.getInstance().getAutomationTemplateDetail(templateSceneId, sceneType, new CommonApiListener<AutomationTemplateDetailBean>() {
            @Override
            public void onSuccess(AutomationTemplateDetailBean bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // Replaces the whole bean, so the following row counts and view types come from
                // the new data.
                templateDetailBean = bean;
                // Sums device counts over all trigger templates; a template with no devices adds
                // 0.
                int triggerTotal = 0;
                for (AutomationTemplateDetailTriggerItemBean triggerBean : templateDetailBean.getTriggerTemplates()) {
                    triggerTotal += triggerBean.thingTotal;
                }
                int actionTotal = 0;
                for (AutomationTemplateDetailActionItemBean actionBean : templateDetailBean.getActionTemplates()) {
                    actionTotal += actionBean.thingTotal;
                }
                // Enabling needs at least one device on each side: triggers totaling 1 with
                // actions totaling 0 keep the button disabled.
                if (triggerTotal > 0 && actionTotal > 0) {
                    btn_enable.setEnabled(true);
                    btn_enable.setBackgroundResource(R.drawable.shape_btn_bg_active);
                } else {
                    btn_enable.setEnabled(false);
                    btn_enable.setBackgroundResource(R.drawable.shape_btn_bg_negative);
                }
                // Redraws every row, because both sections and the task header position may have
                // changed.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // On failure the button keeps its previous state and the list still shows the
                // earlier bean.
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * 保存模板数据
     */
    private void saveDataNet() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        // The response body is not used; only success or failure matters.
        AutomationApiUnit.getInstance().saveAutomationTemplateDetail(templateDetailBean, new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // Tells listening screens to reload their trigger lists so the newly enabled
                // template shows there.
                EventBus.getDefault().post(new NotifyTriggerListRefreshEvent());
                ToastUtil.showToast("启用推荐联动成功");
                // Closes the screen only after a successful save; on failure the user stays here
                // and may retry.
                fragmentManager.finish();
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * 根据条件Item显示位置拿到数据列表的位置信息
     */
    private int transTriggerPositionFromViewToList(int positionInRecyclerView) {
        // Subtracts the single name header row above the triggers.
        int positionInDataList = positionInRecyclerView - 1;
        return positionInDataList;
    }

    /**
     * 根据条件Item在数据列表的位置拿到显示位置
     */
    private int transTriggerPositionFromListToView(int positionInDataList) {
        int positionInRecyclerView = positionInDataList + 1;
        return positionInRecyclerView;
    }

    /**
     * 根据任务Item显示位置拿到数据列表的位置信息
     */
    private int transActionPositionFromViewToList(int positionInRecyclerView) {
        // Subtracts the trigger rows plus the two header rows; the result is only valid for
        // positions of type 3.
        int positionInDataList = positionInRecyclerView - templateDetailBean.getTriggerTemplates().size() - 2;
        return positionInDataList;
    }

    /**
     * 根据任务Item在数据列表的位置拿到显示位置
     */
    private int transActionPositionFromListToView(int positionInDataList) {
        int positionInRecyclerView = positionInDataList + templateDetailBean.getTriggerTemplates().size() + 2;
        return positionInRecyclerView;
    }

}
