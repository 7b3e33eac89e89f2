/*
 * Shows the latest readings of one air-quality sensor, namely temperature, humidity, CO2, PM1.0,
 * PM2.5 and PM10, each as a number with a short text rating. initView looks the device up in the
 * application's device cache by the "deviceId" intent extra and draws what that device already
 * holds. It then asks DeviceRepository for fresh thing data and redraws when the data arrives.
 * refreshView parses the reported-state JSON into AirRadioData, copies each reading that is
 * present into a float field, and picks each rating by walking inclusive upper thresholds.
 * DeviceEvent posts swap in the cached device again and redraw, and they close the screen once the
 * device is no longer cached.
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

public class WLAirMonitorDetailActivity extends BaseStackActivity {

    private TitleView titleView;
    private View deviceLayout;
    private View offlineLayout;
    private Device device;

    private TextView tvPm25View;
    private TextView tvPm25DescView;
    private TextView tvTemperatureView;
    private TextView tvTemperatureDescView;
    private TextView tvHumidityView;
    private TextView tvHumidityDescView;
    private TextView tvCo2View;
    private TextView tvCo2DescView;
    private TextView tvPm1View;
    private TextView tvPm1DescView;
    private TextView tvPm10View;
    private TextView tvPm10DescView;


    /**
     * Fallback readings shown until a report supplies each one. A later report that lacks a field
     * leaves that field's previous value in place instead of resetting it.
     */
    private float pm25Value = 25f;
    private float pm1_0Value = 30f;
    private float pm10Value = 30f;
    private float co2Value = 529;
    private float temperatureValue = 26f;
    private float humidityValue = 49f;
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_en_wl;
    }


    @Override
    public void onClickView(View v) {

    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .attachActivity(this)
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WLAirMonitorDetailActivity.this, DeviceMoreActivity.class);
                        // device is read at click time, so it is whichever instance onEvent last
                        // swapped in.
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        tvPm25View = findViewById(R.id.tv_pm25);
        tvPm25DescView = findViewById(R.id.tv_pm25_desc);
        tvTemperatureView = findViewById(R.id.tv_temperature);
        tvTemperatureDescView = findViewById(R.id.tv_temperature_desc);
        tvHumidityView = findViewById(R.id.tv_humidity);
        tvHumidityDescView = findViewById(R.id.tv_humidity_desc);
        tvCo2View = findViewById(R.id.tv_co2);
        tvCo2DescView = findViewById(R.id.tv_co2_desc);
        tvPm1View = findViewById(R.id.tv_pm1d0);
        tvPm1DescView = findViewById(R.id.tv_pm1d0_desc);
        tvPm10View = findViewById(R.id.tv_pm10);
        tvPm10DescView = findViewById(R.id.tv_pm10_desc);

        // Without a cached device nothing can be drawn, so the screen closes. The return also
        // keeps refreshView and fetchThingData from dereferencing a null device.
        final String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }

        // Cached state is drawn first so the screen is filled before the network reply; a failed
        // fetch leaves the screen as drawn here.
        refreshView();
        fetchThingData();
    }

    private void fetchThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData result) {
                // The result is stored on device before redrawing, because refreshView reads
                // readings only through device.getThingData().
                device.thingData = result;
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void refreshView() {
        // The alias is reapplied on every refresh. Online state only chooses which layout is
        // visible, and the readings below are still parsed while the device is offline.
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()){
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        // A null reported string skips all parsing, so every reading view keeps its current text.
        final String stateStr = device.getThingData().getProperties().getMetadata().getReported();
        if (stateStr != null) {
            // Each reading object is optional. A missing one stays null, and its assignment below
            // is skipped.
            AirRadioData airRadioData = JSON.parseObject(stateStr, AirRadioData.class);
            FloatValueBean valueBean = airRadioData.CurrentTemperature;
            if (valueBean != null) {
                temperatureValue = valueBean.value;
            }
            valueBean = airRadioData.CurrentHumidity;
            if (valueBean != null) {
                humidityValue = valueBean.value;
            }
            valueBean = airRadioData.PM2_5;
            if (valueBean != null) {
                pm25Value = valueBean.value;
            }
            valueBean = airRadioData.CO2;
            if (valueBean != null) {
                co2Value = valueBean.value;
            }
            valueBean = airRadioData.PM1_0;
            if (valueBean != null) {
                pm1_0Value = valueBean.value;
            }
            valueBean = airRadioData.PM10;
            if (valueBean != null) {
                pm10Value = valueBean.value;
            }

            // 温度
            tvTemperatureView.setText(String.format("%s℃", (int) temperatureValue));
            // The thresholds are inclusive upper bounds checked in ascending order, and the first
            // match wins. For example, 22.0 gets the <= 22 label and 22.1 gets the <= 28 one.
            if (temperatureValue <= -20) {
                tvTemperatureDescView.setText("小心冻伤");
            } else if (temperatureValue <= 0) {
                tvTemperatureDescView.setText("注意防寒");
            } else if (temperatureValue <= 10) {
                tvTemperatureDescView.setText("添加棉衣");
            } else if (temperatureValue <= 15) {
                tvTemperatureDescView.setText("大衣围巾");
            } else if (temperatureValue <= 22) {
                tvTemperatureDescView.setText("请穿外套");
            } else if (temperatureValue <= 28) {
                tvTemperatureDescView.setText("温馨小窝");
            } else if (temperatureValue <= 36) {
                tvTemperatureDescView.setText("短袖T恤");
            } else if (temperatureValue <= 39) {
                tvTemperatureDescView.setText("小心中暑");
            } else {
                tvTemperatureDescView.setText("注意高温");
            }

            // 湿度
            tvHumidityView.setText(String.format("%s%%RH", (int) humidityValue));
            if (humidityValue <= 20) {
                tvHumidityDescView.setText("注意加湿");
            } else if (humidityValue <= 44) {
                tvHumidityDescView.setText("湿度偏低");
            } else if (humidityValue <= 65) {
                tvHumidityDescView.setText("舒适湿度");
            } else if (humidityValue <= 79) {
                tvHumidityDescView.setText("湿度偏高");
            } else {
                tvHumidityDescView.setText("谨防霉菌");
            }

            // pm2.5
            tvPm25View.setText(String.format("%sμg/m³", pm25Value));
            if (pm25Value <= 35) {
                tvPm25DescView.setText("优");
            } else if (pm25Value <= 75) {
                tvPm25DescView.setText("良");
            } else if (pm25Value <= 115) {
                tvPm25DescView.setText("轻度污染");
            } else if (pm25Value <= 150) {
                tvPm25DescView.setText("中度污染");
            } else if (pm25Value <= 250) {
                tvPm25DescView.setText("重度污染");
            } else {
                tvPm25DescView.setText("严重污染");
            }

            // co2
            tvCo2View.setText(String.format("%sppm", (int) co2Value));
            if (co2Value <= 484.0 || co2Value <= 799.0) {
                tvCo2DescView.setText("空气清新");
            } else if (co2Value <= 999.0) {
                tvCo2DescView.setText("空气良好");
            } else if (co2Value <= 1499.0) {
                tvCo2DescView.setText("建议通风");
            } else if (co2Value <= 2419.0) {
                tvCo2DescView.setText("闷憋烦躁");
            } else if (co2Value <= 3499.0) {
                tvCo2DescView.setText("空气污浊");
            } else {
                tvCo2DescView.setText("无法呼吸");
            }

            // pm1.0
            tvPm1View.setText(String.format("%sμg/m³", (int) pm1_0Value));
            // PM1.0 uses the same breakpoints as PM2.5 (35, 75, 115, 150, 250), while PM10 below
            // uses its own wider set.
            if (pm1_0Value <= 35) {
                tvPm1DescView.setText("优");
            } else if (pm1_0Value <= 75) {
                tvPm1DescView.setText("良");
            } else if (pm1_0Value <= 115) {
                tvPm1DescView.setText("轻度污染");
            } else if (pm1_0Value <= 150) {
                tvPm1DescView.setText("中度污染");
            } else if (pm1_0Value <= 250) {
                tvPm1DescView.setText("重度污染");
            } else {
                tvPm1DescView.setText("严重污染");
            }

            // pm10
            tvPm10View.setText(String.format("%sμg/m³", (int) pm10Value));
            // For example, 160 fails <= 150 and passes <= 250, so it takes the third label.
            if (pm10Value <= 50) {
                tvPm10DescView.setText("优");
            } else if (pm10Value <= 150) {
                tvPm10DescView.setText("良");
            } else if (pm10Value <= 250) {
                tvPm10DescView.setText("轻度污染");
            } else if (pm10Value <= 350) {
                tvPm10DescView.setText("中度污染");
            } else if (pm10Value <= 420) {
                tvPm10DescView.setText("重度污染");
            } else {
                tvPm10DescView.setText("严重污染");
            }
        }
    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The cache is re-read on every event, so a removed device closes the screen even when the
        // event concerns another device.
        Device ref = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (ref == null) {
            finish();
            return;
        }
        // device is replaced before the switch, so even unhandled action codes update the
        // reference used by later clicks and refreshes.
        device = ref;
        switch (event.action) {
            // Action 0 redraws whatever device the event is about.
            case 0:
                refreshView();
                break;
            case 1:
                // Action 1 redraws only when the event names this device; an event with a null
                // device is ignored.
                if (event.device == null || !TextUtils.equals(ref.deviceId, event.device.deviceId)) {
                    return;
                }
                refreshView();
                break;
        }
    }
}
