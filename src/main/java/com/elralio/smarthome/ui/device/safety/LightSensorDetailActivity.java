/*
 * Shows one light sensor's detail screen. It reads the device from the application's device cache
 * and draws it from the cached thing data. It then fetches the latest thing data from
 * DeviceRepository and draws again. DeviceEvent messages on the main thread trigger further
 * redraws. Each redraw parses the reported JSON into LightData and keeps the last brightness and
 * light type it saw. From those it picks a level image, a level text and a Lux reading, or shows a
 * no-light message.
 */
package com.elralio.smarthome.ui.device.safety;

import com.alibaba.fastjson.JSON;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.LightData;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightSensorDetailActivity extends BaseStackActivity {

    private Device device;
    /**
     * Both values start at 0 and survive between refreshes. A report that lacks a field keeps the
     * earlier value, and until any report arrives the screen shows the no-light state.
     */
    private int brightness;
    private int lightType;

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private ImageView statusImage;
    private TextView valueText;
    private View levelLayout;
    private TextView statusText;
    private TextView noLightText;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_light_sensor;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // The generic title is a placeholder that refreshView replaces with the device alias. The
        // more button reads device when clicked, so it relies on the lookup below having
        // succeeded.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LightSensorDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        levelLayout = findViewById(R.id.layout_level);
        statusImage = findViewById(R.id.iv_status);
        valueText = findViewById(R.id.tv_value);
        statusText = findViewById(R.id.tv_status);
        noLightText = findViewById(R.id.tv_no_light);
        //交互逻辑
        String deviceId = getIntent().getStringExtra("deviceId");
        // The id comes from the launching intent. If the cache has no such device, the activity
        // finishes and returns before refreshView, which would otherwise dereference a null
        // device.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }

        // Draws at once from whatever thing data the cached device already holds, then asks for
        // fresher data that redraws the screen when it arrives.
        refreshView();
        loadThingData();
    }

    private void loadThingData() {
        // On success the fetched data is written onto the shared cached Device object, so other
        // readers of the cache see it too. Failures are ignored and the first rendering stays on
        // screen.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData result) {
                if (device == null) {
                    return;
                }
                device.thingData = result;
                refreshView();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    private void refreshView() {
        // The online check only toggles the offline and device panels; the values below are still
        // parsed and set while offline.
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        //设置数值
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        // reported is a JSON string parsed by fastjson. Each property object carries its number in
        // value.
        if (reported != null) {
            LightData lightData = JSON.parseObject(reported, LightData.class);
            if (lightData.lightType != null) this.lightType = lightData.lightType.value;
            if (lightData.Brightness != null) this.brightness = lightData.Brightness.value;
        }
        // Example: brightness 350 with lightType 1 shows the level-2 image, the medium text and
        // "350 Lux". Any lightType other than 0 or 1 falls to the high level.
        if (this.brightness > 0) {
            valueText.setVisibility(View.VISIBLE);
            levelLayout.setVisibility(View.VISIBLE);
            noLightText.setVisibility(View.GONE);
            //判断等级
            if (this.lightType == 0) {
                statusImage.setImageResource(R.mipmap.image_light_sensor_level1);
                statusText.setText("当前亮度：低");
            } else if (this.lightType == 1) {
                statusImage.setImageResource(R.mipmap.image_light_sensor_level2);
                statusText.setText("当前亮度：中");
            } else {
                statusImage.setImageResource(R.mipmap.image_light_sensor_level3);
                statusText.setText("当前亮度：高");
            }
            //显示
            valueText.setText(String.format(Locale.getDefault(), "%d Lux", this.brightness));
        } else {
            // A zero or negative brightness hides the Lux value and the level row and shows the
            // no-light text with the level-0 image.
            statusImage.setImageResource(R.mipmap.image_light_sensor_level0);
            valueText.setVisibility(View.GONE);
            levelLayout.setVisibility(View.GONE);
            noLightText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickView(View view) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        if (device == null) {
            return;
        }
        // Re-reads the device from the cache so later redraws use the current cached object; if
        // the device has been removed, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }

        // Action 0 redraws unconditionally. Action 1 redraws only when the event names this
        // device. Any other action is ignored.
        switch (deviceEvent.action) {
            case 0:
                refreshView();
                break;
            case 1:
                if (deviceEvent.device != null) {
                    if (TextUtils.equals(device.deviceId, deviceEvent.device.deviceId)) {
                        refreshView();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Pops the top stacked fragment if it allows popping; otherwise falls back to the default
        // back handling.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }
}
