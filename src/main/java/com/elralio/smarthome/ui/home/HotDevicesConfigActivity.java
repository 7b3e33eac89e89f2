/*
 * Lets the user pick which devices are shown as hot devices. Loading fetches the user's current
 * hot devices, then all devices of type 0, and keeps the ones not already chosen as candidates.
 * Both lists share one RecyclerView: a title row, the chosen devices, a separator row, then the
 * candidates. Each device row's button moves that device between the two lists, and adding stops
 * once three are chosen. The confirm button passes the chosen ids to deleteThings; on success it
 * posts HotDeviceEvent(0) and closes the screen.
 */
package com.elralio.smarthome.ui.home;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.util.ClickThrottle;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.event.HotDeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HotDevicesConfigActivity extends BaseStackActivity {

	private TitleView titleView;
	private View emptyView;
	private PtrLayout refreshLayout;
	private RecyclerView recyclerView;
	private HotDeviceAdapter adapter;

	private Activity activity;

	/**
	 * The adapter reads these two lists directly to map positions to devices, so each change to
	 * them needs a matching notify call.
	 */
	private List<Device> selectedDevices = new ArrayList<>();  // 常用设备
	private List<Device> candidateDevices = new ArrayList<>();  // 可选设备
	/**
	 * Set by pull-to-refresh so that loadDevices does not also show the loading dialog;
	 * loadDevices clears it straight away.
	 */
	private boolean refreshing = false;


	@Override
	public boolean isTranslucentSupported() {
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
		titleView.setTitle("设置常用设备")
				.setRightButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveHotDevices();
					}
				})
				.attachActivity(this);

		emptyView = findViewById(R.id.layout_nodata);

		recyclerView = findViewById(R.id.rv_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new HotDeviceAdapter();
		recyclerView.setAdapter(adapter);

		refreshLayout = findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				loadDevices();
			}
		});

		loadDevices();
	}

	@Override
	public void onClickView(View v) {

	}

	// 保存当前的常用设备
	private void saveHotDevices() {
		DialogManager.showLoading(activity, "get_data");
		List<String> deviceIdList = new ArrayList<>();
		for (Device device : selectedDevices) {
			deviceIdList.add(device.deviceId);
		}
		// On failure the screen stays open with its lists unchanged, so confirm can be tapped
		// again.
		DeviceRepository.getInstance().deleteThings(deviceIdList, new ResultCallback<Object>() {
			@Override
			public void onSuccess(Object bean) {
				DialogManager.dismissDialog(activity, "get_data");
				EventBus.getDefault().post(new HotDeviceEvent(0));
				finish();
			}

			@Override
			public void onFailure(int code, String message) {
				DialogManager.dismissDialog(activity, "get_data");
				ToastUtil.showToast(message);
			}
		});
	}

	// 获取常用设备列表
	private void loadDevices() {
		if (!refreshing) {
			DialogManager.showLoading(activity, "get_data");
		}
		refreshing = false;
		// The two requests are chained: devices of type 0 are fetched only after the current list
		// arrives, because the difference needs its ids. A failure at either step dismisses the
		// dialog and stops the refresh indicator, and the previous lists stay on screen.
		DeviceRepository.getInstance().fetchUserDevices(new ResultCallback<DeviceListBean>() {
			@Override
			public void onSuccess(final DeviceListBean bean) {
				// 当前所有常用设备
				final List<Device> currentDevices = bean.getThings();
				// Example: current ids {A, C} and all devices {A, B, C, D} give the candidates B
				// and D, in the order of the full list.
				final HashSet<String> currentDevicesMap = new HashSet<>();
				for (Device device : currentDevices) {
					currentDevicesMap.add(device.deviceId);
				}
				// 获取所有设备，然后求差集得到候选设备
				DeviceRepository.getInstance().fetchDevicesByType(0, new ResultCallback<DeviceListBean>() {
					@Override
					public void onSuccess(DeviceListBean bean) {
						List<Device> allDevices = bean.getThings();
						// This local list shadows the field; updateDeviceLists copies it into the
						// field.
						List<Device> candidateDevices = new ArrayList<>();
						for (Device device : allDevices) {
							if (!currentDevicesMap.contains(device.deviceId)) {
								candidateDevices.add(device);
							}
						}
						updateDeviceLists(currentDevices, candidateDevices);
						DialogManager.dismissDialog(activity, "get_data");
						refreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(int code, String message) {
						DialogManager.dismissDialog(activity, "get_data");
						ToastUtil.showToast(message);
						refreshLayout.setRefreshing(false);
					}
				});
			}

			@Override
			public void onFailure(int code, String message) {
				DialogManager.dismissDialog(activity, "get_data");
				ToastUtil.showToast(message);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	// 更新常用设备显示列表
	private void updateDeviceLists(List<Device> currentDevices, List<Device> candidateDevices) {
		this.selectedDevices.clear();
		this.candidateDevices.clear();
		this.selectedDevices.addAll(currentDevices);
		this.candidateDevices.addAll(candidateDevices);
		adapter.notifyDataSetChanged();

		// With both lists empty the adapter would still report the title and separator rows, so
		// the list is swapped for the empty view.
		if (selectedDevices.size() <= 0 && this.candidateDevices.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Positions: 0 is the title (type 1), 1 to n are the n chosen devices, n+1 is the separator
	 * (type 2), and the m candidates follow from n+2. With n = 2 and m = 3 that gives title 0,
	 * chosen 1–2, separator 3 and candidates 4–6, seven rows in all.
	 */
	class HotDeviceAdapter extends RecyclerView.Adapter<HotDeviceViewHolder> {

		/**
		 * A tap that arrives within the throttle interval of the last accepted tap is ignored.
		 */
		private ClickThrottle clickGuard = new ClickThrottle();

		@Override
		public HotDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			if (viewType == 0) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_hot_config, parent, false);
				HotDeviceViewHolder viewHolder = new HotDeviceViewHolder(view);
				viewHolder.operateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickGuard.isWithinInterval()) {
							return;
						} else {
							clickGuard.markTime();
						}
						// The position comes from the tag set at bind time. The
						// notifyItemRangeChanged calls below rebind the shifted rows so that their
						// tags and buttons match the new layout.
						int position = (int) v.getTag();
						// Removing: row p is chosen device p - 1, and it is appended to the
						// candidates, so the row moves to the last position. With n = 2 and m = 3,
						// tapping row 1 removes chosen index 0 and moves the row to 6; the
						// separator is then at 2.
						if (position < selectedDevices.size() + 1) {
							Device device = selectedDevices.get(position - 1);
							selectedDevices.remove(position - 1);
							candidateDevices.add(device);
							notifyItemMoved(position, getItemCount() - 1);
							notifyItemRangeChanged(position, getItemCount());
						} else {
							if (selectedDevices.size() < 3) {
								// Adding: row p is candidate p - n - 2, and once added it lands at
								// the new chosen size. With n = 1, tapping row 4 takes candidate 1
								// and moves it to position 2, just above the separator, which is
								// now at 3.
								Device device = candidateDevices.get(position - selectedDevices.size() - 2);
								candidateDevices.remove(position - selectedDevices.size() - 2);
								selectedDevices.add(device);
								notifyItemMoved(position, selectedDevices.size());
								notifyItemRangeChanged(selectedDevices.size(), getItemCount());
								// Half a second later the list scrolls back to the top, where the
								// chosen section is.
								recyclerView.postDelayed(new Runnable() {
									@Override
									public void run() {
										recyclerView.scrollToPosition(0);
									}
								}, 500);
							} else {
								// Three are already chosen; onBindViewHolder also hides the add
								// button in this case.
								ToastUtil.showToast("超过数量上限");
							}
						}
					}
				});
				return viewHolder;
			} else if (viewType == 1) {
				// The title row is built in code, 50 dp tall with 20 dp of left padding. Its
				// holder finds none of the row views, which is harmless because onBindViewHolder
				// touches them only for device rows.
				TextView textView = new TextView(parent.getContext());
				textView.setLayoutParams(new RecyclerView.LayoutParams(
						RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(parent.getContext(), 50)));
				textView.setPadding(DensityUtil.dpToPx(parent.getContext(), 20), 0, 0, 0);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextSize(15);
				textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.text_title));
				textView.setBackgroundResource(R.color.white);
				textView.setText("常用设备");
				return new HotDeviceViewHolder(textView);
			} else {
				View view = new View(parent.getContext());
				view.setLayoutParams(new RecyclerView.LayoutParams(
						RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(parent.getContext(), 16)));
				return new HotDeviceViewHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(@NonNull HotDeviceViewHolder holder, int position) {
			if (getItemViewType(position) == 0) {
				Device device;
				if (position < selectedDevices.size() + 1) {
					device = selectedDevices.get(position - 1);
					holder.operateButton.setImageResource(R.mipmap.icon_config_delete);
					holder.operateButton.setVisibility(View.VISIBLE);
				} else {
					device = candidateDevices.get(position - selectedDevices.size() - 2);
					holder.operateButton.setImageResource(R.mipmap.icon_config_add);
					// INVISIBLE rather than GONE keeps the row's layout the same while the add
					// button is hidden at the limit.
					if (selectedDevices.size() >= 3) {
						holder.operateButton.setVisibility(View.INVISIBLE);
					} else {
						holder.operateButton.setVisibility(View.VISIBLE);
					}
				}
				// The click listener reads this back to find which list, and which index, the row
				// belongs to.
				holder.operateButton.setTag(position);
				holder.nameText.setText(device.getAlias());
				holder.iconImage.setImageResource(DeviceInfoMap.getIconByDevice(device));
			}
		}

		@Override
		public int getItemCount() {
			// The two extra rows are the title and the separator, so the count is at least 2 even
			// with no devices.
			return selectedDevices.size() + candidateDevices.size() + 2;
		}

		// 0 为标题，常用设备之后为分隔，其余为设备条目
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 1;
			}
			// The separator sits right after the last chosen device, so its position shifts as
			// devices are added or removed.
			if (position == selectedDevices.size() + 1) {
				return 2;
			}
			return 0;
		}
	}

	class HotDeviceViewHolder extends RecyclerView.ViewHolder {

		private TextView nameText;
		private ImageView iconImage;
		private ImageView operateButton;

		/**
		 * For the title and separator views these lookups return null; only device rows use the
		 * fields.
		 */
		HotDeviceViewHolder(View itemView) {
			super(itemView);

			nameText = itemView.findViewById(R.id.tv_name);
			iconImage = itemView.findViewById(R.id.iv_icon);
			operateButton = itemView.findViewById(R.id.btn_operate);
		}
	}
}
