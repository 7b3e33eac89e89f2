/*
 * Shows the detail screen for one lock device, found in the application's device cache by the
 * "deviceId" intent extra. initView must find the device before anything else runs; if the cache
 * has no entry, the activity finishes and nothing is drawn. The screen is drawn first from the
 * cached thing data, then loadThingData fetches the latest data and redraws when it succeeds.
 * EventBus device and back-lock events trigger redraws on the main thread. The buttons open a
 * keypad fragment or separate record and sharing screens, passing the device id and type.
 */
package com.elralio.smarthome.ui.device.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.elralio.smarthome.support.event.lock.BackLockEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.lock.data.WLLockData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.elralio.smarthome.ui.share.ShareUsersActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DTLockDetailActivity extends BaseStackActivity {
	private Device device;
	
	private TitleView titleView;
	private View offlineLayout;
	private View deviceLayout;
	private View bottomLayout;
	
	private View unlockButton;
	private View unlockRecordButton;
	private View shareButton;
	
	private ImageView batteryIcon;
	private ImageView backLockIcon;
	private TextView batteryText;
	private TextView backLockText;
	
	private void loadThingData() {
		// Failures are ignored, so the screen keeps whatever the cached thing data showed.
		DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
			@Override
			public void onSuccess(ThingData data) {
				// onEvent(DeviceEvent) sets device to null when the cache drops it, and this reply
				// can arrive after that, so drawing is skipped.
				if (device == null)
					return;
				// The fetched data replaces the thing data on the Device object, so later redraws
				// triggered by events also use it.
				device.thingData = data;
				refreshUi();
			}
			
			@Override
			public void onFailure(int errorCode, String message) {
			}
		});
	}
	
	/**
	 * Redraws every view from the current device, so it needs device to be non-null and the views
	 * bound by initView.
	 */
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
		
		// The reported state is a JSON string; when it is null, only the title, online and sharing
		// views change and the icons keep their previous images.
		String reportedJson = device.getThingData().getProperties().getMetadata().getReported();
		if (reportedJson != null) {
			WLLockData data = JSON.parseObject(reportedJson, WLLockData.class);
			IntegerValueBean lockState = data.LockState;
			IntegerValueBean power = data.ElectricitLevel;
			// A missing field leaves the battery views unchanged. Levels 0, 1 and 2 each map to
			// their own icon; any other value, for example 3 or -1, falls to the default and shows
			// the full icon.
			if (power != null) {
				switch (power.value) {
					case 0:
						batteryIcon.setImageResource(R.mipmap.icon_battery_empty);
						batteryText.setText("低");
						break;
					case 1:
						batteryIcon.setImageResource(R.mipmap.icon_battery_low);
						batteryText.setText("中");
						break;
					case 2:
						batteryIcon.setImageResource(R.mipmap.icon_battery_high);
						batteryText.setText("中");
						break;
					default:
						batteryIcon.setImageResource(R.mipmap.icon_battery_full);
						batteryText.setText("高");
						break;
				}
			}
			
			IntegerValueBean backLockState = data.BackLockState;
			if (backLockState != null) {
				// Only 0 counts as off; any other value, such as 1 or 2, shows the on icon and
				// text.
				if (backLockState.value == 0) {
					backLockIcon.setImageResource(R.mipmap.icon_lock_backlock_n);
					backLockText.setText(R.string.back_lock_off);
				} else {
					backLockIcon.setImageResource(R.mipmap.icon_lock_backlock_s);
					backLockText.setText(R.string.back_lock_on);
				}
			}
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
		return R.layout.activity_dtlock_detail;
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
					Intent intent = new Intent(DTLockDetailActivity.this, DeviceMoreActivity.class);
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
		
		batteryIcon = findViewById(R.id.iv_battery);
		backLockIcon = findViewById(R.id.iv_back_lock);
		
		batteryText = findViewById(R.id.tv_battery);
		backLockText = findViewById(R.id.tv_back_lock);
		
		String deviceId = getIntent().getStringExtra("deviceId");
		
		// From here on device is non-null, because the early return keeps refreshUi and
		// loadThingData from running on a missing device.
		device = MainApplication.getInstance().getDeviceCache().get(deviceId);
		
		if (device == null) {
			finish();
			return;
		}
		
		// Drawing from the cache first fills the screen at once; the network fetch redraws it
		// later.
		refreshUi();
		loadThingData();
	}
	
	@Override
	public void onBackPressedSupport() {
		// A fragment on top, such as the keypad, is popped first, and back leaves the activity
		// only when nothing can be popped. The cast requires any top fragment to be a
		// BaseStackFragment.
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
			// An existing keypad fragment is reused instead of adding a second one, and its
			// arguments are reset to this device on each tap.
			LockKeypadFragment keypadFragment = findFragment(LockKeypadFragment.class);
			if (keypadFragment == null) {
				keypadFragment = new LockKeypadFragment();
			}
			Bundle args = new Bundle();
			args.putString("deviceId", device.deviceId);
			args.putString("type", device.type);
			keypadFragment.setArguments(args);
			this.replaceFragment(R.id.layout_container, keypadFragment, true, true);
		} else if (v == unlockRecordButton) {
			Intent intent = new Intent(DTLockDetailActivity.this, DeviceRecordActivity.class);
			intent.putExtra("deviceId", device.deviceId);
			intent.putExtra("type", device.type);
			startActivity(intent);
		} else if (v == shareButton) {
			Intent intent = new Intent(DTLockDetailActivity.this, ShareUsersActivity.class);
			intent.putExtra("deviceId", device.deviceId);
			intent.putExtra("type", device.type);
			startActivity(intent);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeviceEvent event) {
		if (device == null)
			return;
		// The reference is reloaded from the cache on every event, even ones that draw nothing, so
		// the screen follows the cache's current Device object; a removed device closes the
		// screen.
		device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
		if (device == null) {
			finish();
			return;
		}
		
		// Action 0 redraws unconditionally, and action 1 redraws only when the event names this
		// device by id, so updates for other devices are ignored. Other actions leave the screen
		// as it is.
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
		// A back-lock change only needs a redraw from the state already stored on the device.
		refreshUi();
	}
}
