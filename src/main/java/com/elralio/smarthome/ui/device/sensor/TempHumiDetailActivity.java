/*
 * Shows a temperature and humidity sensor's detail screen, finding the device in the application
 * cache by the "deviceId" intent extra and closing the screen when it is absent. The screen
 * renders cached data, fetches the latest thing data from DeviceRepository and renders again, and
 * also re-renders on main-thread DeviceEvents. refreshDisplay shows the reported string values as
 * they are and parses them to floats for a comfort grid of humidity and temperature bands. The
 * chosen cell calls one of three show helpers, which set a message and swap the root background.
 * Back presses pop a stacked fragment first when one allows it.
 */
package com.elralio.smarthome.ui.device.sensor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.StringValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.sensor.data.TempHumiData;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TempHumiDetailActivity extends BaseStackActivity {
    // 标题栏
    private TitleView titleView;
    /**
     * Its background image is replaced by the show helpers on every classified refresh.
     */
    private View rootLayout;
    private TextView contentText;
    private TextView temperatureText;
    private TextView humidityText;

    private Device device;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temphumi_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        rootLayout = findViewById(R.id.layout_root);
        titleView = (TitleView) findViewById(R.id.title_view);
        // The back button routes through onBackPressedSupport, so it pops a stacked fragment
        // before leaving.
        titleView.setTitle(getString(R.string.unknown_device))
                .setWhiteTheme(true)
                .setLeftButton(R.mipmap.icon_back_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TempHumiDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        contentText = (TextView) findViewById(R.id.tv_content);
        temperatureText = (TextView) findViewById(R.id.tv_temperature);
        humidityText = (TextView) findViewById(R.id.tv_humidity);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        refreshDisplay();
        loadThingData();
    }

    @Override
    public void onBackPressedSupport() {
        // Back pops the top stacked fragment only when it reports it can pop; otherwise the
        // default back handling runs.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment!=null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // device stays null if an earlier event found it removed from the cache, so later events
        // stop here.
        if (device == null) {
            return;
        }
        // device is reassigned directly, so a removed device leaves it null. That is why the fetch
        // callback checks for null.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        switch (event.action) {
            case 0:
                refreshDisplay();
                break;
            case 1:
                // 仅处理当前设备的事件
                if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    refreshDisplay();
                }
                break;
            default:
                break;
        }
    }

    // 加载设备物数据
    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                // Null here means an event found the device removed from the cache while the
                // request was pending, so the result is dropped.
                if (device == null) {
                    return;
                }
                device.thingData = data;
                refreshDisplay();
            }
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    // 刷新界面
    private void refreshDisplay() {
        titleView.setTitle(device.getAlias());
        String metadata = device.getThingData().getProperties().getMetadata().getReported();
        if (metadata != null) {
            TempHumiData tempHumiData = JSON.parseObject(metadata, TempHumiData.class);
            // These defaults drive the classification whenever a reading is absent or not numeric.
            // For example, humidity "abc" displays "abc" but classifies as 50.
            float temperature = 20.0F;
            float humidity = 50F;
            if (tempHumiData.CurrentTemperature != null) {
                temperatureText.setText(tempHumiData.CurrentTemperature.value);
                try {
                    temperature = Float.parseFloat(tempHumiData.CurrentTemperature.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                temperatureText.setText("--");
            }
            if (tempHumiData.CurrentHumidity != null) {
                humidityText.setText(tempHumiData.CurrentHumidity.value);
                try {
                    humidity = Float.parseFloat(tempHumiData.CurrentHumidity.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                humidityText.setText("--");
            }
            // Humidity bands are [80,100], [30,80) and [0,30), and temperature bands are <=18, >18
            // to 27, and >27 with upper limits. Example: 22 degrees with 45 humidity reaches the
            // comfortable branch. The damp-mild cell uses the cold background and the dry-mild
            // cell the hot one. Values outside every cell, such as humidity 120, match nothing and
            // leave the previous message and background in place.
            if (humidity >= 80 && humidity <= 100 && temperature <= 18) {// 湿冷
                showColdState("湿冷", "注意保暖，建议除湿");
            } else if (humidity >= 30 && humidity < 80 && temperature >=0 && temperature <= 18) {// 偏冷
                showColdState("偏冷", "注意保暖");
            } else if (humidity >= 30 && humidity < 80 && temperature < 0) {// 寒冷
                showColdState("寒冷", "防寒保暖，刻不容缓");
            } else if (humidity >= 0 && humidity < 30 && temperature <= 18) {// 干冷
                showColdState("干冷", "注意保暖，补充水分");
            } else if (humidity >= 80 && humidity <= 100 && temperature > 18 && temperature <= 27) {// 潮湿
                showColdState("潮湿", "影响身体健康，建议除湿");
            } else if (humidity >= 30 && humidity < 80 && temperature > 18 && temperature <= 27) {// 舒适
                showComfortableState("舒适", "温湿度适宜");
            } else if (humidity >= 0 && humidity < 30 && temperature > 18 && temperature <= 27) {// 干燥
                showHotState("干燥", "注意补充水分");
            } else if (humidity >= 80 && humidity <= 100 && temperature > 27&& temperature <= 60) {// 湿热
                showHotState("湿热", "注意防暑降温，建议除湿");
            } else if (humidity >= 30 && humidity < 80 && temperature > 27 && temperature <= 40) {// 偏热
                showHotState("偏热", "注意防暑降温");
            } else if (humidity >= 30 && humidity < 80 && temperature > 40 && temperature <= 60) {// 炎热
                showHotState("炎热", "防暑降温，刻不容缓");
            } else if (humidity >= 0 && humidity < 30 && temperature > 27) {// 干热
                showHotState("干热", "注意防暑降温，补充水分");
            }
        }
    }

    // 显示寒冷状态
    private void showColdState(String humidity, String temperature) {
        contentText.setText(String.format("%s %s", humidity, temperature));
        rootLayout.setBackgroundResource(R.mipmap.bg_temphumi_cold);
    }

    // 显示舒适状态
    private void showComfortableState(String humidity, String temperature) {
        contentText.setText(String.format("%s %s", humidity, temperature));
        rootLayout.setBackgroundResource(R.mipmap.bg_temphumi_comfortable);
    }

    // 显示炎热状态
    private void showHotState(String humidity, String temperature) {
        contentText.setText(String.format("%s %s", humidity, temperature));
        rootLayout.setBackgroundResource(R.mipmap.bg_temphumi_hot);
    }
}
