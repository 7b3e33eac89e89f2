/*
 * Shows an air-quality sensor's detail screen for the device whose id arrives in the "deviceId"
 * intent extra. The device is looked up in the application's device cache, and the screen closes
 * when the id is not there. The screen then renders the cached data and asks DeviceRepository for
 * the latest thing data, rendering again when it arrives. refreshDisplay switches between the
 * online and offline layouts, parses the reported metadata JSON into AirRadioData, and for each of
 * six readings writes the value and picks a label from a threshold ladder. Main-thread
 * DeviceEvents re-read the device from the cache and re-render.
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
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.FloatValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.sensor.data.AirRadioData;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirRadioDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View offlineLayout, deviceLayout;

    private TextView pm25, pm25Desc;
    private TextView temperature, temperatureDesc;
    private TextView humidity, humidityDesc;
    private TextView formaldehyde, formaldehydeDesc;
    private TextView co2, co2Desc;
    private TextView pm10, pm10Desc;

    private Device device;

    // AirRadio相关数据
    private float pm25Value = 25;
    /**
     * Together with pm25Value above, these fields hold the readings shown until a report supplies
     * them. They persist across refreshes, so a reading missing from a later report keeps its last
     * value rather than resetting.
     */
    private float temperatureValue = 26;
    private float humidityValue = 49;
    private float formaldehydeValue = 0.01F;
    private float co2Value = 529;
    private float pm10Value = 30;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_en_hw;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .attachActivity(this)
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AirRadioDetailActivity.this, DeviceMoreActivity.class);
                        // device is assigned later in initView, but initView finishes the activity
                        // when device is null, so a click only happens once device is set.
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        pm25 = (TextView) findViewById(R.id.tv_pm25);
        pm25Desc = (TextView) findViewById(R.id.tv_pm25_desc);
        temperature = (TextView) findViewById(R.id.tv_temperature);
        temperatureDesc = (TextView) findViewById(R.id.tv_temperature_desc);
        humidity = (TextView) findViewById(R.id.tv_humidity);
        humidityDesc = (TextView) findViewById(R.id.tv_humidity_desc);
        formaldehyde = (TextView) findViewById(R.id.tv_formaldehyde);
        formaldehydeDesc = (TextView) findViewById(R.id.tv_formaldehyde_desc);
        co2 = (TextView) findViewById(R.id.tv_co2);
        co2Desc = (TextView) findViewById(R.id.tv_co2_desc);
        pm10 = (TextView) findViewById(R.id.tv_pm10);
        pm10Desc = (TextView) findViewById(R.id.tv_pm10_desc);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Cached data is rendered first so the screen is filled at once; loadThingData then
        // replaces thingData and renders again on success.
        refreshDisplay();
        loadThingData();
    }

    @Override
    public void onClickView(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device is re-read from the cache so that alias or online changes held in a newer
        // cached object are picked up. A device removed from the cache closes the screen.
        Device current = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (current == null) {
            finish();
            return;
        }
        device = current;
        // Action 0 refreshes for any device, and action 1 only when the event names this device.
        // Other actions still replace device but do not redraw.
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
                // The result is stored on whichever Device object device refers to when the
                // callback runs, which may be a newer cache entry than the one requested. Failures
                // are ignored, so the cached values stay on screen.
                device.thingData = data;
                refreshDisplay();
            }
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void refreshDisplay() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        // When reported is null, only the title and the online/offline layouts change and every
        // reading keeps its previous text.
        String metadata = device.getThingData().getProperties().getMetadata().getReported();
        if (metadata != null) {
            // A key absent from the JSON leaves its member null, and the matching field then keeps
            // its prior value.
            AirRadioData airRadio = JSON.parseObject(metadata, AirRadioData.class);
            if (airRadio.CurrentTemperature != null)
                temperatureValue = airRadio.CurrentTemperature.value;
            if (airRadio.CurrentHumidity != null)
                humidityValue = airRadio.CurrentHumidity.value;
            if (airRadio.HCHO != null)
                formaldehydeValue = airRadio.HCHO.value;
            if (airRadio.PM2_5 != null)
                pm25Value = airRadio.PM2_5.value;
            if (airRadio.CO2 != null)
                co2Value = airRadio.CO2.value;
            if (airRadio.PM10 != null)
                pm10Value = airRadio.PM10.value;

            // 根据设备数据设置组件信息
            // =================温度=================
            temperature.setText(String.format("%s℃", (int)temperatureValue));
            // The text truncates toward zero through the int cast, but the ladder compares the
            // unrounded float. Each branch is an inclusive upper bound and the first match wins.
            // For example, 0.5 displays "0℃" yet fails <= 0 and lands in the <= 10 label, and -3.5
            // displays "-3℃".
            if (temperatureValue <= -20) {
                temperatureDesc.setText("小心冻伤");
            } else if (temperatureValue <= 0) {
                temperatureDesc.setText("注意防寒");
            } else if (temperatureValue <= 10) {
                temperatureDesc.setText("添加棉衣");
            } else if (temperatureValue <= 15) {
                temperatureDesc.setText("大衣围巾");
            } else if (temperatureValue <= 22) {
                temperatureDesc.setText("请穿外套");
            } else if (temperatureValue <= 28) {
                temperatureDesc.setText("温馨小窝");
            } else if (temperatureValue <= 36) {
                temperatureDesc.setText("短袖T恤");
            } else if (temperatureValue <= 39) {
                temperatureDesc.setText("小心中暑");
            } else {
                temperatureDesc.setText("注意高温");
            }

            // =================湿度=================
            humidity.setText(String.format("%s%%RH", (int)humidityValue));
            // Humidity uses the same truncate-for-display, compare-the-float scheme. The default
            // 49 fails <= 44 and passes <= 65, taking the third label.
            if (humidityValue <= 20) {
                humidityDesc.setText("注意加湿");
            } else if (humidityValue <= 44) {
                humidityDesc.setText("湿度偏低");
            } else if (humidityValue <= 65) {
                humidityDesc.setText("舒适湿度");
            } else if (humidityValue <= 79) {
                humidityDesc.setText("湿度偏高");
            } else {
                humidityDesc.setText("谨防霉菌");
            }

            // =================PM2.5=================
            pm25.setText(String.valueOf((int)pm25Value));
            // The label follows the exact value, so 75.4 displays "75" but exceeds 75 and takes
            // the <= 115 label.
            if (pm25Value <= 35) {
                pm25Desc.setText("优");
            } else if (pm25Value <= 75) {
                pm25Desc.setText("良");
            } else if (pm25Value <= 115) {
                pm25Desc.setText("轻度污染");
            } else if (pm25Value <= 150) {
                pm25Desc.setText("中度污染");
            } else if (pm25Value <= 250) {
                pm25Desc.setText("重度污染");
            } else {
                pm25Desc.setText("严重污染");
            }

            // =================甲醛=================
            formaldehyde.setText(String.format("%smg/m³", formaldehydeValue));
            // The value is not cast here, so %s prints the float's own text, for example 0.01F
            // gives "0.01mg/m³". The comparisons use float literals, so the boundaries are the
            // float values of 0.04, 0.08 and so on.
            if (formaldehydeValue <= 0.04F) {
                formaldehydeDesc.setText("优");
            } else if (formaldehydeValue <= 0.08F) {
                formaldehydeDesc.setText("良");
            } else if (formaldehydeValue <= 0.16F) {
                formaldehydeDesc.setText("轻度污染");
            } else if (formaldehydeValue <= 0.24F) {
                formaldehydeDesc.setText("中度污染");
            } else if (formaldehydeValue <= 0.32F) {
                formaldehydeDesc.setText("重度污染");
            } else {
                formaldehydeDesc.setText("严重污染");
            }

            // ===============空气(CO2)===============
            co2.setText(String.format("%sppm", (int)co2Value));
            // The first two branches set the same text, so any value up to 799 shows that label.
            // The default 529 reaches the second branch.
            if (co2Value <= 484) {
                co2Desc.setText("空气清新");
            } else if (co2Value <= 799) {
                co2Desc.setText("空气清新");
            } else if (co2Value <= 999) {
                co2Desc.setText("空气良好");
            } else if (co2Value <= 1499) {
                co2Desc.setText("建议通风");
            } else if (co2Value <= 2419) {
                co2Desc.setText("闷憋烦躁");
            } else if (co2Value <= 3499) {
                co2Desc.setText("空气污浊");
            } else {
                co2Desc.setText("无法呼吸");
            }

            // ===============PM10===============
            pm10.setText(String.format("%sμg/m³", (int)pm10Value));
            // The default 30 is within the first bucket. Each step up is an inclusive bound, so
            // exactly 50 still takes the first label.
            if (pm10Value <= 50) {
                pm10Desc.setText("优");
            } else if (pm10Value <= 150) {
                pm10Desc.setText("良");
            } else if (pm10Value <= 250) {
                pm10Desc.setText("轻度污染");
            } else if (pm10Value <= 350) {
                pm10Desc.setText("中度污染");
            } else if (pm10Value <= 420) {
                pm10Desc.setText("重度污染");
            } else {
                pm10Desc.setText("严重污染");
            }
        }
    }
}
