/*
 * Lets the user pick several of their own devices and passes the chosen IDs to ShareAddFragment
 * for a batch grant. loadDevices fetches share info and drops devices that others shared to this
 * user. showDevices then sorts the rest into shareInfos. selectedIds is the state shared by the
 * row click handler, the select-all toggle and openShareUserPage. updateSelectAllIcon shows
 * whether every listed device is selected. The title's OK button is visible only while the list
 * has devices.
 */
package com.elralio.smarthome.ui.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceShareApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceShareInfoBean;
import com.elralio.smarthome.support.api.bean.DeviceShareInfoListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class BatchShareDeviceFragment extends BaseStackFragment {

    /**
     * Sorted devices that the adapter shows. Positions in this list are the row tags that the
     * click handler reads.
     */
    private ArrayList<DeviceShareInfoBean> shareInfos = new ArrayList<>();
    /**
     * IDs of the chosen devices, kept in a set so that toggling and select-all never duplicate an
     * ID. It is cleared on each successful load, so IDs from an earlier list don't carry over.
     */
    private HashSet<String> selectedIds = new HashSet<>();

    private TitleView titleView;

    private View contentLayout;
    private ImageView selectAllIcon;
    private RecyclerView deviceList;
    private BatchDeviceAdapter deviceAdapter;
    private View emptyLayout;

    private void loadDevices() {
        // The "get_data" tag pairs this loading dialog with the dismissDialog call in each
        // callback.
        DialogManager.showLoading(fragmentManager, "get_data");
        DeviceShareApi.getInstance().queryDeviceShareInfo(new ResultCallback<DeviceShareInfoListBean>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(errMsg);
            }

            @Override
            public void onSuccess(DeviceShareInfoListBean obj) {
                selectedIds.clear();
                // 去掉别人分享给我的设备
                if (obj.things!=null){
                    // Walks backwards so that removing index i doesn't shift entries still to be
                    // visited. For example, with [A, B shared, C] it keeps C, removes B, then
                    // keeps A.
                    for (int i = obj.things.size() - 1;i>=0;i--){
                        if (obj.things.get(i).isShared()){
                            obj.things.remove(i);
                        }
                    }
                }
                showDevices(obj.things);
                DialogManager.dismissDialog(fragmentManager, "get_data");
            }
        });
    }

    private void openShareUserPage() {
        // Reuses a ShareAddFragment that is already in the activity's stack when one exists,
        // replacing its arguments with the current selection. Request code 2 tags the result.
        ShareAddFragment addFragment = ((BaseStackActivity)fragmentManager).findFragment(ShareAddFragment.class);
        if (addFragment == null) {
            addFragment = new ShareAddFragment();
        }
        Bundle args = new Bundle();
        // The list follows the HashSet's iteration order, not the order on screen.
        ArrayList<String> deviceIds = new ArrayList<>(selectedIds);
        args.putStringArrayList("deviceIdList", deviceIds);
        addFragment.setArguments(args);
        startForResult(addFragment, 2);
    }

    private void updateSelectAllIcon() {
        // The icon shows as checked only when the list is non-empty and the two sizes match.
        // Matching sizes mean full selection because selectedIds is filled only with IDs taken
        // from shareInfos.
        if (shareInfos.size() != 0 && shareInfos.size() == selectedIds.size()) {
            selectAllIcon.setImageResource(R.mipmap.icon_selected_mark);
        } else {
            selectAllIcon.setImageResource(R.drawable.shape_circle_hollow_grey);
        }
    }

    /**
     * Sorts ascending by Device.getSortStr. It applies to shareInfos because DeviceShareInfoBean
     * is sorted as a Device.
     */
    private Comparator<Device> deviceComparator = new Comparator<Device>() {
        @Override
        public int compare(Device d1, Device d2) {
            return d1.getSortStr().compareTo(d2.getSortStr());
        }
    };

    public void showDevices(List<DeviceShareInfoBean> devices) {
        // On null or empty input, shareInfos keeps its old contents. Only the visibility switches
        // to the empty layout, and the OK button is hidden.
        if (devices != null && !devices.isEmpty()) {
            shareInfos.clear();
            shareInfos.addAll(devices);
            Collections.sort(shareInfos, deviceComparator);
            // A full refresh is needed because both the contents and the order of the list were
            // replaced.
            deviceAdapter.notifyDataSetChanged();
            titleView.getRightText().setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            titleView.getRightText().setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_batch_device_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadDevices();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.share_manage))
                .setRightButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openShareUserPage();
                    }
                })
                .setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        contentLayout = rootView.findViewById(R.id.layout_content);
        emptyLayout = rootView.findViewById(R.id.layout_no_data);
        selectAllIcon = rootView.findViewById(R.id.btn_selected_all);
        selectAllIcon.setOnClickListener(this);
        deviceList = (RecyclerView)rootView.findViewById(R.id.rv_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(fragmentManager));
        deviceAdapter = new BatchDeviceAdapter();
        deviceList.setAdapter(deviceAdapter);

        // OK stays hidden until showDevices receives at least one device.
        titleView.getRightText().setVisibility(View.GONE);
    }

    @Override
    public void onClickView(View view) {
        if (view == selectAllIcon) {
            // If everything is selected, the toggle clears the selection. Otherwise it adds every
            // listed ID, so a partial selection becomes full rather than cleared.
            if (shareInfos.size() != 0 && shareInfos.size() == selectedIds.size()) {
                selectedIds.clear();
            } else {
                for(Device device : shareInfos) {
                    selectedIds.add(device.deviceId);
                }
            }
            updateSelectAllIcon();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    class BatchDeviceViewHolder extends RecyclerView.ViewHolder {
        public View itemContent;
        public TextView nameText;
        public ImageView iconImage;
        public ImageView operateImage;

        BatchDeviceViewHolder(View view) {
            super(view);
            itemContent = view.findViewById(R.id.item_content);
            nameText = view.findViewById(R.id.tv_name);
            iconImage = view.findViewById(R.id.iv_icon);
            operateImage = view.findViewById(R.id.btn_operate);
        }
    }

    class BatchDeviceAdapter extends RecyclerView.Adapter<BatchDeviceViewHolder> {
        @Override
        public BatchDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_detail_device, parent, false);
            BatchDeviceViewHolder viewHolder = new BatchDeviceViewHolder(rootView);
            viewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set in onBindViewHolder, so each bind must
                    // refresh the tag for this lookup to hit the right device.
                    int pos = (Integer)v.getTag();
                    Device device = shareInfos.get(pos);
                    if (selectedIds.contains(device.deviceId)) {
                        selectedIds.remove(device.deviceId);
                    } else {
                        selectedIds.add(device.deviceId);
                    }
                    // Only this row is redrawn. The select-all icon is recomputed afterwards
                    // because one toggle can complete or break the full selection.
                    BatchDeviceAdapter.this.notifyItemChanged(pos);
                    updateSelectAllIcon();
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BatchDeviceViewHolder holder, int position) {
            DeviceShareInfoBean device = shareInfos.get(position);
            holder.itemContent.setTag(position);
            holder.nameText.setText(device.getAlias());
            int iconResId = DeviceInfoMap.getIconByType(device.type);
            holder.iconImage.setImageResource(iconResId);
            boolean selected = selectedIds.contains(device.deviceId);
            // The check mark or the hollow circle mirrors whether the device is in selectedIds,
            // and it is rebuilt on every bind.
            holder.operateImage.setImageResource(selected ? R.mipmap.icon_selected_mark : R.drawable.shape_circle_hollow_grey);
        }

        @Override
        public int getItemCount() {
            return shareInfos.size();
        }
    }
}
