/*
 * Shows one device's detail screen: its alias, whether it is online, its battery level and a short
 * list of its latest records. initView binds the views, looks the device up in the application's
 * device cache by the "deviceId" extra, and closes the screen if the device is absent. Otherwise
 * it draws from the cached data at once and starts two independent asynchronous loads, one for the
 * latest thing data and one for records. Those loads and the DeviceEvent subscriber all end in
 * refreshView or showRecords, which read the shared device and records fields. The inner adapter
 * reads the records list directly, so the activity owns that list.
 */
package com.elralio.smarthome.ui.device.safety;

import com.alibaba.fastjson.JSON;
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

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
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
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrviboHMDetailActivity extends BaseStackActivity {
    /**
     * Set to this in initView so the anonymous callbacks in loadRecords can hand the activity to
     * DialogManager.
     */
    private Activity activity;
    private Device device;
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private View recordLayout;
    private View batteryLayout;
    private View noDataLayout;
    private ImageView iconImage;
    private ImageView batteryIcon;
    private TextView batteryText;
    private RecordAdapter recordAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recordList;
    /**
     * Last known battery percentage. It starts at 80 and keeps its previous value when a refresh
     * carries no BatteryPercentage, so the screen shows 80% until a value is reported.
     */
    private int battery = 80;

    /**
     * Backing list for RecordAdapter. Only showRecords changes it, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<DeviceRecordBean> records = new ArrayList<>();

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

    @Override
    protected void initView() {
        activity = this;

        titleView = findViewById(R.id.title_view);
        // The placeholder title is replaced by the device alias in refreshView. The more icon
        // reads the device field only when tapped, so it uses the instance most recently stored by
        // onEvent.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this)
            .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrviboHMDetailActivity.this, DeviceMoreActivity.class);
                    intent.putExtra("deviceId", device.deviceId);
                    startActivity(intent);
                }
            });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        batteryLayout = findViewById(R.id.layout_battery);
        recordLayout = findViewById(R.id.layout_record);
        // onClickView matches this view to open the full record list for the device.
        recordLayout.setOnClickListener(this);
        noDataLayout = findViewById(R.id.layout_no_data);
        iconImage = findViewById(R.id.iv_icon);
        batteryIcon = findViewById(R.id.iv_battery);
        batteryText = findViewById(R.id.tv_battery);

        recordList = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        recordList.setLayoutManager(layoutManager);
        recordAdapter = new RecordAdapter();
        recordList.setAdapter(recordAdapter);

        String deviceId = getIntent().getStringExtra("deviceId");
        // Views are bound before this lookup so refreshView can draw at once. If the cache has no
        // device for the id, the screen closes and neither load starts.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        refreshView();

        // Both loads run asynchronously and independently: the screen is first drawn from cached
        // data and then redrawn as each result arrives.
        loadThingData();
        loadRecords();
    }

    private void loadThingData() {
        // On success the fetched data is written into the device object taken from the cache, and
        // refreshView reads it from there. Failures are ignored, so the screen keeps what it
        // already shows.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData result) {
                device.thingData = result;
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void loadRecords() {
        // The loading dialog is keyed by "get_data", and both callback paths dismiss that same
        // key, so the tag strings must stay in step.
        DialogManager.showLoading(activity, "get_data");
        RecordRepository.getInstance().getThingRecords(device.deviceId, null, null, null, null,
            "5", "1", new ResultCallback<DeviceRecordListBean>() {
                @Override
                public void onSuccess(DeviceRecordListBean result) {
                    List<DeviceRecordBean> list = result.records;
                    // A null record list leaves the current rows and empty-state views as they
                    // are, but the dialog below is still dismissed.
                    if(list != null)
                        showRecords(list);
                    DialogManager.dismissDialog(activity, "get_data");
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogManager.dismissDialog(activity, "get_data");
                    ToastUtil.showToast(msg);
                }
            });
    }

    /**
     * Replaces the rows with at most the first five entries of list. For example, 8 records keep
     * indices 0 to 4, 3 records are all kept, and 0 records hide the list and show noDataLayout
     * instead.
     */
    private void showRecords(List<DeviceRecordBean> list) {
        records.clear();
        // only the five latest records are shown here
        records.addAll(list.size() > 5 ? list.subList(0, 5) : list);
        // The adapter reads records directly, so this notify must follow every change to the list
        // or the rows go stale.
        recordAdapter.notifyDataSetChanged();
        if (records.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the title, the online or offline layout and the battery from the current device. The
     * reported metadata is a JSON string that fastjson parses into CombustibleGasDetectorData, and
     * only a present BatteryPercentage changes the stored battery value.
     */
    private void refreshView() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        ThingData thingData = device.getThingData();
        String metadataStr = thingData.getProperties().getMetadata().getReported();
        // A null reported string skips parsing, and the last battery value is shown again.
        if (metadataStr != null) {
            CombustibleGasDetectorData metadata = JSON.parseObject(metadataStr, CombustibleGasDetectorData.class);
            IntegerValueBean batteryBean = metadata.BatteryPercentage;
            if (batteryBean != null) {
                battery = batteryBean.value;
            }
        }
        batteryText.setText(String.format(Locale.getDefault(), "%d%%", battery));
        // Icon bands: below 20 is empty, 20 to 39 low, 40 to 59 normal, 60 to 94 high, and 95 or
        // more full. For example, 35 fails the first test and passes battery < 40, giving the low
        // icon.
        if (battery < 20) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_empty);
        } else if (battery < 40) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_low);
        } else if (battery < 60) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_normal);
        } else if (battery < 95) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_high);
        } else {
            batteryIcon.setImageResource(R.mipmap.icon_battery_full);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back goes to the top fragment when it can pop; otherwise the base activity's back
        // handling runs.
        BaseStackFragment topFragment = (BaseStackFragment)getTopFragment();
        if (topFragment != null && topFragment.canPop()) {
            topFragment.onBackPressedSupport();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View v) {
        // Opens the full record screen for the same device id; clicks on any other view do nothing
        // here.
        if (v == recordLayout) {
            startActivity(new Intent(this, DeviceRecordActivity.class).putExtra("deviceId", device.deviceId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device is read again from the cache because the cached instance may have been
        // replaced, and a device removed from the cache closes the screen. Action 0 redraws for
        // any device event. Action 1 redraws and reloads records only when the event names this
        // device.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
        if (event.action == 0) {
            refreshView();
        } else if (event.action == 1) {
            if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                refreshView();
                loadRecords();
            }
        }
    }

    /**
     * Holds the date and time text views of one record row.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView timeText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
            timeText = itemView.findViewById(R.id.tv_time);
        }
    }

   /**
    * Binds rows from the activity's records list, showing each record's date and time strings. Its
    * item count follows that list's size.
    */
   class RecordAdapter extends RecyclerView.Adapter<RecordViewHolder> {

        @Override
        public void onBindViewHolder(RecordViewHolder recordViewHolder, int i) {
            DeviceRecordBean record = records.get(i);
            recordViewHolder.dateText.setText(record.getDate());
            recordViewHolder.timeText.setText(record.getTime());
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_device_detail_hm_or_record, viewGroup, false);
            RecordViewHolder viewHolder = new RecordViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }
}
