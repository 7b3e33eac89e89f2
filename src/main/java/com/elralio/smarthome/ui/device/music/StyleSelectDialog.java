/*
 * Bottom sheet dialog that lists the names from the xwmusic_style string array and reports a
 * tapped entry to an optional listener. The constructor builds the content view, which creates the
 * adapter, and only after that fills the styles list, because loadStyles notifies that adapter.
 * Tapping a row passes its index and text to the listener and then closes the dialog.
 */
package com.elralio.smarthome.ui.device.music;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StyleSelectDialog extends Dialog {
    private Activity activity;
    private View cancelButton;
    private TextView titleView;
    private List<String> styles = new ArrayList<>();
    private RecyclerView recyclerView;
    private StyleAdapter adapter;

    public StyleSelectDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        // Must run before loadStyles: createContentView creates the adapter that loadStyles calls
        // notifyDataSetChanged on, which would be null otherwise.
        initWindow(true);
        loadStyles();
    }

    private View createContentView() {
        View view = View.inflate(activity, R.layout.dialog_xwmusic_style_select, null);
        titleView = view.findViewById(R.id.tv_title);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 为RecyclerView设置adapter
        adapter = new StyleAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void loadStyles() {
        String[] styleArray = activity.getResources().getStringArray(R.array.xwmusic_style);
        // Copies the array's entries into the styles list the adapter reads.
        List<String> list = Arrays.asList(styleArray);
        styles.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void initWindow(boolean cancelableOutSide) {
        View v = createContentView();
        // The content is as wide as the screen, so with the bottom gravity set below the sheet
        // spans the bottom edge fully.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity)
                , ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(v, params);
        setCancelable(cancelableOutSide); // 设置Dialog是否可取消
        Window window = this.getWindow(); // 获取Dialog的窗体
        // Without a window the dialog keeps its default placement.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM); // 设置Dialog从窗体底部弹出
    }

    public class StyleAdapter extends RecyclerView.Adapter<StyleViewHolder> {
        @NonNull
        @Override
        public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xwmusic_style, parent, false);
            StyleViewHolder viewHolder = new StyleViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
            // The row index travels in the tag so the click listener, built once per holder, reads
            // the row currently bound.
            holder.itemContent.setTag(position);
            holder.nameView.setText(styles.get(position));
        }

        @Override
        public int getItemCount() {
            return styles.size();
        }
    }

    public class StyleViewHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;

        public StyleViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    if (listener != null) {
                        // The listener is optional; the dialog dismisses whether or not one is
                        // set.
                        listener.onStyleSelected(index, styles.get(index));
                    }
                    dismiss();
                }
            });
        }
    }

    private OnStyleSelectListener listener;

    /**
     * Returns this so the call can be chained onto the constructor before showing.
     */
    public StyleSelectDialog setOnStyleSelectListener(OnStyleSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnStyleSelectListener {
        void onStyleSelected(int index, String style);
    }
}
