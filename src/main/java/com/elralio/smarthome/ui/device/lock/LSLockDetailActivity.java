/*
 * Shows the detail screen for one lock device, taken from the application's device cache by the
 * "deviceId" intent extra, and finishes at once if the cache has no entry. The screen is drawn
 * from cached thing data, then loadThingData fetches the latest data and redraws with the changed
 * flag set. That flag is the only path that copies the reported status into the device. EventBus
 * device events redraw without the flag, and the record and share buttons open separate screens
 * with the device id and type.
 */
package com.elralio.smarthome.ui.device.lock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.lock.record.LSLockRecordActivity;
import com.elralio.smarthome.ui.device.wozailock.data.LockData;
import com.elralio.smarthome.ui.share.ShareUsersActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LSLockDetailActivity extends BaseStackActivity {
	private Device device;
	
	private TitleView titleView;
	private View offlineLayout;
	private View deviceLayout;
	private View bottomLayout;
	
	private View unlockButton;
	private View unlockRecordButton;
	private View shareButton;
	
	private void loadThingData() {
		DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
			@Override
			public void onSuccess(ThingData data) {
				// onEvent can set device to null when it leaves the cache, and a reply arriving
				// after that is dropped.
				if (device == null)
					return;
				device.thingData = data;
				// Passing true marks this as freshly fetched data, so refreshUi copies its status
				// onto the device.
				refreshUi(true);
			}
			
			@Override
			public void onFailure(int errorCode, String message) {
			}
		});
	}
	
	/**
	 * changed is true only for data just fetched by loadThingData; redraws from initView and
	 * events pass false and leave device.status untouched.
	 */
	private void refreshUi(boolean changed) {
		titleView.setTitleText(device.getAlias());
		
		if (device.isOnLine()) {
			offlineLayout.setVisibility(View.GONE);
			deviceLayout.setVisibility(View.VISIBLE);
		} else {
			offlineLayout.setVisibility(View.VISIBLE);
			deviceLayout.setVisibility(View.GONE);
		}
		
		// A shared device hides only the share button here, not the whole bottom layout.
		if (device.isShared()) {
			shareButton.setVisibility(View.GONE);
		} else {
			shareButton.setVisibility(View.VISIBLE);
		}
		
		// With no reported JSON nothing below runs, so status is not updated even when changed is
		// true.
		String reportedJson = device.getThingData().getProperties().getMetadata().getReported();
		if (reportedJson != null) {
			LockData data = JSON.parseObject(reportedJson, LockData.class);
			if (changed) {
				// A missing Status field keeps the previous device.status.
				if (data.Status != null) {
					device.status = data.Status.value;
				}
			}
			
			IntegerValueBean lockState = data.LockState;
		}
	}
	
	@Override
	public boolean isEventBusEnabled() {
		return true;
	}
	
	@Override
	protected View getStatusBarPaddingView() {
		return titleView;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_lslock_detail;
	}
	
	@Override
	protected void initView() {
		titleView = findViewById(R.id.title_view);
		titleView.setTitleText(this.getString(R.string.unknown_device))
			.setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressedSupport();
				}
			}).setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LSLockDetailActivity.this, DeviceMoreActivity.class);
					intent.putExtra("deviceId", device.deviceId);
					startActivity(intent);
				}
			});
		
		offlineLayout = findViewById(R.id.layout_offline);
		deviceLayout = findViewById(R.id.layout_device);
		bottomLayout = findViewById(R.id.layout_bottom);
		
		unlockButton = findViewById(R.id.btn_unlock);
		unlockRecordButton = findViewById(R.id.btn_unlock_record);
		shareButton = findViewById(R.id.btn_lock_share);
		unlockButton.setOnClickListener(this);
		unlockRecordButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		String deviceId = getIntent().getStringExtra("deviceId");
		
		device = MainApplication.getInstance().getDeviceCache().get(deviceId);
		
		if (device == null) {
			finish();
			return;
		}
		
		// Passing false means this draw uses the cache's existing data, so the device status is
		// left as it is.
		refreshUi(false);
		loadThingData();
	}
	
	@Override
	public void onBackPressedSupport() {
		// Pops the top fragment if it can pop, otherwise leaves the activity; the cast requires a
		// BaseStackFragment on top.
		BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
		if (fragment != null && fragment.canPop()) {
			fragment.popFragment();
		} else {
			super.onBackPressedSupport();
		}
	}
	
	@Override
	public void onClickView(View v) {
		// Record and share taps each open their own screen, given the device id and type; the
		// record screen is LSLockRecordActivity.
		if (v == unlockRecordButton) {
			Intent intent = new Intent(LSLockDetailActivity.this, LSLockRecordActivity.class);
			intent.putExtra("deviceId", device.deviceId);
			intent.putExtra("type", device.type);
			startActivity(intent);
		} else if (v == shareButton) {
			Intent intent = new Intent(LSLockDetailActivity.this, ShareUsersActivity.class);
			intent.putExtra("deviceId", device.deviceId);
			intent.putExtra("type", device.type);
			startActivity(intent);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeviceEvent event) {
		if (device == null)
			return;
		// Reloads the device from the cache on each event before checking the action, and closes
		// the screen if the device was removed.
		device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
		if (device == null) {
			finish();
			return;
		}
		
		// Action 0 always redraws; action 1 redraws only when the event's device has the same id;
		// other actions do nothing.
		switch (event.action) {
			case 0:
				refreshUi(false);
				break;
			case 1:
				if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
					refreshUi(false);
				}
				break;
			default:
				break;
		}
	}
}
