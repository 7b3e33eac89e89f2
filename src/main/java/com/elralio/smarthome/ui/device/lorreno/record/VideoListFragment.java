/*
 * Lists the regular files in the folder given by the "path" argument as a three-column grid of
 * thumbnails, each with a play icon, under date headers, newest first. initData builds the items
 * list that the adapter, span lookup and tap handlers share by adapter position. The adapter must
 * exist, from initView, before initData runs. A tap either toggles the position in
 * selectedPositions, in selection mode, or opens VideoDetailActivity with the file URI.
 * deleteSelected sends the selected absolute paths to a background task that deletes them, empties
 * the selection and reloads the folder.
 */
package com.elralio.smarthome.ui.device.lorreno.record;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.TimeFormatter;
import com.xinqihome.smarthome.R;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class VideoListFragment extends BaseStackFragment {

    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private String folderPath;
    /**
     * Date headers (fileType 1) and file entries in display order; adapter position is the index
     * into this list.
     */
    private ArrayList<RecordItem> items = new ArrayList<>();
    /**
     * Positions, not file paths, so the set only matches the current items and is emptied after
     * every delete-and-reload.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();
    private boolean selectionMode = false;

    /**
     * Turns each selected position into its absolute path and starts the delete task. An empty
     * selection starts nothing, so no loading dialog is shown. The order of paths does not matter
     * because each is deleted separately.
     */
    public void deleteSelected(){
        int size = selectedPositions.size();
        String[] files = new String[size];
        int index = 0;
        for(int pos: selectedPositions){
            files[index++] = items.get(pos).fileName;
        }
        if (size > 0){
            new VideoDeleteTask(this).execute(files);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        // Turning selection on resets the chosen set; turning it off leaves the set but hides the
        // marks. Either way, every visible cell is rebound.
        this.selectionMode = selectionMode;
        if(selectionMode){
            selectedPositions.clear();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    public void initData(Bundle data) {
        // The folder path is taken from the fragment arguments rather than the data parameter, so
        // initData(null) from the delete task still reloads the same folder.
        Bundle args = getArguments();
        if(args != null){
            folderPath = args.getString("path");
            File folder = new File(folderPath);
            if(folder.exists()){
                // Only an existing folder clears the list; otherwise the old entries stay.
                items.clear();
                File[] files = folder.listFiles(new FileFilter(){
                    @Override
                    public boolean accept(File file) {
                        return file.isFile();
                    }
                });
                // A null result (not a directory, or an I/O error) is handled as an empty folder.
                if(files == null){
                    files = new File[0];
                }
                ArrayList<RecordItem> tmpItems = new ArrayList<>();
                for(File f: files){
                    RecordItem item = new RecordItem();
                    item.filePath = Uri.fromFile(f).toString();
                    item.fileName = f.getAbsolutePath();
                    item.timestamp = f.lastModified();
                    // coverUrl stores the date text and deviceId the time text; they are
                    // concatenated with a space for the detail screen title.
                    item.coverUrl = TimeFormatter.formatDate(item.timestamp);
                    item.deviceId = TimeFormatter.formatTime(item.timestamp);
                    tmpItems.add(item);
                }
                // Descending by last-modified time, so the most recent file comes first; for
                // example, 50, 90, 70 become 90, 70, 50.
                Collections.sort(tmpItems, new Comparator<RecordItem>() {
                    @Override
                    public int compare(RecordItem lhs, RecordItem rhs) {
                        return Long.compare(rhs.timestamp, lhs.timestamp);
                    }
                });
                // Insert a date header item before each group of videos sharing the same date
                String cur = null;
                // After sorting, files with equal dates are adjacent, so a header is added only
                // when the date differs from the previous file's date. Dates D1, D2, D2 give:
                // header D1, file, header D2, file, file. TextUtils.equals handles cur being null
                // on the first pass.
                for(RecordItem item: tmpItems){
                    if(!TextUtils.equals(cur, item.coverUrl)){
                        RecordItem dateItem = new RecordItem();
                        dateItem.fileType = 1;
                        dateItem.coverUrl = item.coverUrl;
                        items.add(dateItem);
                        cur = item.coverUrl;
                    }
                    items.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_list);
        // The grid has three columns; headers take all three through the span lookup so they sit
        // on their own row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if(type == 1){
                    return 3;
                }
                return 1;
            }
        });
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder>{

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_capture_date, parent, false);
                VideoViewHolder holder = new VideoViewHolder(view);
                // The header's clickable view is disabled so taps can neither select a header
                // position nor open it as a file.
                holder.contentView.setEnabled(false);
                return holder;
            }else{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_capture, parent, false);
                return new VideoViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            // Storing the bound position on the view lets the single listener created per holder
            // find the right entry when tapped.
            holder.contentView.setTag(position);
            RecordItem item = items.get(position);
            if(item.fileType == 1){
                holder.dateText.setText(item.coverUrl);
            }else{
                //加载视频封面
                GlideUtil.loadIcon(fragmentManager, item.filePath, holder.thumbnailView);
                if(selectionMode){
                    holder.markView.setVisibility(View.VISIBLE);
                    boolean selected = selectedPositions.contains(position);
                    holder.markView.setImageResource((selected)?R.mipmap.icon_selected_mark: R.mipmap.icon_unselected_mark);
                }else{
                    holder.markView.setVisibility(View.GONE);
                }
                // Every file cell shows the play icon; header cells never touch it.
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            RecordItem recordItem = items.get(position);
            return recordItem.fileType;
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder{

        private View contentView;
        private TextView dateText;
        private ImageView thumbnailView;
        private ImageView markView;
        private ImageView videoPlayIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.item_content);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position written in onBindViewHolder; header cells are disabled
                    // and never get here.
                    int tag = (Integer)v.getTag();
                    if(selectionMode){
                        if(selectedPositions.contains(tag)){
                            selectedPositions.remove(tag);
                        }else{
                            selectedPositions.add(tag);
                        }
                        // Only this cell is rebound, which swaps its selected or unselected mark.
                        adapter.notifyItemChanged(tag);
                    }else{
                        RecordItem item = items.get(tag);
                        VideoDetailActivity.start(fragmentManager, item.filePath, item.coverUrl + " " + item.deviceId);
                    }
                }
            });
            dateText = (TextView)itemView.findViewById(R.id.tv_date);
            thumbnailView = (ImageView)itemView.findViewById(R.id.iv_bg);
            markView = itemView.findViewById(R.id.iv_mark);
            videoPlayIcon = (ImageView)itemView.findViewById(R.id.iv_video_play);
        }
    }

    @Override
    public void onClickView(View v) {

    }

    private static class VideoDeleteTask extends AsyncTask<String, String, String> {

        /**
         * A weak reference so the fragment can be collected while deletion runs; the null checks
         * below then skip all UI work.
         */
        private WeakReference<VideoListFragment> activityRef;

        public VideoDeleteTask(VideoListFragment activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            // Deletes each path on a background thread, skipping any that no longer exist.
            for(String file: params){
                File f = new File(file);
                if(f.exists()){
                    f.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            VideoListFragment activity = activityRef.get();
            if(activity != null){
                // The selection is emptied before reloading, since its positions describe the list
                // as it was before deletion.
                activity.selectedPositions.clear();
                activity.initData(null);
                // The "delete_task" tag matches onPreExecute, so this closes the loading dialog
                // opened there.
                DialogManager.dismissDialog(activity.fragmentManager, "delete_task");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            VideoListFragment activity = activityRef.get();
            if(activity != null){
                DialogManager.showLoading(activity.fragmentManager, "delete_task");
            }
        }
    }
}
