/*
 * Feeds a horizontal area picker from the database, framing the stored areas with a synthetic
 * all-areas entry first and an unassigned entry last. Selection is kept as an area code rather
 * than a position, so it survives refreshes that shift positions. The all entry uses the code
 * _ALL_ and the unassigned entry uses null. A tap reports the position and area to the listener,
 * stores its code and redraws every row so the matching label is shown larger and darker.
 */
package com.elralio.smarthome.ui.device.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.area.AreaBean;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaViewHolder> {

    private final ArrayList<AreaBean> dataList = new ArrayList<>();

    private AreaListener listener;

    /**
     * Starts as null, which TextUtils.equals treats as equal to the unassigned entry's null code,
     * so that entry is highlighted until another code is set.
     */
    private String selectedAreaCode;

    public void refreshData() {
        setData(MainApplication.getInstance().getDbManager().getAreas());
    }

    public void setSelectedAreaCode(String areaCode) {
        this.selectedAreaCode = areaCode;
        notifyDataSetChanged();
    }

    public void setAreaListener(AreaListener listener) {
        this.listener = listener;
    }

    public interface AreaListener {
        void onItemSelect(int position, AreaBean areaBean);
    }

    /**
     * With three stored areas the list becomes all, the three areas, then unassigned: five entries
     * shown in six rows. A null list still yields the two synthetic entries.
     */
    private void setData(List<AreaBean> list) {
        dataList.clear();
        // 放在第一个“全部场所”
        AreaBean areaAll = new AreaBean();
        areaAll.name = MainApplication.getInstance().getString(R.string.all_areas);
        areaAll.code = "_ALL_";
        dataList.add(areaAll);
        if (list != null) {
            dataList.addAll(list);
        }

        // 放在最后一个"未分配场所"
        AreaBean areaNo = new AreaBean();
        areaNo.name = MainApplication.getInstance().getString(R.string.no_area);
        areaNo.code = null;
        dataList.add(areaNo);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_horizontal, parent, false);
        AreaViewHolder holder = new AreaViewHolder(v);
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the position last bound to this row. The extra trailing row has a
                // position equal to the list size and is ignored here.
                int position = (int) v.getTag();
                if (position < dataList.size()) {
                    AreaBean areaBean = dataList.get(position);
                    if (listener != null) {
                        listener.onItemSelect(position, areaBean);
                    }
                    selectedAreaCode = areaBean.code;
                    notifyDataSetChanged();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        holder.item_content.setTag(position);
        if (position < dataList.size()) {
            AreaBean areaBean = dataList.get(position);
            holder.tv_name.setText(areaBean.name);
            if (TextUtils.equals(selectedAreaCode, areaBean.code)) {
                holder.tv_name.setTextSize(16);
                holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.text_title));
            } else {
                holder.tv_name.setTextSize(14);
                holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.text_normal_light));
            }
        } else {
            holder.tv_name.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // One more row than there are entries; that last row is bound with empty text and does not
        // respond to taps.
        return dataList.size() + 1;
    }
}
