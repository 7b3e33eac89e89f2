/*
 * Bottom-sheet dialog that lists music style names from a string-array resource and reports the
 * one tapped. The constructor builds the view and the list adapter first and then fills dataList,
 * because initData notifies the adapter that initContentView creates. A tap passes the row index
 * and its text to the optional OnSelectListener, then closes the dialog.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XWMusicStyleSelectDialog extends Dialog {

    private Activity activity;
    private View btn_cancel;
    private TextView tv_title;
    private RecyclerView rv_list;
    private ListAdapter adapter;
    private List<String> dataList = new ArrayList<>();
    private OnSelectListener listener;
    /**
     * The Activity is kept for inflating the layout, reading resources and measuring the screen
     * width.
     */
    public XWMusicStyleSelectDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        initDialog(true);
        initData();
    }

    /**
     * Returns this so the call can be chained after construction; without a listener, taps only
     * close the dialog.
     */
    public XWMusicStyleSelectDialog setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    private void initDialog(boolean isCancelable) {
        // The content spans the full screen width, and with the window pinned to the bottom it
        // sits at the foot of the screen.
        setContentView(initContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));

        setCancelable(isCancelable);
        Window window = getWindow();
        // Without a window the gravity step is skipped and the dialog keeps the position its style
        // gives it.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);//设置窗口吸底
    }

    private View initContentView() {
        View view = View.inflate(activity, R.layout.dialog_xwmusic_style_select, null);
        tv_title = view.findViewById(R.id.tv_title);

        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Style names keep their resource order, so a reported position is the index into this
        // array.
        String[] styleArray = activity.getResources().getStringArray(R.array.xwmusic_style);
        dataList.addAll(Arrays.asList(styleArray));
        adapter.notifyDataSetChanged();
    }


    public class ListAdapter extends RecyclerView.Adapter<DataViewHolder> {

        @NonNull
        @Override
        public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xwmusic_style, parent, false);
            DataViewHolder dataViewHolder = new DataViewHolder(view);
            return dataViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
            // The tag carries the row index for the click listener in DataViewHolder, which is
            // attached once per holder and so must read the current position at tap time.
            holder.item_content.setTag(position);
            holder.tv_name.setText(dataList.get(position));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position and text are read before dismiss, so the listener receives the
                    // tapped row.
                    int position = (int) v.getTag();
                    if (listener != null) {
                        listener.onItemSelect(position, dataList.get(position));
                    }
                    dismiss();
                }
            });
        }
    }

    public interface OnSelectListener{
        /**
         * existOption is the style text shown at position.
         */
        void onItemSelect(int position, String existOption);
    }
}
