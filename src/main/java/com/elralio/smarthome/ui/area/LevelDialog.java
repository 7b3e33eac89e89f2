/*
 * Bottom sheet offering three fixed area levels, read from string resources in order, with the row
 * at selectedLevel highlighted. As in the area picker, setupWindow builds the content and adapter
 * first, and loadLevels then fills and notifies the list. A tapped row's position is its level
 * number; it goes to the optional listener with the level's display name, and the dialog closes.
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

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class LevelDialog extends Dialog {
    private Activity activity;
    private TextView titleView;
    private View cancelButton;
    private RecyclerView listView;
    private LevelAdapter adapter;

    /**
     * Always three entries; index i holds the display name for level i.
     */
    private List<String> levels = new ArrayList<>();
    /**
     * A value outside 0..2 highlights no row.
     */
    private int selectedLevel;

    public interface LevelSelectListener{
        void onSelected(int level,String levelName);
    }

    private LevelSelectListener listener;
    public LevelDialog(Activity activity,int selectedLevel){
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.selectedLevel = selectedLevel;
        // Creates the adapter that loadLevels notifies, so it must come first.
        setupWindow(true);
        loadLevels();
    }

    private View createContentView() {
        View view = View.inflate(activity, R.layout.dialog_area_level_select,null);
        titleView = view.findViewById(R.id.tv_title);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = view.findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LevelAdapter();
        listView.setAdapter(adapter);
        return view;
    }
    private void loadLevels(){
        // The order fixes the level numbers: each name's index is the level reported to the
        // listener.
        levels.add(activity.getString(R.string.area_level_0));
        levels.add(activity.getString(R.string.area_level_1));
        levels.add(activity.getString(R.string.area_level_2));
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
        if(window == null){
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Returns this so the listener can be set in a chain right after construction.
     */
    public LevelDialog setListener(LevelSelectListener listener){
        this.listener = listener;
        return this;
    }
    public class LevelItemHolder extends RecyclerView.ViewHolder{
        private View contentView;
        private TextView nameView;
        public LevelItemHolder(View itemView){
            super(itemView);
            contentView =itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the bound position, which equals the level; the dialog closes
                    // whether or not a listener is set.
                    int level = (int)v.getTag();
                    if(listener !=null){
                        listener.onSelected(level,levels.get(level));
                    }
                    dismiss();
                }
            });
        }
    }
    public class LevelAdapter extends RecyclerView.Adapter<LevelItemHolder>{
        @Override
        public int getItemCount() {
            return levels.size();
        }
        @Override
        public void onBindViewHolder(LevelItemHolder viewHolder, int position) {
            viewHolder.contentView.setTag(position);
            viewHolder.nameView.setText(levels.get(position));
            // Each branch sets a color, so a recycled holder never keeps the highlight from a
            // previous row.
            if(selectedLevel == position){
                viewHolder.nameView.setTextColor(ContextCompat.getColor(viewHolder.nameView.getContext(),
                        R.color.colorPrimary));
            }else{
                viewHolder.nameView.setTextColor(ContextCompat.getColor(viewHolder.nameView.getContext(),
                        R.color.text_title));
            }
        }
        @Override
        public LevelItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xwmusic_style, viewGroup, false);
            LevelItemHolder holder = new LevelItemHolder(view);
            return  holder;
        }
    }

}
