/*
 * Lists every device record in pages of 20 through RecordRepository.getRecords, with
 * pull-to-refresh and a load-more when scrolling stops on the last row. pageNum holds the last
 * page the server reported, so each request asks for pageNum + 1. A pageNum of 0 makes the next
 * success replace the list instead of appending to it. The activity owns records while
 * RecordAdapter keeps its own copy, so refreshList has to run after each change for the view to
 * match. Deleting a row starts with a confirm dialog in the adapter; deleteRecord then removes the
 * row on the server and locally.
 */
package com.elralio.smarthome.ui.record.all;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class AllRecordActivity extends BaseStackActivity {

    private Activity activity;
    private PtrLayout refreshLayout;
    private TitleView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecordAdapter adapter;
    private View emptyView;
    /**
     * 0 means nothing is loaded yet or a refresh is pending. After a success it holds the server's
     * page number, for example 1 after the first page, so the next request asks for page 2.
     */
    private int pageNum = 0;
    /**
     * Set false by the first empty page, which stops scroll-triggered loads until a later
     * non-empty page sets it true again.
     */
    private boolean hasMore = true;
    private List<DeviceRecordBean> records = new ArrayList<>();
    /**
     * Set only by pull-to-refresh, so that load skips the loading dialog while the pull indicator
     * is showing.
     */
    private boolean refreshing = false;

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
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 在静止的时候
                    // 判断是否滚动到底部
                    if (hasMore) {
                        // For example, with 20 records loaded this fires once row 19 is the last
                        // visible row, and the request asks for page pageNum + 1.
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
                // Resetting pageNum makes loadRecords request page 1 and makes the success
                // callback clear the old rows first.
                pageNum = 0;
                refreshing = true;
                loadRecords();
            }
        });
        loadRecords();
    }

    @Override
    public void onClickView(View v) {

    }

    private void deleteRecord(DeviceRecordBean record, int position) {
        // Records without an alarmId cannot be deleted and are ignored silently.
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
                // position is an index into the adapter's copy. It matches records because setData
                // copies the list in the same order.
                records.remove(position);
                refreshList(records);
                RecordRepository.getInstance().loadFirstPage();
                RecordRepository.getInstance().clearRecords(null);
                DialogManager.dismissDialog(activity, "get_data");
            }
        });
    }

    private void loadRecords() {
        // The flag is cleared right after this check, so only the first load after a pull skips
        // the dialog. dismissDialog runs in both callbacks either way.
        if (!refreshing) {
            DialogManager.showLoading(activity, "get_data");
        }
        refreshing = false;
        // Page size and page number are passed to the repository as strings.
        RecordRepository.getInstance().getRecords("20", "" + (pageNum + 1), new ResultCallback<DeviceRecordListBean>() {
            @Override
            public void onSuccess(DeviceRecordListBean page) {
                if (pageNum == 0) {
                    records.clear();
                }
                // A null or empty page means the end: hasMore turns false, and pageNum and the
                // loaded rows stay as they were.
                if (page.records != null && page.records.size() > 0) {
                    records.addAll(page.records);
                    hasMore = true;
                    pageNum = page.pageNum;
                } else {
                    hasMore = false;
                }
                refreshList(records);
                DialogManager.dismissDialog(activity, "get_data");
                // Stops the pull indicator whether or not this load came from a pull.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogManager.dismissDialog(activity, "get_data");
                ToastUtil.showToast(errorMsg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Hides the list and shows the no-data view when records is empty.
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
