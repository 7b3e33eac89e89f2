/*
 * Screen for creating an area at level 0, 1 or 2, where levels above 0 need a parent picked from
 * the area tree. getDataNet loads the tree into dataList. The RecyclerView shows a level row, one
 * parent-picker row per level above 0, and then a name input. The picker dialogs and the name
 * watcher write the shared fields mAreaLevel, level_0_index, level_1_index and mAreaName. The
 * adapter reads these fields when binding, and saveDataNet reads them when validating and sending
 * the new area. After a successful add, the area cache is refreshed and the screen is popped.
 */
package com.elralio.smarthome.ui.area;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AreaApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.api.bean.area.AreaListBean;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaAddFragment extends BaseStackFragment {
    /**
     * Loading and saving both show and dismiss their dialog under this same tag.
     */
    private static final String GET_DATA = "get_data";
    private TitleView titleView;
    private RecyclerView rv_list;
    private AreaAddAdapter adapter;

    /**
     * Holds the top-level areas, and each AreaBean's child list holds its second-level areas.
     * level_0_index and level_1_index index into these two lists, with -1 meaning no selection.
     */
    private List<AreaBean> dataList = new ArrayList<>();
    /**
     * Written by the name row's TextWatcher on every edit and read only when saving.
     */
    private String mAreaName;
    //分区等级 0,1,2
    private int mAreaLevel = 0;
    //一，二级分区选择索引
    private int level_0_index = -1, level_1_index = -1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_scene;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // Back pops this fragment through the hosting activity, which is reached by casting
        // fragmentManager to BaseStackActivity, as is also done after a save.
        titleView.title(getString(R.string.add_area)).
                left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                }).right(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveDataNet only starts the request, and it may return early after a validation
                // toast.
                saveDataNet();
                lazyInitView();
            }
        });

        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AreaAddAdapter();
        rv_list.setAdapter(adapter);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getDataNet();
    }

    private void getDataNet(){
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        AreaApiUnit.getInstance().refreshAreaCacheNet(new CommonApiListener<AreaListBean>() {
            @Override
            public void onSuccess(AreaListBean bean) {
                // A null response leaves dataList as it was, but the list is still redrawn and the
                // dialog dismissed.
                if (bean != null && bean.areas != null) {
                    dataList.clear();
                    dataList.addAll(bean.areas);
                    //默认选择第一个
                    if (dataList.size() > 0){
                        // An existing top-level choice is kept across reloads; only -1 is replaced
                        // by the first entry.
                        if (level_0_index == -1){
                            level_0_index = 0;
                        }
                    } else{
                        level_0_index = -1;
                    }
                    //默认选择第一个
                    if (level_0_index != -1 && dataList.get(level_0_index).child != null && dataList.get(level_0_index).child.size() > 0) {
                        // The second-level choice restarts at the first child of the chosen
                        // top-level area on every load, or is -1 when that area has no children.
                        level_1_index = 0;
                    } else {
                        level_1_index = -1;
                    }
                }
                adapter.notifyDataSetChanged();
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
            }

            @Override
            public void onFail(int code, String message) {
                // On failure, the current list and selections stay as they were, and the server
                // message is shown.
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(message);
            }
        });
    }

    private void saveDataNet() {
        // Level 0 needs only a name. Level 1 also needs a top-level pick, and level 2 needs both a
        // top-level and a second-level pick.
        if (TextUtils.isEmpty(mAreaName)){
            ToastUtil.showToast("请输入分区名称");
            return;
        }
        if (mAreaLevel == 1 && level_0_index == -1){
            ToastUtil.showToast("请完善各层级分区信息");
            return;
        }
        if (mAreaLevel == 2 && (level_0_index == -1 || level_1_index == -1)){
            ToastUtil.showToast("请完善各层级分区信息");
            return;
        }

        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        // The parent code is null for a top-level area, the chosen top-level area's code for level
        // 1, and the chosen child's code for level 2.
        String fartherCode = null;
        if (mAreaLevel == 1){
            fartherCode = dataList.get(level_0_index).code;
        } else if (mAreaLevel == 2){
            fartherCode = dataList.get(level_0_index).child.get(level_1_index).code;
        }
        // The level sent is one higher than mAreaLevel, so the picks 0, 1 and 2 are sent as 1, 2
        // and 3.
        AreaApiUnit.getInstance().addArea(mAreaName, mAreaLevel + 1, fartherCode, new CommonApiListener<AreaBean>() {
            @Override
            public void onSuccess(AreaBean bean) {
                // The cache refresh runs with no listener and is not awaited before the screen is
                // popped.
                AreaApiUnit.getInstance().refreshAreaCacheNet(null);
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }

            @Override
            public void onFail(int code, String message) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(message);
            }
        });
    }

    private void showAreaLevelSelectDialog() {
        // The dialog opens with the current level as its preselection.
        new AreaLevelSelectDialog(fragmentManager, mAreaLevel).setOnSelectListener(new AreaLevelSelectDialog.OnSelectListener() {
            @Override
            public void onItemSelect(int index, String current) {
                // Picking the level that is already set changes nothing.
                if (mAreaLevel != index){
                    mAreaLevel = index;
                    //默认选择第一个
                    if (dataList.size() > 0){
                        if (level_0_index == -1){
                            level_0_index = 0;
                        }
                    } else{
                        level_0_index = -1;
                    }
                    //默认选择第一个
                    if (level_0_index != -1 && dataList.get(level_0_index).child != null && dataList.get(level_0_index).child.size() > 0) {
                        level_1_index = 0;
                    } else {
                        level_1_index = -1;
                    }
                    // A full refresh is needed because the row count, mAreaLevel + 2, changes with
                    // the level. For example, it goes from 2 rows at level 0 to 4 rows at level 2.
                    adapter.notifyDataSetChanged();
                }
            }
        }).show();
    }

    private void showAreaSelectDialog(final int level) {
        // Level 0 lists the top-level areas. Level 1 lists the children of the chosen top-level
        // area, and the list stays null when none is chosen.
        List<AreaBean> areaList = null;
        int def = 0;
        if (level == 0) {
            areaList = dataList;
            def = level_0_index;
        } else {
            if (level_0_index != -1) {
                areaList = dataList.get(level_0_index).child;
            }
            def = level_1_index;
        }
        // When there is nothing to choose from, the dialog is not shown at all.
        if (areaList == null || areaList.size() == 0) {
            return;
        }
        // def is the current index at that level and is passed as the dialog's preselection.
        new AreaSelectDialog(fragmentManager, areaList, def).setOnSelectListener(new AreaSelectDialog.OnSelectListener() {
            @Override
            public void onItemSelect(int index, AreaBean area) {
                if (level == 0) {
                    if (level_0_index != index) {
                        level_0_index = index;
                        //默认选择第一个
                        if (area.child != null && area.child.size() > 0){
                            // Changing the top-level area resets the second-level pick to that
                            // area's first child, or to -1 when it has none.
                            level_1_index = 0;
                        } else{
                            level_1_index = -1;
                        }
                        // Rows 1 and 2 show the first- and second-level picks, so both depend on
                        // level_0_index; below level 2, row 2 is the name input and is left alone.
                        adapter.notifyItemChanged(1);
                        if (mAreaLevel == 2) {
                            adapter.notifyItemChanged(2);
                        }
                    }
                } else {
                    // Re-selecting the current entry skips the redraw.
                    if (level_1_index != index) {
                        level_1_index = index;
                        adapter.notifyItemChanged(2);
                    }
                }
            }
        }).show();
    }

    class AreaAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 3 is the name input. Types 0, 1 and 2 share the selector row layout and
            // differ only in how they are bound.
            if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_area_input_name, parent, false);
                return new AreaAddFragment.AreaNameViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_area_level_select, parent, false);
                return new AreaAddFragment.AreaLevelViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Type 3 has no case, so the name row is never rebound and keeps whatever text the
            // user typed.
            int itemViewType = getItemViewType(position);
            switch (itemViewType){
                case 0:
                    //分区等级选择
                    AreaLevelViewHolder holder0 = (AreaLevelViewHolder) holder;
                    // The row's click listener reads this tag to decide which dialog to open.
                    holder0.item_content.setTag(position);
                    holder0.tv_title.setText(R.string.area_level);
                    if (mAreaLevel == 0){
                        holder0.tv_name.setText(R.string.area_level_0);
                    } else if (mAreaLevel == 1){
                        holder0.tv_name.setText(R.string.area_level_1);
                    } else {
                        holder0.tv_name.setText(R.string.area_level_2);
                    }
                    break;
                case 1:
                    //第一级选择
                    AreaLevelViewHolder holder1 = (AreaLevelViewHolder) holder;
                    holder1.item_content.setTag(position);
                    holder1.tv_title.setText(R.string.select_area_level_0);
                    // With no top-level areas, the row is disabled and its text is greyed out.
                    if (level_0_index != -1) {
                        holder1.item_content.setEnabled(true);
                        holder1.tv_name.setTextColor(ContextCompat.getColor(holder1.tv_name.getContext(), R.color.text_title));
                        holder1.tv_name.setText(dataList.get(level_0_index).name);
                    } else {
                        holder1.item_content.setEnabled(false);
                        holder1.tv_name.setTextColor(ContextCompat.getColor(holder1.tv_name.getContext(), R.color.text_normal_light));
                        holder1.tv_name.setText("暂无一级分区");
                    }
                    break;
                case 2:
                    //第二级选择
                    AreaLevelViewHolder holder2 = (AreaLevelViewHolder) holder;
                    holder2.item_content.setTag(position);
                    holder2.tv_title.setText(R.string.select_area_level_1);
                    // Both indices must be set; when there is no top-level pick, or the chosen
                    // area has no children, the row is disabled.
                    if (level_0_index != -1 && level_1_index != -1) {
                        holder2.item_content.setEnabled(true);
                        holder2.tv_name.setTextColor(ContextCompat.getColor(holder2.tv_name.getContext(), R.color.text_title));
                        holder2.tv_name.setText(dataList.get(level_0_index).child.get(level_1_index).name);
                    } else {
                        holder2.item_content.setEnabled(false);
                        holder2.tv_name.setTextColor(ContextCompat.getColor(holder2.tv_name.getContext(), R.color.text_normal_light));
                        holder2.tv_name.setText("暂无二级分区");
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is forced to type 3, so the name row always follows the selector
            // rows.
            if (position == getItemCount() - 1) {
                return 3;
            }
            // For example, at level 1 the count is 3, so positions 0, 1 and 2 give types 0, 1 and
            // 3. At level 2 they give 0, 1, 2 and 3.
            return position;
        }

        @Override
        public int getItemCount() {
            // The level row, one parent row per level above 0, and the name row.
            return mAreaLevel + 2;
        }
    }

    class AreaLevelViewHolder extends RecyclerView.ViewHolder{
        public View item_content;
        public TextView tv_title;
        public TextView tv_name;

        AreaLevelViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_name = itemView.findViewById(R.id.tv_name);

            // Each holder gets one listener, which reads the position from the tag set at bind
            // time.
            item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 opens the level dialog, 1 the top-level picker and 2 the
                    // second-level picker.
                    int position = (int) v.getTag();
                    if (position == 0) {
                        showAreaLevelSelectDialog();
                    } else if (position == 1) {
                        showAreaSelectDialog(0);
                    }if (position == 2) {
                        showAreaSelectDialog(1);
                    }
                }
            });
        }
    }

    class AreaNameViewHolder extends RecyclerView.ViewHolder{
        public EditText et_name;

        AreaNameViewHolder(View itemView) {
            super(itemView);
            et_name = itemView.findViewById(R.id.et_name);

            et_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stored on each edit; saveDataNet reads this field rather than the EditText.
                    mAreaName = s.toString();
                }
            });
        }
    }

    @Override
    public void onClickView(View v) {

    }
}
