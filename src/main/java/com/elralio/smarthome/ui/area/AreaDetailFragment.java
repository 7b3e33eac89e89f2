/*
 * Shows one area, received as the serializable "areaBean" argument, with an editable name and two
 * device lists that the user moves devices between. loadDetail chains two requests, first the
 * area's devices and then all devices, and updateDevices loads the two results into devices and
 * otherDevices. The adapter lays them out as a header, the area's devices, a fixed text row, and
 * then the other devices. Edits to the header and taps on a row's button set nameChanged and
 * devicesChanged, and saveChanges reads these flags to choose the update and binding requests it
 * sends before popping the screen. The delete button asks for confirmation before deleteArea runs.
 */
package com.elralio.smarthome.ui.area;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.AreaApi;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ClickThrottle;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AreaDetailFragment extends BaseStackFragment {

    private TitleView titleView;
    private RecyclerView recyclerView;
    private DeviceListAdapter adapter;
    private TextView deleteButton;

    /**
     * devices holds the area's devices in display order, and their ids are what saveChanges binds.
     * otherDevices holds the list from getAllDevices, minus anything moved into the area.
     */
    private List<Device> devices = new ArrayList<>();
    private List<Device> otherDevices = new ArrayList<>();
    private AreaBean area;

    /**
     * nameChanged is set by the header text watcher and devicesChanged by any accepted move; both
     * start false, and the back arrow ignores them.
     */
    private boolean nameChanged = false;
    private boolean devicesChanged = false;

    private void deleteArea() {
        DialogManager.showLoading(fragmentManager, "get_data");

        AreaApi.getInstance().deleteArea(area, new ResultCallback<Object>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(Object result) {
                // On success an area sync runs with no callback, and the screen pops without
                // waiting for it.
                AreaApi.getInstance().syncAreas(null);
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
    }

    private void loadDetail() {
        DialogManager.showLoading(fragmentManager, "get_data");
        // The second request is sent only from the first one's success, and only its own success
        // fills the lists. A failure at either step leaves both lists as they were and closes the
        // loading dialog.
        AreaApi.getInstance().getAreaDevices(area.code, new ResultCallback<DeviceListBean>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(DeviceListBean result) {
                final List<Device> areaDevices = result.getThings();

                AreaApi.getInstance().getAllDevices(new ResultCallback<DeviceListBean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(msg);
                    }

                    @Override
                    public void onSuccess(DeviceListBean result) {
                        updateDevices(areaDevices, result.getThings());
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                    }
                });
            }
        });
    }

    private void saveChanges() {
        if (nameChanged) {
            // When both changed, the binding request is sent without its own loading dialog and
            // runs alongside updateArea. Its failure only shows a toast, and leaving the screen
            // depends on updateArea alone.
            if (devicesChanged) {
                // The ids are collected from devices in their current order, after all moves.
                List<String> deviceIds = new ArrayList<>();
                for (Device device : devices) {
                    deviceIds.add(device.deviceId);
                }
                AreaApi.getInstance().bindDevicesToArea(area.code, deviceIds, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.showToast(msg);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Refetches all devices into the repository with no callback, so the area
                        // change shows there.
                        DeviceRepository.getInstance().fetchAllDevices(null);
                    }
                });
            }
            DialogManager.showLoading(fragmentManager, "get_data");
            AreaApi.getInstance().updateArea(area, new ResultCallback<Object>() {
                @Override
                public void onFailure(int code, String msg) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(msg);
                }

                @Override
                public void onSuccess(Object result) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                }
            });
        } else if (devicesChanged) {
            // Only the devices changed, so the binding request carries the loading dialog and the
            // screen closes after it succeeds. If nothing changed, the screen closes without a
            // request.
            DialogManager.showLoading(fragmentManager, "get_data");
            List<String> deviceIds = new ArrayList<>();
            for (Device device : devices) {
                deviceIds.add(device.deviceId);
            }
            AreaApi.getInstance().bindDevicesToArea(area.code, deviceIds, new ResultCallback<Object>() {
                @Override
                public void onFailure(int code, String msg) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(msg);
                }

                @Override
                public void onSuccess(Object result) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    DeviceRepository.getInstance().fetchAllDevices(null);
                    ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                }
            });
        } else {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
    }

    /**
     * The parameters shadow the fields. The field lists are cleared and refilled rather than
     * replaced because the adapter reads these fields directly, and then every row is redrawn.
     */
    private void updateDevices(List<Device> devices, List<Device> otherDevices) {
        this.devices.clear();
        this.otherDevices.clear();
        this.devices.addAll(devices);
        this.otherDevices.addAll(otherDevices);

        adapter.notifyDataSetChanged();
    }

    //将title_view作为状态栏填充
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_area_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // If no arguments are given, area stays null; loadDetail still reads area.code.
            area = (AreaBean) args.getSerializable("areaBean");
        }

        loadDetail();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.area))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                })
                .setRightButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveChanges();
                        lazyInitView();
                    }
                });

        recyclerView = rootView.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DeviceListAdapter();
        recyclerView.setAdapter(adapter);

        deleteButton = rootView.findViewById(R.id.btn_delete_area);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == deleteButton) {
            // Deleting needs confirmation. The positive button closes the dialog before calling
            // deleteArea, which opens its own loading dialog.
            final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
            dialog.setContent(R.string.confirm_delete_area)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteArea();
                        }
                    })
                    .show();
        }
    }

    /**
     * Header row. Each edit is written straight into area.name and sets nameChanged, so the bean
     * that saveChanges passes to updateArea already holds the new name.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public EditText nameInput;
        public TextView countText;

        HeaderViewHolder(View v) {
            super(v);
            nameInput = v.findViewById(R.id.et_name);
            countText = v.findViewById(R.id.tv_count);
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    if (area != null) {
                        nameChanged = true;
                        area.name = editable.toString();
                    }
                }
            });
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView statusText;
        private TextView areaText;
        private ImageView iconView;
        private ImageView operateButton;

        DeviceViewHolder(View v) {
            super(v);

            nameText = v.findViewById(R.id.tv_name);
            statusText = v.findViewById(R.id.tv_status);
            areaText = v.findViewById(R.id.tv_area);
            iconView = v.findViewById(R.id.iv_icon);
            operateButton = v.findViewById(R.id.btn_operate);
        }
    }

    class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * One throttle is shared by every device row's button. A tap that comes within its
         * interval of the last accepted tap is dropped; otherwise its time is recorded.
         */
        private ClickThrottle clickGuard = new ClickThrottle();

        @Override
        public int getItemViewType(int position) {
            // Rows: 0 is the header (type 1), 1 to devices.size() are area devices (type 0),
            // devices.size() + 1 is the text row (type 2), and after it come otherDevices (type
            // 0). Example: 3 area devices and 2 others give 7 rows, with the text row at 4 and the
            // others at 5 and 6.
            if (position == 0) {
                return 1;
            } else if (position == devices.size() + 1) {
                return 2;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_detail_device, parent, false);
                DeviceViewHolder deviceViewHolder = new DeviceViewHolder(view);
                deviceViewHolder.operateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickGuard.isWithinInterval()) {
                            return;
                        }
                        clickGuard.markTime();

                        // The position comes from the tag set at bind time. The text row has no
                        // button, so any tag below devices.size() + 1 is an area device. Example
                        // with 3 and 2: a tap at 2 moves devices[1] to the end of otherDevices,
                        // the row moves from 2 to 6, and the counts become 2 and 3.
                        int position = (int) v.getTag();
                        if (position < devices.size() + 1) {
                            Device device = devices.get(position - 1);
                            devices.remove(position - 1);
                            otherDevices.add(device);
                            notifyItemChanged(0); //刷新头部的设备数量
                            notifyItemMoved(position, getItemCount() - 1);
                            // Rows from the moved position onward are rebound so their position
                            // tags match the new layout before the next tap reads them.
                            notifyItemRangeChanged(position, getItemCount());
                        } else {
                            // Index skips the header and the text row. Example with 3 and 2: a tap
                            // at 5 takes otherDevices[5 - 3 - 2 = 0] and appends it to devices,
                            // which now has 4 entries, so the row moves to position 4, the last
                            // area slot.
                            Device device = otherDevices.get(position - devices.size() - 2);
                            otherDevices.remove(position - devices.size() - 2);
                            devices.add(device);
                            notifyItemChanged(0);
                            notifyItemMoved(position, devices.size());
                            notifyItemRangeChanged(devices.size(), getItemCount());
                        }
                        // Any accepted move sets the flag, even if a later move undoes it, so
                        // saveChanges then sends the binding anyway.
                        devicesChanged = true;
                    }
                });
                return deviceViewHolder;
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_detail_header, parent, false);
                return new HeaderViewHolder(view);
            } else {
                // Type 2 is a 40dp text row built in code. It is wrapped in a DeviceViewHolder
                // whose id lookups find nothing in a bare TextView, and onBindViewHolder does
                // nothing for type 2.
                TextView tv = new TextView(parent.getContext());
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(parent.getContext(), 40));
                tv.setLayoutParams(layoutParams);
                tv.setPadding(DensityUtil.dp2px(parent.getContext(), 22), 0, 0, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(14);
                tv.setTextColor(0xffb4b4b4);
                tv.setText(R.string.no_area_device);
                return new DeviceViewHolder(tv);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
                Device device = null;
                // The index rule matches the click handler: area devices get the delete icon and
                // others get the add icon, which tells the user which way the button moves them.
                if (position < devices.size() + 1) {
                    device = devices.get(position - 1);
                    deviceHolder.operateButton.setImageResource(R.mipmap.icon_config_delete);
                } else {
                    device = otherDevices.get(position - devices.size() - 2);
                    deviceHolder.operateButton.setImageResource(R.mipmap.icon_config_add);
                }
                // The tag must be refreshed on every bind because the click handler reads it as
                // the row's current position.
                deviceHolder.operateButton.setTag(Integer.valueOf(position));
                deviceHolder.nameText.setText(device.getAlias());
                deviceHolder.areaText.setText(device.getAreaName());
                deviceHolder.iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));
                bindStatus(device, deviceHolder.statusText);
            } else if (type == 1) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // The count covers only devices in the area. The move handler refreshes row 0 so
                // this line is rebound after each move.
                headerHolder.countText.setText(String.format(Locale.getDefault(), getString(R.string.x_count), devices.size()));
                if (area != null) {
                    headerHolder.nameInput.setText(area.name);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Both lists plus two fixed rows, the header and the text row, so an empty screen
            // still has 2 rows.
            return devices.size() + otherDevices.size() + 2;
        }

        private void bindStatus(Device device, TextView statusText) {
            // 处理设备状态(在线/离线)
            if (DeviceInfoMap.getShowStatusInDeviceList(device.type)) {
                int statusVisible = View.VISIBLE;
                statusText.setVisibility(statusVisible);
                if (device.isOnLine()) {
                    statusText.setText(R.string.online);
                    statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.colorPrimary));
                } else {
                    statusText.setText(R.string.offline);
                    statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.text_normal_light));
                }
            } else {
                statusText.setVisibility(View.GONE);
            }
        }
    }
}
