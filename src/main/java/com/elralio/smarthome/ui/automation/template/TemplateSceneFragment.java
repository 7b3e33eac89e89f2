/*
 * Shows a scene template and lets the user create a scene from it. initData seeds sceneDetail as a
 * new scene with the template's name and icon and fetches the template detail; the result decides
 * whether the enable button is active and feeds SceneAdapter, which shows a header row with icon
 * and name followed by one row per template type. Enabling copies the template's actions into
 * sceneDetail, submits it as a new automation, posts a refresh event and finishes the host
 * activity. A SceneImageSettingEvent can swap the icon before that.
 */
package com.elralio.smarthome.ui.automation.template;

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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.automation.AutomationDetailBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateDetailBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateDetailTaskBean;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.support.event.automation.SceneImageSettingEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateSceneFragment extends BaseStackFragment {

    private String templateId;
    private SceneAdapter adapter;
    private TitleView titleView;
    private RecyclerView recyclerView;
    private TextView enableButton;
    /**
     * The scene to be created; its name and icon feed the header row and the request, and its
     * actions are filled only at submit time.
     */
    private AutomationDetailBean sceneDetail = new AutomationDetailBean();
    /**
     * Null until the first successful load; getItemCount then counts only the header row.
     */
    private TemplateDetailBean templateDetail;

    private void loadTemplateDetail() {
        DialogManager.showLoading(fragmentManager, "get_data");
        // The type argument is fixed at 0, matching the sceneType given to sceneDetail; the
        // template bean's own type is not read.
        AutomationApi.getInstance().getTemplateDetail(templateId, 0, new ResultCallback<TemplateDetailBean>() {
            @Override
            public void onFailure(int errorType, String error) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(error);
            }

            @Override
            public void onSuccess(TemplateDetailBean data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                templateDetail = data;
                // Enabling requires at least one action to copy; an empty action list leaves the
                // button disabled.
                if (templateDetail.getActions().size() > 0) {
                    enableButton.setEnabled(true);
                    enableButton.setBackgroundResource(R.drawable.shape_btn_bg_active);
                } else {
                    enableButton.setEnabled(false);
                    enableButton.setBackgroundResource(R.drawable.shape_btn_bg_negative);
                }
                // Full refresh, since the row count follows the new template types list.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void enableScene() {
        // The name comes from the template or from the header's text watcher; an empty one stops
        // here with a prompt toast and no request.
        if (TextUtils.isEmpty(sceneDetail.name)) {
            ToastUtil.showToast("请输入场景名称");
            return;
        }
        // Clear before copying so a retry after a failed request does not add the actions twice.
        // The rows show getTemplateTypes, but the request carries getActions.
        sceneDetail.getActions().clear();
        sceneDetail.getActions().addAll(templateDetail.getActions());
        DialogManager.showLoading(fragmentManager, "get_data");
        AutomationApi.getInstance().addAutomation(sceneDetail, new ResultCallback<Object>() {
            @Override
            public void onFailure(int errorType, String error) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(error);
            }

            @Override
            public void onSuccess(Object data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // Posted before finishing so subscribers can refresh their scene lists;
                // fragmentManager serves as the host activity, so finish() closes the screen.
                EventBus.getDefault().post(new NotifySceneListRefreshEvent());
                ToastUtil.showToast("启用推荐场景成功");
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
                // Fixed sceneType 0 and a null sceneId; name and icon start as the template's, and
                // the icon may change before submit.
                sceneDetail.sceneType = 0;
                sceneDetail.sceneId = null;
                sceneDetail.name = templateBean.name;
                sceneDetail.icon = templateBean.icon;
            }
            adapter.notifyDataSetChanged();
        }
        // Without a template id the screen closes before any request.
        if (!TextUtils.isEmpty(templateId)) {
            loadTemplateDetail();
        } else {
            fragmentManager.finish();
        }
    }

    /**
     * Runs on the main thread, so it can touch the adapter directly; only the header row at
     * position 0 shows the icon, so only it is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SceneImageSettingEvent event) {
        sceneDetail.icon = event.url;
        adapter.notifyItemChanged(0);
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
        adapter = new SceneAdapter();
        recyclerView.setAdapter(adapter);

        enableButton = rootView.findViewById(R.id.btn_enable);
        enableButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View view) {
        if (view == enableButton) {
            enableScene();
        }
    }

    /**
     * Rows go through the swipe library's item manager, though SceneTaskHolder turns swiping off
     * on every row it creates.
     */
    class SceneAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header: 3 template types give 4 rows, positions 1–3 mapping to
            // indices 0–2.
            int count = templateDetail == null ? 0 : templateDetail.getTemplateTypes().size();
            return count + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                SceneHeaderHolder headerHolder = (SceneHeaderHolder) holder;
                headerHolder.loadIcon(sceneDetail.icon);
                headerHolder.setNameText(sceneDetail.name);
            } else {
                SceneTaskHolder taskHolder = (SceneTaskHolder) holder;
                // Tags hold the adapter position; toTemplateIndex turns it into the list index.
                taskHolder.contentView.setTag(position);
                taskHolder.delayView.setTag(position);
                taskHolder.deleteView.setTag(position);
                TemplateDetailTaskBean bean = templateDetail.getTemplateTypes().get(toTemplateIndex(position));
                taskHolder.bindTask(bean);

                // Lets the swipe library's item manager track this row's swipe layout under its
                // position as rows are recycled.
                mItemManger.bindView(holder.itemView, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_detail_header, parent, false);
                return new SceneHeaderHolder(contentView);
            } else {
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_detail, parent, false);
                return new SceneTaskHolder(contentView);
            }
        }
    }

    /**
     * Header row with the scene icon and name; non-static because its watcher writes into the
     * fragment's sceneDetail.
     */
    class SceneHeaderHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private EditText nameEditText;

        public SceneHeaderHolder(View itemView) {
            super(itemView);
            nameEditText = itemView.findViewById(R.id.et_name);
            iconView = itemView.findViewById(R.id.iv_bg);
            nameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps sceneDetail.name in step with the field; setNameText triggers this
                    // too, writing the same name back.
                    sceneDetail.name = nameEditText.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Disabled, so the user cannot type; the watcher above only sees text set by
            // setNameText.
            nameEditText.setEnabled(false);
        }

        private void loadIcon(String url) {
            // An empty or null URL skips loading and leaves the image view as it is.
            if (!TextUtils.isEmpty(url)) {
                GlideUtil.loadIcon(fragmentManager, url, iconView);
            }
        }

        private void setNameText(String name) {
            nameEditText.setText(name);
            // Puts the cursor after the last character.
            nameEditText.setSelection(nameEditText.getText().length());
        }
    }

    /**
     * One row per template type; bindTask reads its name, description, device type and device
     * count.
     */
    public class SceneTaskHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public View contentView;
        public TextView nameView;
        public View statusView;
        public TextView descriptionView;
        public TextView delayView;
        public ImageView iconView;
        public TextView deleteView;

        public SceneTaskHolder(View itemView) {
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

        public void bindTask(TemplateDetailTaskBean bean) {
            nameView.setText(bean.name);
            descriptionView.setText(bean.des);

            // bean.type selects the icon through DeviceIcons; an unknown type gets the generic
            // icon.
            iconView.setImageResource(DeviceIcons.getDeviceIcon(bean.type));
            // A positive total, e.g. 2, is formatted through x_count in the primary color; zero or
            // less shows the missing-device text in the delete color.
            if (bean.total > 0) {
                delayView.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                delayView.setText(String.format(Locale.getDefault(), getString(R.string.x_count), bean.total));
            } else {
                delayView.setTextColor(ContextCompat.getColor(fragmentManager, R.color.color_delete));
                delayView.setText(R.string.missing_device);
            }
        }
    }

    // Position 0 is the header row
    private int toTemplateIndex(int position) {
        // Example: position 1 is the first template type, index 0.
        return position - 1;
    }
}
