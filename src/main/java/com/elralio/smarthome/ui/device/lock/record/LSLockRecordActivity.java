/*
 * Shows the event records of one device, taken from the device cache by the "deviceId" intent
 * extra, as a time-sorted list with an empty-state view. Records come from RecordRepository in
 * pages of 20 through recordCallback, which appends each page to the shared records list and
 * re-renders it through showRecords. A pull-to-refresh resets pageNum to 0 so the next reply
 * replaces the list, and the refreshing flag swaps the modal loading dialog for the pull
 * indicator. Deleting a record removes it on the server first, then locally, and re-renders.
 */
package com.elralio.smarthome.ui.device.lock.record;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.record.all.RecordAdapter;
import com.elralio.smarthome.ui.record.all.RecordTimelineDecoration;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LSLockRecordActivity extends BaseStackActivity {
    private Activity activity;

    private TitleView titleView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecordAdapter recordAdapter;
    private PtrLayout refreshLayout;
    private View emptyView;

    /**
     * Number of the last page loaded. 0 means nothing loaded yet, and the next request asks for
     * pageNum + 1.
     */
    private int pageNum = 0;
    private boolean hasMore = true;
    private List<DeviceRecordBean> records = new ArrayList<>();

    /**
     * Set only by pull-to-refresh, so the next loadRecords skips the loading dialog. loadRecords
     * clears it again.
     */
    private boolean refreshing = false;
    // Newest records first
    private Comparator<DeviceRecordBean> timeComparator = new Comparator<DeviceRecordBean>() {
        @Override
        public int compare(DeviceRecordBean record1, DeviceRecordBean record2) {
            long diff = record1.timeStamp - record2.timeStamp;
            // Returns the sign rather than casting the long difference, so large gaps cannot
            // overflow an int. Example: timestamps 200 and 100 give diff 100, so the result is -1
            // and the record at 200 sorts first.
            return diff == 0 ? 0 : diff < 0 ? 1 : -1;
        }
    };
    private String deviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_record;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        activity = this;
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.message)).bindBack(this);

        emptyView = findViewById(R.id.layout_nodata);

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recordAdapter = new RecordAdapter(new RecordAdapter.OnDeleteListener() {
            @Override
            public void onDelete(DeviceRecordBean record, int position) {
                deleteRecord(record, position);
            }
        });
        recyclerView.addItemDecoration(new RecordTimelineDecoration(this, recordAdapter));
        recyclerView.setAdapter(recordAdapter);
        refreshLayout = findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the request ask for page 1 and makes onSuccess clear the
                // old records before adding the new ones.
                pageNum = 0;
                refreshing = true;
                loadRecords();
            }
        });
        // deviceId must be set before the first loadRecords, because every request passes it. If
        // the device is not in the cache, the activity closes before any request is made.
        deviceId = getIntent().getStringExtra("deviceId");
        Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if(device == null){
            finish();
            return;
        }
        titleView.setTitle(device.getAlias());
        loadRecords();
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    private void deleteRecord(final DeviceRecordBean record, final int position){
        // Records without an alarmId cannot be deleted on the server, so the tap is ignored and no
        // dialog is shown.
        final String recordId = record.alarmId;
        if(TextUtils.isEmpty(recordId)){
            return;
        }
        DialogManager.showLoading(activity, "get_data");
        RecordRepository.getInstance().deleteRecord(
                recordId,
                new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int error, String message) {
                        DialogManager.dismissDialog(activity, "get_data");
                        ToastUtil.showToast(message);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // position is the adapter index, and it matches records because
                        // showRecords hands this same sorted list to the adapter. The local
                        // removal only happens after the server confirms the delete.
                        records.remove(position);
                        showRecords(records);
                        // After a delete, the shared repository is told to reload its first page
                        // and to clear its records.
                        RecordRepository.getInstance().loadFirstPage();
                        RecordRepository.getInstance().clearRecords(null);
                        DialogManager.dismissDialog(activity, "get_data");
                    }
                });
    }

    private void loadRecords(){
        // The modal dialog appears only for loads the user did not start by pulling down, because
        // the pull indicator already shows progress. The flag is reset at once, so the next load
        // shows the dialog again.
        if(!refreshing) {
            DialogManager.showLoading(activity, "get_data");
        }
        refreshing = false;
        RecordRepository.getInstance().getAlarmRecords(
                deviceId, null, null,
                null, null, "20", (pageNum + 1) + "",
                recordCallback);
    }

    private void showRecords(List<DeviceRecordBean> recordList){
        // Sorts the given list in place, so records itself ends up newest-first. The adapter
        // receives that list.
        Collections.sort(recordList, timeComparator);
        recordAdapter.setData(recordList);
        recordAdapter.notifyDataSetChanged();
        // Exactly one of the list and the empty view is visible at any time.
        if(recordList.size() > 0){
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private ResultCallback<DeviceRecordListBean> recordCallback = new ResultCallback<DeviceRecordListBean>() {
        @Override
        public void onFailure(int error, String message) {
            DialogManager.dismissDialog(activity, "get_data");
            ToastUtil.showToast(message);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(DeviceRecordListBean result) {
            // A reply for the first page replaces the list. Later pages are appended.
            if(pageNum == 0){
                records.clear();
            }
            if(result.records != null && result.records.size() > 0){
                records.addAll(result.records);
                hasMore = true;
                // The next page number comes from the server's reply, not a local count.
                pageNum = result.pageNum;
            }else{
                // An empty or null page keeps pageNum and the records already shown, and the empty
                // view appears only if nothing was loaded before.
                hasMore = false;
            }
            showRecords(records);
            DialogManager.dismissDialog(activity, "get_data");
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onClickView(View v) {
    }

}
