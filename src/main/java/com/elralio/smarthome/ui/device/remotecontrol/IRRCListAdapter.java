/*
 * Lists a device's infrared remote controls, each row with its name, an icon chosen by controlType
 * and a status label that appears only when the remote has no codes, and opens
 * IRHMRCDetailActivity for a tapped remote. setItems keeps the items sorted by numeric controlId.
 * getNewControlId walks that sorted list to hand out the lowest free id for a new remote. Row
 * positions are stored as view tags when bound and read back by the click handler to find the
 * tapped remote.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.ui.device.remotecontrol.data.IRRCData;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Comparator;

public class IRRCListAdapter extends RecyclerView.Adapter<IRRCListAdapter.IRRCViewHolder> {
    /**
     * Context used to start the detail activity; the click handler reads this field, not the
     * parent's context from onCreateViewHolder.
     */
    private Context context;
    private ArrayList<IRRCData> items = new ArrayList<>();
    private Comparator<IRRCData> itemComparator = new Comparator<IRRCData>() {
        @Override
        public int compare(IRRCData o1, IRRCData o2) {
            // Numeric order by controlId, so "10" sorts after "2"; a non-numeric id makes parseInt
            // throw NumberFormatException.
            return Integer.parseInt(o1.controlId) - Integer.parseInt(o2.controlId);
        }
    };

    public IRRCListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Lowest positive id not in use, relying on the sort done in setItems. For ids 1, 3 the loop
     * stops at index 1 because 3 is not 2, and returns 2. For ids 1, 2 it falls through to size +
     * 1 = 3. No items gives 1.
     */
    public int getNewControlId() {
        if (items == null || items.isEmpty()) {
            return 1;
        } else {
            Log.d("IRRCListAdapter", "getNewControlId: dataList.size = " + items.size());
            for (int i = 0; i < items.size(); i++) {
                int id = Integer.parseInt(items.get(i).controlId);
                if (id != i+1) {
                    return i+1;
                }
            }
        }
        return items.size() + 1;
    }

    public class IRRCViewHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;
        private TextView statusView;
        private ImageView iconView;

        public IRRCViewHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
            iconView = itemView.findViewById(R.id.iv_icon);
        }

        /**
         * Status is hidden first and made visible again only when controlCodeNum is 0, so a
         * recycled row never keeps the label from the remote it showed before.
         */
        public void bindData(IRRCData data) {
            // 名称
            nameView.setText(data.controlName);
            // 隐藏状态
            statusView.setVisibility(View.GONE);
            // 图标
            if ("1".equals(data.controlType)) {
                // controlType "1", "2" and "3" select ic_rc_tv, ic_rc_ac and ic_rc_custom; any
                // other value leaves whatever image the view already holds.
                iconView.setImageResource(R.mipmap.ic_rc_tv);
            } else if ("2".equals(data.controlType)) {
                iconView.setImageResource(R.mipmap.ic_rc_ac);
            } else if ("3".equals(data.controlType)) {
                iconView.setImageResource(R.mipmap.ic_rc_custom);
            }
            // 显示状态
            if (data.controlCodeNum == 0) {
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public IRRCViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_remote_controller, parent, false);
        IRRCViewHolder holder = new IRRCViewHolder(view);
        holder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position comes from the tag set in onBindViewHolder.
                int position = (int) v.getTag();
                IRRCData data = items.get(position);
                // IRRCListAdapter.this.context names the adapter's field, because the local
                // variable context above belongs to onCreateViewHolder.
                Intent intent = new Intent(IRRCListAdapter.this.context, IRHMRCDetailActivity.class);
                // The remote is identified to the detail screen by its thingId and controlId,
                // along with its type and name.
                intent.putExtra("deviceId", data.thingId);
                intent.putExtra("controlId", data.controlId);
                intent.putExtra("controlType", data.controlType);
                intent.putExtra("controlName", data.controlName);
                IRRCListAdapter.this.context.startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull IRRCViewHolder holder, int position) {
        IRRCData data = items.get(position);
        holder.itemContent.setTag(position);
        holder.bindData(data);
    }

    /**
     * A null list is ignored, so old items stay shown. Callers must notify the adapter
     * themselves.
     */
    public void setItems(ArrayList<IRRCData> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.items.sort(itemComparator);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
