/*
 * Bottom sheet that lists the given areas in one flat list, highlights the row at selectedIndex,
 * and reports a tapped row to an optional listener before closing. The constructor builds the
 * content view and adapter through setupWindow before loadAreas copies the areas into the dialog's
 * own list, so the adapter exists when it is notified. Each row's position is stored in its tag
 * when bound and read back on tap to look up the area.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class AreaDialog extends Dialog {
    private Activity activity;
    private TextView titleView;
    private View cancelButton;
    private RecyclerView listView;
    private AreaDialogAdapter adapter;

    /**
     * The dialog's own list; items the caller adds to or removes from its list later do not show
     * here.
     */
    private List<AreaBean> areas = new ArrayList<>();
    /**
     * Position to highlight; a value outside 0..size-1 highlights no row.
     */
    private int selectedIndex;

    public interface AreaSelectListener{
        void onAreaSelected(int index,AreaBean area);
    }

    private AreaSelectListener listener;
    public AreaDialog(Activity activity, List<AreaBean> areas, int selectedIndex){
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.selectedIndex = selectedIndex;
        // Must run before loadAreas, which notifies the adapter created inside createContentView.
        setupWindow(true);
        loadAreas(areas);
    }

    private View createContentView() {
        View view = View.inflate(activity, R.layout.dialog_area_level_select,null);
        titleView = view.findViewById(R.id.tv_title);
        titleView.setText(R.string.select_area);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = view.findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AreaDialogAdapter();
        listView.setAdapter(adapter);
        return view;
    }
    private void loadAreas(List<AreaBean> areas){
        // The list passed in must not be null, since ArrayList.addAll throws on null.
        this.areas.addAll(areas);
        adapter.notifyDataSetChanged();
    }

    private void setupWindow(boolean isCancelable) {
        // The sheet takes the full screen width and the full parent height; the gravity set below
        // places it at the bottom.
        setContentView(createContentView(),
                new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity),
                        ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(isCancelable);
        Window window = getWindow();
        // Without a window the gravity stays at the style's default; the content and cancelability
        // are already set by then.
        if(window == null){
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Returns this so the listener can be set in a chain right after construction.
     */
    public AreaDialog setListener(AreaSelectListener listener){
        this.listener = listener;
        return this;
    }
    public class AreaItemHolder extends RecyclerView.ViewHolder{
        private View contentView;
        private TextView nameView;
        public AreaItemHolder(View itemView){
            super(itemView);
            contentView =itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is the position bound into the tag; the listener gets it with the
                    // matching bean, and the dialog closes whether or not a listener is set.
                    int index = (int)v.getTag();
                    if(listener !=null){
                        listener.onAreaSelected(index,areas.get(index));
                    }
                    dismiss();
                }
            });
        }
    }
    public class AreaDialogAdapter extends RecyclerView.Adapter<AreaItemHolder>{
        @Override
        public int getItemCount() {
            return areas.size();
        }
        @Override
        public void onBindViewHolder(AreaItemHolder viewHolder, int position) {
            viewHolder.contentView.setTag(position);
            viewHolder.nameView.setText(areas.get(position).name);
            // Each branch sets a color, so a recycled holder never keeps the highlight from a
            // previous row.
            if(selectedIndex == position){
                viewHolder.nameView.setTextColor(ContextCompat.getColor(viewHolder.nameView.getContext(),
                        R.color.colorPrimary));
            }else{
                viewHolder.nameView.setTextColor(ContextCompat.getColor(viewHolder.nameView.getContext(),
                        R.color.text_title));
            }
        }
        @Override
        public AreaItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xwmusic_style, viewGroup, false);
            AreaItemHolder holder = new AreaItemHolder(view);
            return  holder;
        }
    }

}
