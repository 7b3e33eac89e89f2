/*
 * Bottom-anchored action-sheet dialog listing three fixed level labels from string resources. The
 * row at the constructor's index is highlighted, and a tapped row is reported to an optional
 * listener before the dialog closes. The constructor builds the view and adapter through
 * initDialog and initContentView before initData fills dataList. Each row keeps its adapter
 * position in its view tag, and the click handler reads that tag to look up the label.
 */
package com.elralio.smarthome.ui.area;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaLevelSelectDialog extends Dialog {
    private OnSelectListener listener;
    private TextView tv_title; // 标题
    private RecyclerView rv_list;
    private ListAdapter adapter;
    private View btn_cancel;

    private Activity activity;
    /**
     * Position drawn in colorPrimary; any value outside 0..2, such as -1, leaves all three rows in
     * text_title color.
     */
    private int selectedIndex;
    private List<String> dataList = new ArrayList<>();

    public AreaLevelSelectDialog(Activity activity, int selectedIndex) {
        super(activity, R.style.ActionSheetDialogStyle);

        this.activity = activity;
        this.selectedIndex = selectedIndex;
        // Must run before initData, because initContentView creates the adapter that initData
        // notifies; swapping them would dereference a null adapter.
        initDialog(true);
        initData();
    }

    /**
     * Returns this so it can be chained after the constructor; with no listener set, a tapped row
     * still closes the dialog but reports nothing.
     */
    public AreaLevelSelectDialog setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    private void initDialog(boolean isCancelable) {
        // Content is sized to the full screen width from DensityUtil and to the parent's height.
        setContentView(initContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(isCancelable);
        Window window = this.getWindow();
        // Without a window the gravity step is skipped, but the content view and cancelable flag
        // are already applied.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    private View initContentView() {
        View view = View.inflate(activity, R.layout.dialog_area_level_select, null);
        // tv_title is looked up but given no text here, unlike the area dialog.
        tv_title = view.findViewById(R.id.tv_title);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListAdapter();
        rv_list.setAdapter(adapter);
        return view;
    }

    private void initData() {
        // Insertion order fixes the indices: area_level_0 is index 0 and area_level_2 is index 2,
        // the same numbering used by selectedIndex and passed to the listener.
        dataList.add(activity.getString(R.string.area_level_0));
        dataList.add(activity.getString(R.string.area_level_1));
        dataList.add(activity.getString(R.string.area_level_2));
        adapter.notifyDataSetChanged();
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;

        public DataViewHolder(View view) {
            super(view);
            item_content = view.findViewById(R.id.item_content);
            tv_name = view.findViewById(R.id.tv_name);
            item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the Integer stored at the last bind, so a holder rebound to row 2
                    // reports 2 rather than the row it was created for.
                    int index = (int) view.getTag();
                    // The listener runs before dismiss, so it sees the dialog still showing.
                    if (listener != null) listener.onItemSelect(index, dataList.get(index));
                    dismiss();
                }
            });
        }
    }

    public class ListAdapter extends RecyclerView.Adapter<DataViewHolder> {

        @NonNull
        @Override
        public DataViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xwmusic_style, viewGroup, false);
            return new DataViewHolder(item);
        }

        @Override
        public void onBindViewHolder(DataViewHolder holder, int i) {
            // The tag is rewritten on every bind because holders are recycled across positions.
            holder.item_content.setTag(i);
            holder.tv_name.setText(dataList.get(i));
            // With selectedIndex 1, row 1 gets colorPrimary and rows 0 and 2 are reset to
            // text_title; the reset is needed because a recycled holder may still carry the
            // highlight.
            if (selectedIndex == i){
                holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.colorPrimary));
            }else{
                holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.text_title));
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    public interface OnSelectListener {
        void onItemSelect(int index, String value);
    }
}
