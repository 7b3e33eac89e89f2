/*
 * Shows a recommended scene template and lets the user enable it as a new scene. The TemplateBean
 * from the arguments seeds a fresh AutomationDetailBean with its name and icon, and its id is used
 * to fetch the template detail. The list shows a header row for that name and icon, then one row
 * per template type. The enable button copies the template's actions into the new scene, posts it,
 * broadcasts a scene list refresh and closes the screen. The adapter reads both detailBean and
 * templateDetailBean; templateDetailBean stays null until the detail request succeeds.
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
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.automation.AutomationDetailBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateDetailBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateDetailTaskBean;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.support.event.automation.SceneImageSettingEvent;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneTemplateFragment extends BaseStackFragment {

    /**
     * Both loading dialogs share this tag, so each dismiss closes the dialog its request opened.
     */
    private final static String GET_DATA = "get_data";

    private TitleView titleView;
    private RecyclerView rv_list;
    private TextView btn_enable;
    private SceneDetailAdapter adapter;

    /**
     * The scene to be created. The header row reads its icon and name, and saveDataNet posts it.
     */
    private AutomationDetailBean detailBean = new AutomationDetailBean();
    /**
     * Set only in the success callback of getTemplateDataNet. Before that, the adapter shows the
     * header alone.
     */
    private TemplateDetailBean templateDetailBean;
    /**
     * Taken from the template passed in. If it is empty or missing, initData closes the screen
     * instead of loading.
     */
    private String templateSceneId;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.intelligent_scheduling))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    // Back is handed to the host, which must be a BaseStackActivity for this cast
                    // to succeed.
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SceneDetailAdapter();
        rv_list.setAdapter(adapter);
        btn_enable = rootView.findViewById(R.id.btn_enable);
        // The fragment itself is the listener, so taps arrive in onClickView.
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
            TemplateBean automationBean = (TemplateBean) bundle.getSerializable("templateBean");
            if (automationBean != null) {
                templateSceneId = automationBean.id;
                // The template's id goes into templateSceneId rather than into detailBean. The new
                // scene starts with sceneType 0 and no sceneId.
                detailBean.sceneType = 0;
                detailBean.sceneId = null;
                detailBean.name = automationBean.name;
                detailBean.icon = automationBean.icon;
            }
            // Redraws the list so the header picks up the copied name and icon.
            adapter.notifyDataSetChanged();
        }
        // Missing arguments leave templateSceneId null, which also lands in the finish branch.
        if (!TextUtils.isEmpty(templateSceneId)) {
            getTemplateDataNet();
        } else {
            fragmentManager.finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template_scene;
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_enable) {
            saveDataNet();
        }
    }

    private void getTemplateDataNet() {
        // The dialog is dismissed in both callbacks.
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        AutomationApiUnit.getInstance().getTemplateDetail(templateSceneId, 0,
                new CommonApiListener<TemplateDetailBean>() {
            @Override
            public void onSuccess(TemplateDetailBean rsp) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                templateDetailBean = rsp;
                // The button is enabled only when the template has at least one action. With zero
                // actions it is disabled and given the negative background.
                if (templateDetailBean.getActions().size() > 0) {
                    btn_enable.setEnabled(true);
                    btn_enable.setBackgroundResource(R.drawable.shape_btn_bg_active);
                } else {
                    btn_enable.setEnabled(false);
                    btn_enable.setBackgroundResource(R.drawable.shape_btn_bg_negative);
                }
                // The item count now becomes 1 + the number of template types.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String des) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(des);
            }
        });
    }

    private void saveDataNet() {
        // et_name is disabled, so this name can only come from the template. An empty template
        // name blocks saving with a toast.
        if (TextUtils.isEmpty(detailBean.name)) {
            ToastUtil.showToast("请输入场景名称");
            return;
        }
        // The actions are cleared before copying, so a second tap (for example after a failed
        // post) does not add the template's actions twice.
        detailBean.getActions().clear();
        detailBean.getActions().addAll(templateDetailBean.getActions());

        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        AutomationApiUnit.getInstance().postAutomationAdd(detailBean, new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object rsp) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // Other screens listening for this event reload their scene lists before this one
                // closes.
                EventBus.getDefault().post(new NotifySceneListRefreshEvent());
                ToastUtil.showToast("启用推荐场景成功");
                fragmentManager.finish();
            }

            @Override
            public void onFail(int code, String des) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(des);
            }
        });
    }

    /**
     * Runs on the main thread. It swaps in the new icon URL and redraws only position 0, the
     * header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SceneImageSettingEvent event) {
        detailBean.icon = event.url;
        adapter.notifyItemChanged(0);
    }

    /**
     * The header occupies view position 0, so data index 0 shows at position 1 and index 2 at
     * position 3.
     */
    private int transActionPositionFromListToView(int positionInDataList) {
        return positionInDataList + 1;
    }

    /**
     * Inverse of the mapping above: view position 3 reads data index 2. Position 0 would give -1,
     * so it is only used for non-header rows.
     */
    private int transActionPositionFromViewToList(int positionInRecyclerView) {
        return positionInRecyclerView - 1;
    }

    /**
     * Position 0 is always the header (view type 0). Every later position is a template type row
     * (view type 1).
     */
    class SceneDetailAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_detail_header, parent, false);
                SceneHeaderViewHolder sceneHeaderViewHolder = new SceneHeaderViewHolder(v);
                return sceneHeaderViewHolder;
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_detail, parent, false);
                ItemViewHolder itemViewHolder = new ItemViewHolder(v);
                return itemViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                SceneHeaderViewHolder sceneHeaderViewHolder = (SceneHeaderViewHolder) holder;
                sceneHeaderViewHolder.setIcon(detailBean.icon);
                sceneHeaderViewHolder.setName(detailBean.name);
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.item_content.setTag(position);
                itemViewHolder.tv_delay.setTag(position);
                itemViewHolder.btn_delete.setTag(position);

                // Rows come from getTemplateTypes(), while saveDataNet posts getActions(). The
                // list therefore shows types, not the actions that get saved.
                itemViewHolder.setData(templateDetailBean.getTemplateTypes().get(transActionPositionFromViewToList(position)));
                // Lets the swipe library track the open or closed state of this row by position.
                mItemManger.bindView(holder.itemView, position);
            }
        }

        @Override
        public int getItemCount() {
            // A null templateDetailBean counts as zero rows, so the list shows only the header
            // until the detail arrives.
            int count = templateDetailBean == null ? 0 : templateDetailBean.getTemplateTypes().size();
            return count + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            // The id of the SwipeLayout inside each row layout.
            return R.id.swipe;
        }
    }

    /**
     * One template type row. Swiping is turned off in the constructor, so the delete button stays
     * hidden behind the row.
     */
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
            swipeLayout = itemView.findViewById(R.id.swipe);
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

        public void setData(TemplateDetailTaskBean actionBean) {
            tv_name.setText(actionBean.name);
            tv_description.setText(actionBean.des);

            iv_icon.setImageResource(AutomationTemplateUtil.getIconByType(actionBean.type));
            // A positive total shows the count through the x_count format in the primary color;
            // for example, a total of 3 is formatted with 3. A total of 0 or less shows
            // missing_device in the delete color.
            if (actionBean.total > 0) {
                // fragmentManager serves as the Context here, as it does for the Glide load in the
                // header.
                tv_delay.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                tv_delay.setText(String.format(Locale.getDefault(),
                        getString(R.string.x_count),
                        actionBean.total));
            } else {
                tv_delay.setTextColor(ContextCompat.getColor(fragmentManager, R.color.color_delete));
                tv_delay.setText(R.string.missing_device);
            }
        }
    }

    /**
     * The header row, with the scene image and a name field that cannot be edited.
     */
    class SceneHeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_bg;
        private EditText et_name;

        public SceneHeaderViewHolder(View itemView) {
            super(itemView);
            et_name = itemView.findViewById(R.id.et_name);
            iv_bg = itemView.findViewById(R.id.iv_bg);

            // Each change copies the text into detailBean.name. Because the field is disabled,
            // only the setText call in setName triggers it.
            et_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    detailBean.name = et_name.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            et_name.setEnabled(false);
        }

        private void setIcon(String url) {
            // With an empty URL no load happens, so the view keeps whatever image it already
            // shows.
            if (!TextUtils.isEmpty(url)) {
                GlideUtil.loadIcon(fragmentManager, url, iv_bg);
            }
        }

        private void setName(String name) {
            et_name.setText(name);
            // Puts the cursor after the last character of the name just set.
            et_name.setSelection(et_name.getText().length());
        }
    }
}
