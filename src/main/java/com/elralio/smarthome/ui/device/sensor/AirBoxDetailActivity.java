/*
 * Shows an air sensor's temperature, humidity, PM2.5, formaldehyde, CO2, PM1.0 and PM10 readings,
 * each as a number with a rating label. initView takes the device from the cache by the "deviceId"
 * extra and reads the optional "type" extra. It then draws from the cached thing data, fetches the
 * latest thing data and redraws on success. Each DeviceEvent also triggers a redraw. The value
 * fields start at fixed defaults and keep their last reported value when a report omits a
 * property. When no reported JSON exists at all, refreshViews writes none of the reading views.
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

public class AirBoxDetailActivity extends BaseStackActivity {

    private TitleView titleView;

    // views
    private View offlineLayout;
    private View deviceLayout;

    private Device device;
    /**
     * Taken from the intent. Only "EN_HM" is tested, so null or any other value shows every row.
     */
    private String type;

    // views
    private View pm1d0Layout;
    private TextView pm25Text;
    private TextView pm25DescText;
    private TextView temperatureText;
    private TextView temperatureDescText;
    private TextView humidityText;
    private TextView humidityDescText;
    private TextView formaldehydeText;
    private TextView formaldehydeDescText;
    private TextView co2Text;
    private TextView co2DescText;
    private TextView pm1d0Text;
    private TextView pm1d0DescText;
    private TextView pm10Text;
    private TextView pm10DescText;
    // value
    private float pm25Value = 25;
    private float temperatureValue = 26;
    private float humidityValue = 49;
    private float hchoValue = 0.01f;
    private float co2Value = 529;
    private float pm1d0Value = 30;
    private float pm10Value = 30;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_en_hd;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitleText(getString(R.string.unknown_device)).enableBack(this).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AirBoxDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId",device.deviceId);
                startActivity(intent);
            }
        });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        pm1d0Layout = findViewById(R.id.ll_pm1d0);
        pm25Text = findViewById(R.id.tv_pm25);
        pm25DescText = findViewById(R.id.tv_pm25_desc);
        temperatureText = findViewById(R.id.tv_temperature);
        temperatureDescText = findViewById(R.id.tv_temperature_desc);
        humidityText = findViewById(R.id.tv_humidity);
        humidityDescText = findViewById(R.id.tv_humidity_desc);
        formaldehydeText = findViewById(R.id.tv_formaldehyde);
        formaldehydeDescText = findViewById(R.id.tv_formaldehyde_desc);
        co2Text = findViewById(R.id.tv_co2);
        co2DescText = findViewById(R.id.tv_co2_desc);
        pm1d0Text = findViewById(R.id.tv_pm1d0);
        pm1d0DescText = findViewById(R.id.tv_pm1d0_desc);
        pm10Text = findViewById(R.id.tv_pm10);
        pm10DescText = findViewById(R.id.tv_pm10_desc);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        type = getIntent().getStringExtra("type");
        // The EN_HM variant drops the PM1.0 row; refreshViews applies the same test before writing
        // the PM1.0 texts.
        if ("EN_HM".equals(type)) {
            pm1d0Layout.setVisibility(View.GONE);
        }

        // Drawing from the cached data first fills the screen before the network reply arrives.
        refreshViews();
        loadThingData();
    }

    /**
     * A failure is ignored, which leaves the current values on screen. On success the fetched data
     * replaces the device's thingData and the views are redrawn.
     */
    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(ThingData thingData) {
                if (device == null) {
                    return;
                }
                device.thingData = thingData;
                refreshViews();
            }
        });
    }

    private void refreshViews() {
        titleView.setTitleText(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        // All the reading texts below are written inside this null check. With no report, the
        // layout's own texts stay in place.
        String json = device.getThingData().getProperties().getMetadata().getReported();
        if (json != null) {
            AirRadioData airRadioData = JSON.parseObject(json, AirRadioData.class);
            if (airRadioData.CurrentTemperature != null) {
                temperatureValue = airRadioData.CurrentTemperature.value;
            }
            if (airRadioData.CurrentHumidity != null) {
                humidityValue = airRadioData.CurrentHumidity.value;
            }
            if (airRadioData.HCHO != null) {
                hchoValue = airRadioData.HCHO.value;
            }
            if (airRadioData.PM2_5 != null) {
                pm25Value = airRadioData.PM2_5.value;
            }
            if (airRadioData.CO2 != null) {
                co2Value = airRadioData.CO2.value;
            }
            if (airRadioData.PM1_0 != null) {
                pm1d0Value = airRadioData.PM1_0.value;
            }
            if (airRadioData.PM10 != null) {
                pm10Value = airRadioData.PM10.value;
            }

            // The number is truncated but the rating uses the full value. For example, 26.7 shows
            // "26℃" and rates under the ≤28 tier, while 39.5 shows "39℃" but passes the ≤39 check
            // and gets the last label.
            temperatureText.setText(String.format("%s℃", (int) temperatureValue));
            // <=-20,<=0,<=10,<=15,<=22,<=28,<=36,<=39
            if (temperatureValue <= -20) {
                temperatureDescText.setText("小心冻伤");
            } else if (temperatureValue <= 0) {
                temperatureDescText.setText("注意防寒");
            } else if (temperatureValue <= 10) {
                temperatureDescText.setText("添加棉衣");
            } else if (temperatureValue <= 15) {
                temperatureDescText.setText("大衣围巾");
            } else if (temperatureValue <= 22) {
                temperatureDescText.setText("请穿外套");
            } else if (temperatureValue <= 28) {
                temperatureDescText.setText("温馨小窝");
            } else if (temperatureValue <= 36) {
                temperatureDescText.setText("短袖T恤");
            } else if (temperatureValue <= 39) {
                temperatureDescText.setText("小心中暑");
            } else {
                temperatureDescText.setText("注意高温");
            }

            // %% prints a literal percent sign. For example, 65.4 shows "65%RH" but rates in the
            // ≤79 tier, because 65.4 is above 65.
            humidityText.setText(String.format("%s%%RH", (int) humidityValue));
            // <=20,<=44,<=65,<=79
            if (humidityValue <= 20) {
                humidityDescText.setText("注意加湿");
            } else if (humidityValue <= 44) {
                humidityDescText.setText("湿度偏低");
            } else if (humidityValue <= 65) {
                humidityDescText.setText("舒适湿度");
            } else if (humidityValue <= 79) {
                humidityDescText.setText("湿度偏高");
            } else {
                humidityDescText.setText("谨防霉菌");
            }

            pm25Text.setText(String.format("%s\u03bcg/m³", pm25Value));
            // PM2.5(0-35,35-75,75-115,115-150,150-250,>250)
            if (pm25Value <= 35) {
                pm25DescText.setText("优");
            } else if (pm25Value <= 75) {
                pm25DescText.setText("良");
            } else if (pm25Value <= 115) {
                pm25DescText.setText("轻度污染");
            } else if (pm25Value <= 150) {
                pm25DescText.setText("中度污染");
            } else if (pm25Value <= 250) {
                pm25DescText.setText("重度污染");
            } else {
                pm25DescText.setText("严重污染");
            }

            // Also printed as a float, so the default 0.01 shows "0.01mg/m³". The comparisons use
            // float literals, so a value equal to 0.04f still rates in the first tier.
            formaldehydeText.setText(String.format("%smg/m³", hchoValue));
            // 0-0.04,0.04-0.08,0.08-0.16,0.16-0.24,0.24-0.32,>0.32
            if (hchoValue <= 0.04f) {
                formaldehydeDescText.setText("优");
            } else if (hchoValue <= 0.08f) {
                formaldehydeDescText.setText("良");
            } else if (hchoValue <= 0.16f) {
                formaldehydeDescText.setText("轻度污染");
            } else if (hchoValue <= 0.24f) {
                formaldehydeDescText.setText("中度污染");
            } else if (hchoValue <= 0.32f) {
                formaldehydeDescText.setText("重度污染");
            } else {
                formaldehydeDescText.setText("严重污染");
            }

            co2Text.setText(String.format("%sppm", (int) co2Value));
            // <=484,<=799,<=999,<=1499,<=2419,<=3499,>3499
            if (co2Value <= 484) {
                co2DescText.setText("空气清新");
            } else if (co2Value <= 799) {
                co2DescText.setText("空气清新");
            } else if (co2Value <= 999) {
                co2DescText.setText("空气良好");
            } else if (co2Value <= 1499) {
                co2DescText.setText("建议通风");
            } else if (co2Value <= 2419) {
                co2DescText.setText("闷憋烦躁");
            } else if (co2Value <= 3499) {
                co2DescText.setText("空气污浊");
            } else {
                co2DescText.setText("无法呼吸");
            }
            // The PM1.0 texts are skipped for EN_HM, whose row initView hid, so those views keep
            // their layout texts.
            if (!"EN_HM".equals(type)) {
                pm1d0Text.setText(String.format("%s\u03bcg/m³", (int) pm1d0Value));
                // 0-35,35-75,75-115,115-150,150-250,>250
                if (pm1d0Value <= 35) {
                    pm1d0DescText.setText("优");
                } else if (pm1d0Value <= 75) {
                    pm1d0DescText.setText("良");
                } else if (pm1d0Value <= 115) {
                    pm1d0DescText.setText("轻度污染");
                } else if (pm1d0Value <= 150) {
                    pm1d0DescText.setText("中度污染");
                } else if (pm1d0Value <= 250) {
                    pm1d0DescText.setText("重度污染");
                } else {
                    pm1d0DescText.setText("严重污染");
                }
            }

            // Truncated like most readings, so 50.9 shows "50μg/m³".
            pm10Text.setText(String.format("%s\u03bcg/m³", (int) pm10Value));
            // 0-50,51-150,151-250,251-350,351-420,>420
            if (pm10Value <= 50) {
                pm10DescText.setText("优");
            } else if (pm10Value <= 150) {
                pm10DescText.setText("良");
            } else if (pm10Value <= 250) {
                pm10DescText.setText("轻度污染");
            } else if (pm10Value <= 350) {
                pm10DescText.setText("中度污染");
            } else if (pm10Value <= 420) {
                pm10DescText.setText("重度污染");
            } else {
                pm10DescText.setText("严重污染");
            }
        }
    }

    /**
     * Empty because initView registers no view with this handler; the title bar buttons have their
     * own listeners.
     */
    @Override
    public void onClickView(View view) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // Re-reading from the cache picks up the newest Device instance for the same id. If the
        // device was removed, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 1 redraws only when the event's device has the same id. Action 0 redraws for any
        // device, and every other action is ignored.
        switch (event.action) {
            case 1:
                if (event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    return;
                }
                break;
            case 0:
                break;
            default:
                return;
        }
        refreshViews();
    }
}
