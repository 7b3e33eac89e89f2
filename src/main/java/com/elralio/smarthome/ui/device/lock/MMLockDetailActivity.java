/*
 * Shows the detail screen for one lock device and lets the user open the lock remotely. The device
 * is taken from the application's device cache by the "deviceId" intent extra, and the activity
 * finishes at once if the cache has no entry. Tapping unlock shows a loading dialog tagged
 * "open_lock" and sends an MQTT open command. The answer arrives later as a LockOpenEvent, which
 * closes that dialog and shows a success or failure dialog. Cached thing data is drawn first and
 * refreshed by loadThingData, and device and back-lock events redraw on the main thread.
 */
package com.elralio.smarthome.ui.device.lock;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.lock.BackLockEvent;
import com.elralio.smarthome.support.event.lock.LockOpenEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.lock.data.WLLockData;
import com.elralio.smarthome.ui.device.lock.manage.MMLockKeysActivity;
import com.elralio.smarthome.ui.device.wozailock.UnlockResultDialog;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MMLockDetailActivity extends BaseStackActivity {
	private Device device;
	
	private TitleView titleView;
	private View offlineLayout;
	private View deviceLayout;
	private View bottomLayout;
	
	private View unlockButton;
	private View unlockRecordButton;
	private View tempLockButton;
	
	/**
	 * Holds this activity for the dialog calls made inside listeners and event handlers; it is set
	 * at the start of initView.
	 */
	private Activity activity;
	
	private void loadThingData() {
		DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
			@Override
			public void onSuccess(ThingData data) {
				// onEvent(DeviceEvent) sets device to null when the cache drops it, so a late
				// reply is ignored.
				if (device == null)
					return;
				device.thingData = data;
				refreshUi();
			}
			
			@Override
			public void onFailure(int errorCode, String message) {
			}
		});
	}
	
	/**
	 * Sends the open command and returns without waiting; the result comes back later through
	 * onEvent(LockOpenEvent).
	 */
	private void openLock() {
		// This tag must match the one the LockOpenEvent handler dismisses, or the result event
		// will not close this dialog.
		DialogManager.showLoadingWithTimeout(activity, "open_lock", null);
		MqttRequests.sendRequest(LockCommands.buildOpenLockCommand(device.deviceId, null));
	}
	
	private void refreshUi() {
		titleView.setTitleText(device.getAlias());
		
		if (device.isOnLine()) {
			offlineLayout.setVisibility(View.GONE);
			deviceLayout.setVisibility(View.VISIBLE);
		} else {
			offlineLayout.setVisibility(View.VISIBLE);
			deviceLayout.setVisibility(View.GONE);
		}
		
		if (device.isShared()) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		
		// With null reported JSON, only the title, online and sharing views change.
		String reportedJson = device.getThingData().getProperties().getMetadata().getReported();
		if (reportedJson != null) {
			WLLockData wlLockData = JSON.parseObject(reportedJson, WLLockData.class);
			IntegerValueBean lockState = wlLockData.LockState;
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
		return R.layout.activity_mmlock_detail;
	}
	
	@Override
	protected void initView() {
		// Set first so that any dialog shown from a click or an event has an activity to attach
		// to.
		activity = this;
		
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
					Intent intent = new Intent(MMLockDetailActivity.this, DeviceMoreActivity.class);
					intent.putExtra("deviceId", device.deviceId);
					startActivity(intent);
				}
			});
		
		offlineLayout = findViewById(R.id.layout_offline);
		deviceLayout = findViewById(R.id.layout_device);
		bottomLayout = findViewById(R.id.layout_bottom);
		
		unlockButton = findViewById(R.id.btn_unlock);
		unlockRecordButton = findViewById(R.id.btn_unlock_record);
		tempLockButton = findViewById(R.id.btn_lock_temp);
		
		unlockButton.setOnClickListener(this);
		unlockRecordButton.setOnClickListener(this);
		tempLockButton.setOnClickListener(this);
		
		String deviceId = getIntent().getStringExtra("deviceId");
		
		// A missing device ends the activity before refreshUi and loadThingData run, so later code
		// assumes device is set.
		device = MainApplication.getInstance().getDeviceCache().get(deviceId);
		
		if (device == null) {
			finish();
			return;
		}
		
		refreshUi();
		loadThingData();
	}
	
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
		if (v == unlockButton) {
			openLock();
		} else if (v == unlockRecordButton) {
			Intent intent = new Intent(MMLockDetailActivity.this, DeviceRecordActivity.class);
			intent.putExtra("deviceId", device.deviceId);
			intent.putExtra("type", device.type);
			startActivity(intent);
		} else if (v == tempLockButton) {
			// The keys screen receives only the device id, while the record screen also gets the
			// type.
			Intent intent = new Intent(MMLockDetailActivity.this, MMLockKeysActivity.class);
			intent.putExtra("deviceId", device.deviceId);
			startActivity(intent);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeviceEvent event) {
		if (device == null)
			return;
		// Reloaded from the cache on every event so that later draws use its current Device
		// object; a removed device closes the screen.
		device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
		if (device == null) {
			finish();
			return;
		}
		
		// Action 0 always redraws; action 1 redraws only when the event carries this device's id;
		// other actions are ignored.
		switch (event.action) {
			case 0:
				refreshUi();
				break;
			case 1:
				if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
					refreshUi();
				}
				break;
			default:
				break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BackLockEvent event) {
		refreshUi();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LockOpenEvent event) {
		// Events for other devices, or with another keyType, are ignored and leave the loading
		// dialog open.
		if (TextUtils.equals(event.thingId, device.deviceId) && event.keyType == 5) {
			DialogManager.dismissDialog(activity, "open_lock");
			
			// State 1 shows the success dialog and state 0 the failure dialog; any other state
			// only closes the loading dialog.
			if (event.state == 1) {
				UnlockResultDialog dialog = new UnlockResultDialog(activity)
					.setTitleRes(R.string.unlock_success)
					.setContentText("")
					.setIconRes(R.mipmap.icon_unlock_success);
				dialog.show();
			} else if (event.state == 0) {
				UnlockResultDialog dialog = new UnlockResultDialog(activity)
					.setTitleRes(R.string.unlock_failed)
					.setContentText("")
					.setIconRes(R.mipmap.icon_unlock_failed);
				dialog.show();
			}
		}
	}
}
