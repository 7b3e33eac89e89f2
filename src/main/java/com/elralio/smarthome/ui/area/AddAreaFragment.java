/*
 * Builds a form for creating an area under zero, one or two parent levels. The form is a
 * RecyclerView with level + 2 rows: a level picker, one parent picker per level above 0, and a
 * name input as the last row. loadAreas fills areas with the top-level areas and their child
 * lists. The pickers and the level dialog change level, selectedAreaIndex and selectedChildIndex,
 * then refresh the affected rows, and the name row copies its text into areaName as the user
 * types. saveArea checks these fields, sends the name, level + 1 and the code of the deepest
 * chosen parent, and pops the screen after the request succeeds.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.AreaApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.api.bean.area.AreaListBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class AddAreaFragment extends BaseStackFragment {
    private TitleView titleView;
    private RecyclerView recyclerView;
    private AreaLevelAdapter adapter;

    /**
     * Top-level areas from the last successful load, each with an optional child list that the
     * second parent picker reads.
     */
    private List<AreaBean> areas = new ArrayList<>();
    private String areaName;
    /**
     * Level of the area being created, 0 to 2 as bound in row 0; it also sets how many parent rows
     * the form shows.
     */
    private int level = 0;
    /**
     * selectedAreaIndex indexes areas and selectedChildIndex indexes the child list of that entry;
     * -1 in either means nothing is chosen.
     */
    private int selectedAreaIndex = -1;
    private int selectedChildIndex = -1;

    private void loadAreas() {
        // The same "get_data" tag is passed to dismissDialog in both callbacks, so the one loading
        // dialog closes whether the request succeeds or fails.
        DialogManager.showLoading(fragmentManager, "get_data");
        AreaApi.getInstance().syncAreas(new ResultCallback<AreaListBean>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(AreaListBean result) {
                // A null result or null list keeps the old list and selections, but the adapter is
                // still refreshed and the dialog dismissed below.
                if (result != null && result.areas != null) {
                    areas.clear();
                    areas.addAll(result.areas);
                    if (areas.size() > 0) {
                        // A selection made before a reload is kept, and only an unset one defaults
                        // to the first area. The child selection is recomputed each time: the
                        // first child of the chosen area, or -1 when it has none.
                        if (selectedAreaIndex == -1) {
                            selectedAreaIndex = 0;
                        }
                    } else {
                        selectedAreaIndex = -1;
                    }
                    if (selectedAreaIndex != -1 && areas.get(selectedAreaIndex).child != null && areas.get(selectedAreaIndex).child.size() > 0) {
                        selectedChildIndex = 0;
                    } else {
                        selectedChildIndex = -1;
                    }
                }
                adapter.notifyDataSetChanged();
                DialogManager.dismissDialog(fragmentManager, "get_data");
            }
        });
    }

    private void saveArea() {
        // A name is needed at every level. Level 1 also needs a top-level area, and level 2 needs
        // both an area and one of its children, because that child becomes the parent.
        if (TextUtils.isEmpty(areaName)) {
            ToastUtil.showToast("请输入分区名称");
            return;
        }
        if (level == 1 && selectedAreaIndex == -1) {
            ToastUtil.showToast("请完善各层级分区信息");
            return;
        }
        if (level == 2 && (selectedAreaIndex == -1 || selectedChildIndex == -1)) {
            ToastUtil.showToast("请完善各层级分区信息");
            return;
        }
        DialogManager.showLoading(fragmentManager, "get_data");
        // parentCode is the code of the node the new area hangs under: null for level 0, the
        // chosen area's code for level 1, the chosen child's code for level 2. The API gets level
        // + 1, so level 0 sends 1 and level 2 sends 3.
        String parentCode = null;
        if (level == 1) {
            parentCode = areas.get(selectedAreaIndex).code;
        } else if (level == 2) {
            parentCode = areas.get(selectedAreaIndex).child.get(selectedChildIndex).code;
        }
        AreaApi.getInstance().addArea(areaName, level + 1, parentCode, new ResultCallback<AreaBean>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(AreaBean result) {
                // A sync with no callback refreshes the area data in the background, and the
                // screen pops without waiting for it.
                AreaApi.getInstance().syncAreas(null);
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
    }

    private void showLevelDialog() {
        // The dialog opens on the current level. The listener's level parameter shadows the field,
        // hence the qualified AddAreaFragment.this.level.
        new LevelDialog(fragmentManager, level).setListener(new LevelDialog.LevelSelectListener() {
            @Override
            public void onSelected(int level, String levelString) {
                if (AddAreaFragment.this.level != level) {
                    // A new level changes getItemCount (level + 2), so the whole list is refreshed
                    // rather than single rows. The defaults match loadAreas, so newly shown parent
                    // rows start with the first area and its first child.
                    AddAreaFragment.this.level = level;
                    if (areas.size() > 0) {
                        if (selectedAreaIndex == -1) {
                            selectedAreaIndex = 0;
                        }
                    } else {
                        selectedAreaIndex = -1;
                    }
                    if (selectedAreaIndex != -1 && areas.get(selectedAreaIndex).child != null && areas.get(selectedAreaIndex).child.size() > 0) {
                        selectedChildIndex = 0;
                    } else {
                        selectedChildIndex = -1;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }).show();
    }

    /**
     * The parameter is the parent depth being picked, not the field: 0 lists top-level areas and 1
     * lists children of the chosen area. When there is no chosen area or the list is empty, no
     * dialog opens.
     */
    private void showAreaDialog(final int level) {
        List<AreaBean> areaBeans = null;
        int selected = -1;
        if (level == 0) {
            areaBeans = areas;
            selected = selectedAreaIndex;
        } else {
            if (selectedAreaIndex != -1) {
                areaBeans = areas.get(selectedAreaIndex).child;
            }
            selected = selectedChildIndex;
        }
        if (areaBeans == null || areaBeans.size() == 0) {
            return;
        }
        new AreaDialog(fragmentManager, areaBeans, selected).setListener(new AreaDialog.AreaSelectListener() {
            @Override
            public void onAreaSelected(int position, AreaBean areaBean) {
                // Choosing the entry that is already selected returns before any refresh. A new
                // top-level area resets the child choice to its first child or -1 and refreshes
                // row 1 (level + 1 with level 0).
                if (level == 0) {
                    if (selectedAreaIndex == position) {
                        return;
                    }
                    selectedAreaIndex = position;
                    if (areaBean.child != null && areaBean.child.size() > 0) {
                        selectedChildIndex = 0;
                    } else {
                        selectedChildIndex = -1;
                    }
                    adapter.notifyItemChanged(level + 1);
                } else {
                    if (selectedChildIndex == position) {
                        return;
                    }
                    selectedChildIndex = position;
                }
                // Below level 2, row 2 is the name input and is left alone.
                if (AddAreaFragment.this.level == 2) {
                    adapter.notifyItemChanged(2);
                }
            }
        }).show();
    }

    //将title_view作为状态栏填充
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
        loadAreas();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_area))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                })
                .setRightButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The validation in saveArea decides whether a request is sent. The screen
                        // closes only from its success callback.
                        saveArea();
                        lazyInitView();
                    }
                });
        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AreaLevelAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Holds the name row. Every edit is copied into areaName, which saveArea reads, so the text
     * never has to be read back from the view.
     */
    class AreaNameViewHolder extends RecyclerView.ViewHolder {
        public EditText nameInput;

        AreaNameViewHolder(View itemView) {
            super(itemView);
            nameInput = itemView.findViewById(R.id.et_name);
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    areaName = editable.toString();
                }
            });
        }
    }

    class LevelViewHolder extends RecyclerView.ViewHolder {
        public View itemContent;
        public TextView titleText;
        public TextView nameText;

        LevelViewHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            titleText = itemView.findViewById(R.id.tv_title);
            nameText = itemView.findViewById(R.id.tv_name);
            // The tag holds the row position set in onBindViewHolder: 0 opens the level dialog, 1
            // the top-level picker and 2 the child picker. The last row is always the name input
            // with its own holder, so it never reaches this listener.
            itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    if (position == 0) {
                        showLevelDialog();
                    } else if (position == 1) {
                        showAreaDialog(0);
                    }
                    if (position == 2) {
                        showAreaDialog(1);
                    }
                }
            });
        }
    }

    class AreaLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // Rows before the last take their position as type, and the last row is type 3, the
            // name input. Example: at level 1 there are three rows typed 0, 1, 3, and at level 0
            // only 0 and 3.
            if (position == getItemCount() -1) {
                return 3;
            } else {
                return position;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 0 to 2 share the selection layout and differ only in how they are bound.
            if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_area_input_name, parent, false);
                return new AreaNameViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_area_level_select, parent, false);
                return new LevelViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    LevelViewHolder levelViewHolder = (LevelViewHolder) holder;
                    // The position is stored on the clickable view so that the shared click
                    // listener knows which picker to open.
                    levelViewHolder.itemContent.setTag(Integer.valueOf(position));
                    levelViewHolder.titleText.setText(R.string.area_level);
                    if (level == 0) {
                        levelViewHolder.nameText.setText(R.string.area_level_0);
                    } else if (level == 1) {
                        levelViewHolder.nameText.setText(R.string.area_level_1);
                    } else {
                        levelViewHolder.nameText.setText(R.string.area_level_2);
                    }
                    break;
                case 1:
                    levelViewHolder = (LevelViewHolder) holder;
                    levelViewHolder.itemContent.setTag(Integer.valueOf(position));
                    levelViewHolder.titleText.setText(R.string.select_area_level_0);
                    // With no top-level areas the row is disabled and greyed with a fixed
                    // placeholder, so it cannot open an empty picker.
                    if (selectedAreaIndex == -1) {
                        levelViewHolder.itemContent.setEnabled(false);
                        levelViewHolder.nameText.setTextColor(ContextCompat.getColor(levelViewHolder.nameText.getContext(), R.color.text_normal_light));
                        levelViewHolder.nameText.setText("暂无一级分区");
                    } else {
                        levelViewHolder.itemContent.setEnabled(true);
                        levelViewHolder.nameText.setTextColor(ContextCompat.getColor(levelViewHolder.nameText.getContext(), R.color.text_title));
                        levelViewHolder.nameText.setText(areas.get(selectedAreaIndex).name);
                    }
                    break;
                case 2:
                    levelViewHolder = (LevelViewHolder) holder;
                    levelViewHolder.itemContent.setTag(Integer.valueOf(position));
                    levelViewHolder.titleText.setText(R.string.select_area_level_1);
                    // The row is enabled only when both an area and one of its children are
                    // chosen. Its name is read through both indices.
                    if (selectedAreaIndex == -1 || selectedChildIndex == -1) {
                        levelViewHolder.itemContent.setEnabled(false);
                        levelViewHolder.nameText.setTextColor(ContextCompat.getColor(levelViewHolder.nameText.getContext(), R.color.text_normal_light));
                        levelViewHolder.nameText.setText("暂无二级分区");
                    } else {
                        levelViewHolder.itemContent.setEnabled(true);
                        levelViewHolder.nameText.setTextColor(ContextCompat.getColor(levelViewHolder.nameText.getContext(), R.color.text_title));
                        levelViewHolder.nameText.setText(areas.get(selectedAreaIndex).child.get(selectedChildIndex).name);
                    }
                    break;
                // The name row is never rebound, so its EditText keeps whatever the user typed.
                case 3:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The level row, one parent row per level above 0, and the name row.
            return level + 2;
        }
    }
}
