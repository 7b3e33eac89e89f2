/*
 * RecyclerView adapter showing widget cards sorted by sortNum, followed by one footer that opens
 * HomeWidgetConfigActivity. Each card's view type is its own position and the footer's is -1, so
 * onCreateViewHolder can reach the item through dataList.get(viewType). It looks up that item's
 * code in HomeWidgetInfoMap and builds the view class by reflection. Bind and recycle events go to
 * the holder's cycle object.
 */
package com.elralio.smarthome.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.HomeWidgetInfoBean;
import com.elralio.smarthome.ui.home.widget.WidgetViewHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeWidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<HomeWidgetInfoBean> dataList = new ArrayList<>();

    /**
     * Copies and sorts the list but does not notify observers, so the display changes only after a
     * notify call.
     */
    public void setData(List<HomeWidgetInfoBean> list) {
        dataList.clear();
        dataList.addAll(list);
        Collections.sort(dataList, widgetComparator);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_widget_footer, parent, false);
            return new FooterViewHolder(itemView);
        } else {
            // viewType equals the adapter position because of getItemViewType, so it indexes
            // dataList directly.
            Class clazz = HomeWidgetInfoMap.getWidgetClassByCode(dataList.get(viewType).code);
            View itemView = null;
            try {
                // Each widget class needs a public constructor taking one Context.
                itemView = (View) clazz.getConstructor(Context.class).newInstance(parent.getContext());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return new WidgetViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer needs no binding; only widget holders are forwarded.
        if (getItemViewType(position) != -1) {
            WidgetViewHolder h = (WidgetViewHolder) holder;
            h.cycle.onBindViewHolder();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof WidgetViewHolder) {
            ((WidgetViewHolder) holder).cycle.onViewRecycled();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items the count is 4: position 3 is the footer (-1) and positions 0 to 2 use
        // themselves as types, so no two cards share a holder type.
        return position == getItemCount() - 1 ? -1 : position;
    }

    @Override
    public int getItemCount() {
        return dataList.size() + 1;//最后一个为底部footer
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        private View item_content;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), HomeWidgetConfigActivity.class));
                }
            });

        }
    }

    private Comparator<HomeWidgetInfoBean> widgetComparator = new Comparator<HomeWidgetInfoBean>() {
        @Override
        public int compare(HomeWidgetInfoBean o1, HomeWidgetInfoBean o2) {
            // Ascending by sortNum.
            return o1.sortNum - o2.sortNum;
        }
    };


}
