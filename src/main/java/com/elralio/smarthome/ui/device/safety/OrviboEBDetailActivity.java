/*
 * Shows a detail screen for one cached device of type EB_OR, EB_HM or EB_WL: its title, online
 * state, battery level and its five most recent records. initView looks the device up in the
 * application's device cache by the "deviceId" intent extra and draws from the cached data. It
 * then requests the latest thing data and the first record page, and those callbacks feed
 * refreshUi and showRecords. Each DeviceEvent from the bus re-reads the device from the cache and
 * redraws, and tapping the record row opens the full record screen. The device field is shared by
 * every callback and is replaced on each event.
 */
package com.elralio.smarthome.ui.device.safety;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.CombustibleGasDetectorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrviboEBDetailActivity extends BaseStackActivity {
    private TitleView titleView;

    private View offlineLayout;
    private View deviceLayout;
    private View batteryLayout;

    private ImageView iconView;
    private ImageView batteryIcon;
    private TextView batteryText;

    private View recordLayout;
    private View noDataLayout;
    private RecyclerView recordList;

    private LinearLayoutManager layoutManager;
    private RecordAdapter adapter;
    /**
     * Backing list for RecordAdapter; showRecords replaces its contents in place, so the adapter
     * always reads the same list object.
     */
    private List<DeviceRecordBean> records = new ArrayList<>();

    private Device device;
    /**
     * Shown until reported data carries a BatteryPercentage. Once a value is parsed it is kept for
     * later redraws whose metadata lacks the field.
     */
    private int batteryPercent = 80;
    /**
     * Set in initView and passed to DialogManager, so showing and dismissing the "get_data"
     * loading dialog refer to the same activity.
     */
    private Activity activity;

    /**
     * Stores the server's latest snapshot on device and redraws. A failure is ignored, so the
     * screen keeps showing the cached data.
     */
    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onSuccess(ThingData thingData) {
                // onEvent sets device to null when the device leaves the cache, so a late response
                // may arrive with nothing to update.
                if (device == null) {
                    return;
                }
                device.thingData = thingData;
                refreshUi();
            }
        });
    }

    /**
     * Requests page 1 with 5 entries and every other filter null, behind a loading dialog that
     * both callbacks dismiss. On failure the server's message is shown as a toast.
     */
    private void loadRecords() {
         int pageSize = 5;
         int pageNo = 1;
         DialogManager.showLoading(activity,"get_data");
         RecordRepository.getInstance().getThingRecords(
                device.deviceId, null, null, null, null, String.valueOf(pageSize), String.valueOf(pageNo),
                new ResultCallback<DeviceRecordListBean>() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogManager.dismissDialog(activity,"get_data");
                        ToastUtil.showToast(message);
                    }

                    @Override
                    public void onSuccess(DeviceRecordListBean data) {
                        // A null record list leaves the previous rows and the empty-state views as
                        // they were.
                        List<DeviceRecordBean> list = data.records;
                        if (list != null) {
                            showRecords(list);
                        }
                        DialogManager.dismissDialog(activity,"get_data");
                    }
                });
    }

    /**
     * Copies at most five entries; for example, a 12-item list keeps indexes 0 to 4. It then shows
     * either the list or the empty-state layout, depending on whether anything was copied.
     */
    private void showRecords(List<DeviceRecordBean> list) {
        records.clear();
        if (list.size() > 5) {
            records.addAll(list.subList(0, 5));
        } else {
            records.addAll(list);
        }
        adapter.notifyDataSetChanged();

        if (records.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }else {
            noDataLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the title, the online/offline layouts and the battery from the device's reported
     * metadata JSON, which is parsed into CombustibleGasDetectorData on every call.
     */
    private void refreshUi() {
        titleView.setTitle(device.getAlias());

        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        String metadata = device.getThingData().getProperties().getMetadata().getReported();
        if (metadata != null) {
            CombustibleGasDetectorData thingData = JSON.parseObject(metadata, CombustibleGasDetectorData.class);
            IntegerValueBean bean;
            if ((bean = thingData.BatteryPercentage) != null) {
                batteryPercent = bean.value;
            }
        }

        // Each threshold is an exclusive upper bound: 19 gives empty, 35 low, 59 normal, 94 high,
        // and 95 or more gives full.
        batteryText.setText(String.format(Locale.getDefault(), "%d%%", batteryPercent));
        if (batteryPercent < 20) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_empty);
        } else if (batteryPercent < 40) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_low);
        } else if (batteryPercent < 60) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_normal);
        } else if (batteryPercent < 95) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_high);
        } else {
            batteryIcon.setImageResource(R.mipmap.icon_battery_full);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_hm_or;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /**
     * Binds all views before looking up the device, so an unknown deviceId closes the screen with
     * nothing loaded. recordLayout takes this activity as its click listener, and its taps are
     * handled in onClickView.
     */
    @Override
    protected void initView() {
        activity = this;
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this);
        titleView.setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrviboEBDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        batteryLayout = findViewById(R.id.layout_battery);
        recordLayout = findViewById(R.id.layout_record);
        recordLayout.setOnClickListener(this);
        noDataLayout = findViewById(R.id.layout_no_data);

        iconView = findViewById(R.id.iv_icon);
        batteryIcon = findViewById(R.id.iv_battery);
        batteryText = findViewById(R.id.tv_battery);

        recordList = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        recordList.setLayoutManager(layoutManager);
        adapter = new RecordAdapter();
        recordList.setAdapter(adapter);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }

        // The type picks the product image, and only EB_OR shows the battery row. Any other type
        // keeps the layout's default image and battery visibility.
        if ("EB_OR".equals(device.type)) {
            iconView.setImageResource(R.mipmap.image_device_add_eb_or_1);
            batteryLayout.setVisibility(View.VISIBLE);
        } else if ("EB_HM".equals(device.type)) {
            iconView.setImageResource(R.mipmap.image_device_add_eb_hm_1);
            batteryLayout.setVisibility(View.GONE);
        } else if ("EB_WL".equals(device.type)) {
            iconView.setImageResource(R.mipmap.image_device_add_eb_wl_1);
            batteryLayout.setVisibility(View.GONE);
        }
        // Draws from the cached data first, so the screen is filled before either request returns.
        refreshUi();
        loadThingData();
        loadRecords();
    }

    /**
     * Pops the top fragment when it can pop; otherwise it falls back to the default back handling.
     */
    @Override
    public void onBackPressedSupport() {
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == recordLayout) {
            startActivity(new Intent(this, DeviceRecordActivity.class)
                    .putExtra("deviceId", device.deviceId));
        }
    }

    /**
     * Runs on the main thread and re-reads the device from the cache on every event, so later
     * redraws use the current object. Action 0 redraws for any device. Action 1 redraws and
     * reloads the records only when the event names this device's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        Device _device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        device = _device;
        // When the device is gone from the cache the screen closes, and device stays null so that
        // pending callbacks return early.
        if (device == null) {
            finish();
            return;
        }
        if (event.action == 0) {
            refreshUi();
        } else if (event.action == 1) {
            if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                refreshUi();
                loadRecords();
            }
        }
    }

    /**
     * Every row's event label is set once to the emergency-alarm string when the holder is
     * created; binding changes only the date and time.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView timeText;
        public TextView eventText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
            timeText = itemView.findViewById(R.id.tv_time);
            eventText = itemView.findViewById(R.id.tv_event);
            eventText.setText(R.string.emergency_alarm);
        }
    }

    /**
     * Reads the outer records list directly, so the item count and binding follow whatever
     * showRecords last stored.
     */
    class RecordAdapter extends RecyclerView.Adapter<RecordViewHolder> {
        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_device_detail_hm_or_record, parent, false);
            RecordViewHolder holder = new RecordViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            DeviceRecordBean record = records.get(position);
            holder.dateText.setText(record.getDate());
            holder.timeText.setText(record.getTime());
        }
    }
}
