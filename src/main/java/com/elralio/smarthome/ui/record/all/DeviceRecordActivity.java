/*
 * Shows the records of one device. deviceId, alarmCode and eventId come from the launching Intent
 * and are passed to RecordRepository.getThingRecords, which returns pages of 20. The title becomes
 * the device alias from the application's device cache; if the id is not in the cache, the screen
 * finishes before any load. Paging, pull-to-refresh, deletion and the empty view follow the same
 * rules as AllRecordActivity: pageNum 0 replaces the list, each later page appends, and an empty
 * page stops load-more. Rows are drawn with a RecordTimelineDecoration built on the same adapter.
 */
package com.elralio.smarthome.ui.record.all;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceRecordActivity extends BaseStackActivity {

    private Activity activity;
    private PtrLayout refreshLayout;
    private TitleView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecordAdapter adapter;
    private View emptyView;
    /**
     * Last page number the server returned, where 0 means the next success replaces the list. For
     * example, after pages 1 and 2 pageNum is 2, and the next scroll load asks for page 3.
     */
    private int pageNum = 0;
    private boolean hasMore = true;
    private List<DeviceRecordBean> records = new ArrayList<>();
    /**
     * Set by pull-to-refresh so that load skips the loading dialog; loadRecords clears it right
     * away.
     */
    private boolean refreshing = false;

    /**
     * Filters sent with every page request. All three are read once in initView, and alarmCode or
     * eventId is null when the Intent lacks that extra.
     */
    private String deviceId;
    private String alarmCode;
    private String eventId;

    @Override
    public boolean isFinishOnLogout() {
        return true;
    }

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
        titleView.setTitle(getString(R.string.message))
                .setOnBackClickListener(this);
        emptyView = findViewById(R.id.layout_nodata);
        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecordAdapter(new RecordAdapter.OnDeleteListener() {
            @Override
            public void onDelete(DeviceRecordBean record, int position) {
                deleteRecord(record, position);
            }
        });
        recyclerView.addItemDecoration(new RecordTimelineDecoration(this, adapter));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 在静止的时候
                    // 判断是否滚动到底部
                    if (hasMore) {
                        // Loads more only when scrolling is idle, hasMore is true and the last
                        // visible row is the last loaded record, for example row 39 of 40.
                        if (layoutManager.findLastVisibleItemPosition() == records.size() - 1) {
                            //加载更多功能的代码
                            loadRecords();
                        }
                    }
                }
            }
        });
        refreshLayout = findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1, so the next success clears the rows first.
                pageNum = 0;
                refreshing = true;
                loadRecords();
            }
        });
        deviceId = getIntent().getStringExtra("deviceId");
        // deviceId serves both this lookup and every later request, so it is read before the first
        // loadRecords.
        Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            // An unknown device ends the screen here: alarmCode and eventId are never read and
            // nothing is requested.
            finish();
            return;
        } else {
            titleView.setTitle(device.getAlias());
        }

        alarmCode = getIntent().getStringExtra("alarmCode");
        eventId = getIntent().getStringExtra("eventId");
        loadRecords();
    }

    @Override
    public void onClickView(View v) {

    }

    private void deleteRecord(DeviceRecordBean record, int position) {
        // Rows without an alarmId are skipped with no dialog and no request.
        if (TextUtils.isEmpty(record.alarmId)) return;
        DialogManager.showLoading(activity, "get_data");
        RecordRepository.getInstance().deleteRecord(record.alarmId, new ResultCallback<Object>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(activity, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(Object data) {
                // Removes by index from the local list, which mirrors the adapter's copy, then
                // rebinds so the date headers are recomputed.
                records.remove(position);
                refreshList(records);
                RecordRepository.getInstance().loadFirstPage();
                RecordRepository.getInstance().clearRecords(null);
                DialogManager.dismissDialog(activity, "get_data");
            }
        });
    }

    private void loadRecords() {
        // Only the load started by a pull skips the loading dialog, because the flag is cleared
        // right after this check.
        if (!refreshing) {
            DialogManager.showLoading(activity, "get_data");
        }
        refreshing = false;
        // Page size 20 and the requested page, pageNum + 1, are passed as strings next to the
        // three Intent filters.
        RecordRepository.getInstance().getThingRecords(deviceId, eventId, alarmCode,null, null,"20", "" + (pageNum + 1),new ResultCallback<DeviceRecordListBean>() {
            @Override
            public void onSuccess(DeviceRecordListBean page) {
                if (pageNum == 0) {
                    records.clear();
                }
                // A null or empty page ends load-more and leaves pageNum unchanged. On a refresh
                // the list was already cleared above, so the no-data view appears.
                if (page.records != null && page.records.size() > 0) {
                    records.addAll(page.records);
                    hasMore = true;
                    pageNum = page.pageNum;
                } else {
                    hasMore = false;
                }
                refreshList(records);
                DialogManager.dismissDialog(activity, "get_data");
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogManager.dismissDialog(activity, "get_data");
                ToastUtil.showToast(errorMsg);
                // The pull indicator stops on failure too, and the rows already loaded stay.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Copies records into the adapter and switches between the list and the no-data view.
     */
    private void refreshList(List<DeviceRecordBean> records) {
        adapter.setData(records);
        adapter.notifyDataSetChanged();
        if (records.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

}
