/*
 * Shows a popup sized MATCH_PARENT in both directions that lists areas as an expandable tree and
 * reports the tapped area to a listener before closing. The constructor inflates the layout, wires
 * the RecyclerView, then loads areas from the application's database manager. setData puts two
 * fixed entries in front of the loaded areas: "all areas" with code "_ALL_" and "no area" with a
 * null code. dataList is shared by the adapter and both click handlers. Expanding a row splices
 * its children in right after it, and collapsing removes the run of following rows that have a
 * deeper showLevel. The row whose code equals selectedAreaCode is tinted with the primary color.
 */
package com.elralio.smarthome.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.view.PopupHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceAreaPopup implements View.OnClickListener{
    /**
     * Flat list of the rows currently visible, in display order, including any expanded children;
     * indices 0 and 1 hold the fixed entries.
     */
    private List<AreaBean> dataList = new ArrayList<>();
    private AreaListAdapter adapter;
    private AreaPopupListener listener;
    private PopupWindow popupWindow;
    private View layout_out;
    private RecyclerView rv_list;

    /**
     * Compared with each row's code through TextUtils.equals, so a null value highlights the "no
     * area" entry.
     */
    private String selectedAreaCode;

    public DeviceAreaPopup(Context context, String selectedAreaCode, AreaPopupListener listener){
        this.listener = listener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_rv_list, null);
        // The last argument makes the popup focusable; with outside touch enabled, a tap outside
        // dismisses it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);

        this.selectedAreaCode = selectedAreaCode;
        init(contentView);
        // Must run after init, because setData uses rv_list for its context and notifies the
        // adapter.
        getDataCache();
    }

    private void init(View rootView){
        layout_out = rootView.findViewById(R.id.layout_out);
        layout_out.setOnClickListener(this);

        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        adapter = new AreaListAdapter();
        rv_list.setAdapter(adapter);
    }

    private void getDataCache(){
        // The local list shadows the field; setData copies its items into the field list after the
        // fixed entries.
        List<AreaBean> dataList = MainApplication.getInstance().getDbManager().getAreas();
        setData(dataList);
    }

    private void setData(List<AreaBean> data){
        dataList.clear();

        AreaBean areaItem = new AreaBean();
        areaItem.name = rv_list.getContext().getString(R.string.all_areas);
        // Sentinel code that lets the listener tell the "all areas" choice apart from a real area.
        areaItem.code = "_ALL_";
        dataList.add(areaItem);

        areaItem = new AreaBean();
        areaItem.name = rv_list.getContext().getString(R.string.no_area);
        // A null code marks "no area" and matches a null selectedAreaCode.
        areaItem.code = null;
        dataList.add(areaItem);

        // With null data, the list still holds the two fixed entries.
        if(data != null){
            dataList.addAll(data);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    public void showAsDropDown(View anchor){
        if (popupWindow.isShowing()){
            popupWindow.dismiss();
        }else {
            PopupHelper.showAsDropDownCompat(popupWindow, anchor, 0, 0);
        }
    }

    // Adapter
    class AreaListAdapter extends RecyclerView.Adapter<AreaViewHolder> {

        @Override
        public AreaViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View rootView;
            // The view type is the row's showLevel: 0 and 1 each have their own layout, and any
            // other value uses the level-2 layout.
            if (viewType==0){
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level0, parent, false);

            }else if (viewType==1){
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level1, parent, false);

            }else {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level2, parent, false);
            }
            AreaViewHolder holder = new AreaViewHolder(rootView);

            holder.iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set in onBindViewHolder, so it holds the row's position as of the
                    // last bind; the notify calls below rebind shifted rows to keep it current.
                    int position = (int) v.getTag();
                    AreaBean areaBean = dataList.get(position);
                    if (areaBean.isExpanded){
                        // Example: expanded row at 3 with level 0, rows 4 and 5 at level 1, row 6
                        // at level 0. The loop stops at 6 with last = 5, rows 5 and 4 are removed,
                        // and 2 removals starting at 4 are reported.
                        int last = position+1;
                        int startIndex = position+1;
                        // find the last descendant shown below this item
                        for (int i=position+1; i<dataList.size(); i++){
                            AreaBean item = dataList.get(i);
                            if (item.showLevel > areaBean.showLevel){
                                last = i;
                            }else {
                                break;
                            }
                        }

                        areaBean.isExpanded = false;
                        notifyItemChanged(position);
                        // Removing from the end backwards keeps the lower indices valid while the
                        // loop runs.
                        for (int i=last; i>position; i--){
                            dataList.remove(i);
                        }
                        // Rows after the removed block shift up, so a rebind is requested to
                        // refresh their position tags.
                        notifyItemRangeChanged(last+1, getItemCount());
                        notifyItemRangeRemoved(startIndex, last-position);

                    }else {
                        // Each child gets one level deeper than its parent and starts collapsed,
                        // so re-expanding shows only the direct children again.
                        for (AreaBean mChild: areaBean.child) {
                            mChild.showLevel = areaBean.showLevel + 1;
                            mChild.isExpanded = false;
                        }
                        dataList.addAll(position+1, areaBean.child);
                        areaBean.isExpanded = true;
                        notifyItemChanged(position);
                        notifyItemRangeInserted(position+1, areaBean.child.size());
                        // Rows pushed down by the insertion are rebound so their position tags
                        // match their new indices.
                        notifyItemRangeChanged(position+areaBean.child.size()+1, getItemCount());
                    }
                }
            });

            holder.item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    AreaBean areaBean = dataList.get(position);
                    if(listener != null) {
                        listener.onItemSelect(position, areaBean);
                    }
                    // The listener is called before the popup closes.
                    popupWindow.dismiss();
                }
            });
            return holder;
        }


        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            AreaBean areaBean = dataList.get(position);
            holder.item_content.setTag(position);
            holder.iv_arrow.setTag(position);

            holder.tv_name.setText(areaBean.name);
            // TextUtils.equals treats two nulls as equal, which matches the "no area" entry.
            if(TextUtils.equals(selectedAreaCode, areaBean.code)){
                holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.colorPrimary));
            }else {
                holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.text_title));
            }


            // The arrow is shown only for rows below level 2 that have children. INVISIBLE keeps
            // its space, so names stay aligned.
            if (areaBean.showLevel!=2 && areaBean.child!=null && areaBean.child.size()!=0){
                holder.iv_arrow.setVisibility(View.VISIBLE);
                holder.iv_arrow.setImageResource(areaBean.isExpanded? R.mipmap.icon_arrow_down : R.mipmap.icon_forward);
            }else {
                holder.iv_arrow.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            AreaBean areaBean = dataList.get(position);
            return areaBean.showLevel;
        }
    }

    // ViewHolder
    class AreaViewHolder extends RecyclerView.ViewHolder {
        public View item_content;
        public TextView tv_name;
        public ImageView iv_arrow;
        public ImageView iv_forward;

        AreaViewHolder(View itemView){
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
            iv_forward = itemView.findViewById(R.id.iv_forward);
            // This popup never shows the forward icon; expansion uses iv_arrow only.
            iv_forward.setVisibility(View.GONE);

        }
    }

    /**
     * 监听
     */
    public interface AreaPopupListener {
        /**
         * The position is the row's index in the flattened list at tap time. The bean's code is
         * "_ALL_" for all areas and null for no area.
         */
        public void onItemSelect(int position, AreaBean areaBean);
    }
}
