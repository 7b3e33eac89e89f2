/*
 * Home-screen card showing up to two of the latest alarm records, with a button that opens the
 * full record list. Binding the card registers it on EventBus and asks the record API to load home
 * records. No callback is passed, so the shown list comes only from RecordEvent in onEvent. Action
 * 0 replaces the list with the event's first two records, and action 1 pushes one new record to
 * the front.
 */
package com.elralio.smarthome.ui.home.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.event.RecordEvent;
import com.elralio.smarthome.ui.record.all.AllRecordActivity;
import com.elralio.smarthome.ui.record.home.HomeDeviceRecordAdapter;
import com.elralio.smarthome.ui.record.home.HomeRecordItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeWidgetRecord extends FrameLayout implements IHomeWidget, View.OnClickListener {

    private View btn_more_record;
    private View layout_no_record;
    private View layout_one_record;
    private RecyclerView rv_record_list;
    private HomeDeviceRecordAdapter adapter;

    public HomeWidgetRecord(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_home_record, this, true);
        btn_more_record = view.findViewById(R.id.btn_more_record);
        btn_more_record.setOnClickListener(this);
        layout_no_record = view.findViewById(R.id.layout_no_record);
        layout_one_record = view.findViewById(R.id.layout_one_record);
        rv_record_list = (RecyclerView) view.findViewById(R.id.rv_record_list);
        // Vertical scrolling is turned off, so the rows sit inside the scrolling home list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_record_list.setLayoutManager(linearLayoutManager);
        // The item decoration is added once here, since init runs only from the constructor.
        rv_record_list.addItemDecoration(new HomeRecordItemDecoration(context));
        adapter = new HomeDeviceRecordAdapter();
        rv_record_list.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        if (v == btn_more_record) {
            getContext().startActivity(new Intent(getContext(), AllRecordActivity.class));
        }
    }

    private void getDataNet() {
        // No listener is given, so results reach this card only through RecordEvent while it is
        // registered.
        RecordApiUnit.getInstance().getAlarmRecordsForHome();
    }

    @Override
    public void onBindViewHolder() {
        // Guarded so that repeated binds do not register the card twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getDataNet();
    }

    @Override
    public void onViewRecycled() {
        // After unregistering, records that arrive while the card is off screen are not applied.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecordEvent event) {
        if (event.action == 0) {
            // A missing or empty list is ignored, leaving the current records on screen.
            if (event.deviceRecordListBean != null && event.deviceRecordListBean.records != null &&
                    event.deviceRecordListBean.records.size() > 0) {
                // Takes at most two: five records give a count of 2, and one record gives 1.
                // subList is a view backed by the event's list.
                int count = Math.min(2, event.deviceRecordListBean.records.size());
                List<DeviceRecordBean> dataList = event.deviceRecordListBean.records.subList(0, count);
                setRecordListData(dataList);
            }
        } else if (event.action == 1) {
            List<DeviceRecordBean> dataList = adapter.getData();
            if (event.deviceRecordBean != null) {
                // Keeps at most two. With [A, B] shown and a new record C, B is dropped and C goes
                // first, giving [C, A]. With [A] shown, the result is [C, A].
                if (dataList.size() == 2) {
                    dataList.remove(1);
                }
                dataList.add(0, event.deviceRecordBean);
                setRecordListData(dataList);
            }
        }
    }

    /**
     * Zero items show only the no-record view. One item shows the one-record layout together with
     * the list. Two or more show only the list.
     */
    private void setRecordListData(List<DeviceRecordBean> dataList) {
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        if (dataList.size() == 0) {
            layout_no_record.setVisibility(VISIBLE);
            layout_one_record.setVisibility(GONE);
            rv_record_list.setVisibility(GONE);
        } else if (dataList.size() == 1) {
            layout_no_record.setVisibility(GONE);
            layout_one_record.setVisibility(VISIBLE);
            rv_record_list.setVisibility(VISIBLE);
        } else {
            layout_no_record.setVisibility(GONE);
            layout_one_record.setVisibility(GONE);
            rv_record_list.setVisibility(VISIBLE);
        }
    }

}
