/*
 * Shows one colour LED device, chosen by the "deviceId" intent extra, and turns user input on
 * brightness, colour, mode and the switch button into JSON commands sent with MqttRequests.
 * initView wires the views and listeners, then looks the device up in the application's device
 * cache. If the device is missing the screen closes; otherwise it draws from the cached thing data
 * and fetches newer data from DeviceRepository. refreshUi parses the reported JSON into
 * DimmerData, stores the brightness, color and selectedMode fields and pushes them into the views.
 * DeviceEvent posts re-read the cache and redraw on the main thread.
 */
package com.elralio.smarthome.ui.device.dimmer;

import com.alibaba.fastjson.JSON;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.dimmer.data.DimmerData;
import com.elralio.smarthome.ui.device.dimmer.view.CircularColorPicker;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ColorfulLEDDetailActivity extends BaseStackActivity
{
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private ImageView switchButton;
    private TextView brightnessText;
    private AppCompatSeekBar brightnessSeekBar;
    private TextView colorText;
    private CircularColorPicker colorPicker;
    private ImageView colorPreview;
    private TextView modeView0;
    private TextView modeView1;
    private TextView modeView2;
    private TextView[] modeViews;

    protected Device device;
    /**
     * Fallback values shown until a report supplies them; refreshUi overwrites them from the
     * reported JSON.
     */
    private int brightness = 50;
    /**
     * Kept as plain RGB, so the default has a zero alpha byte; the alpha is added only when
     * tinting the preview.
     */
    private int color = 0xFFFFFF;
    /**
     * Index into modeViews; 0, 1 and 2 are the mode values sent by onClickView.
     */
    private int selectedMode = 2;

    /**
     * Resolved once from the application context when the activity object is built, so they are
     * ready before initView runs.
     */
    private final ColorStateList selectedTint = ColorStateList.valueOf(ContextCompat.getColor(
            MainApplication.getInstance(), R.color.colorPrimary));
    private final ColorStateList normalTint = ColorStateList.valueOf(ContextCompat.getColor(
            MainApplication.getInstance(), R.color.bg_common));
    private final int selectedTextColor = ContextCompat.getColor(MainApplication.getInstance(), R.color.white);
    private final int normalTextColor = ContextCompat.getColor(MainApplication.getInstance(), R.color.text_title);

    /**
     * Shared by every formatHexColor call; the returned String is a copy, but the builder itself
     * is overwritten on each call.
     */
    private final StringBuilder hexBuilder = new StringBuilder();

    // RGB part of the color as six upper-case hex digits, zero-padded
    private String formatHexColor(int color)
    {
        // Drops the alpha byte so parsed or HSV colours such as 0xFF00A0FF become 0x00A0FF.
        color = color & 0xFFFFFF;
        String str = Integer.toHexString(color).toUpperCase();
        hexBuilder.setLength(0);
        // Pads the hex text on the left, e.g. 0x00A0FF gives "A0FF", which becomes "00A0FF" after
        // two zeros.
        for(int i = 0; i < 6 - str.length(); i ++)
            hexBuilder.append('0');
        hexBuilder.append(str);
        return hexBuilder.toString();
    }

    /**
     * Fetches fresh thing data asynchronously; success replaces the cached data on device and
     * redraws, while failure is ignored, so the screen keeps showing the older data.
     */
    private void loadThingData()
    {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData result) {
                if(device == null)
                    return;
                device.thingData = result;
                refreshUi();
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void refreshUi()
    {
        titleView.setTitle(device.getAlias());
        if(device.isOnLine())
        {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        ThingData thingData = device.getThingData();
        // Only a null reported string is handled: parsing is then skipped and brightness, color
        // and selectedMode keep their current values.
        String deviceDataString = thingData.getProperties().getMetadata().getReported();
        if(deviceDataString != null)
        {
            DimmerData data = JSON.parseObject(deviceDataString, DimmerData.class);
            // A report without Brightness resets the value to 50 instead of keeping the previous
            // one.
            brightness = data.Brightness != null ? data.Brightness.value : 50;
            if(data.rgbColor != null)
            {
                String colorString = data.rgbColor.value;
                if (!TextUtils.isEmpty(colorString)) {
                    try
                    {
                        // The report holds hex without '#', e.g. "FF8800" parses to 0xFFFF8800; an
                        // empty or unparsable string leaves color unchanged.
                        color = Color.parseColor("#" + colorString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // Only a report with no rgbColor entry at all resets the colour to white.
                color = 0xFFFFFF;
            }
            // Without ModeType the previously selected mode stays highlighted.
            if(data.ModeType != null)
                selectedMode = data.ModeType.value;
        }
        // Setting progress from code fires onProgressChanged, which updates the label, but not
        // onStopTrackingTouch, so redrawing does not send a brightness command back.
        brightnessSeekBar.setProgress(brightness, true);
        colorPicker.setSelectedColor(color);
        brightnessText.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        String hex = formatHexColor(color);
        colorText.setText("#" + hex);
        // ORing in 0xFF000000 makes the tint opaque; the default 0xFFFFFF would otherwise be fully
        // transparent.
        colorPreview.setImageTintList(ColorStateList.valueOf(color | 0xFF000000));

        // selectedMode follows the reported ModeType, so a mode tap is highlighted once the device
        // reports it; until then it stays on its initial index 2.
        for(int i = 0; i < modeViews.length; i ++)
        {
            if(selectedMode == i)
            {
                modeViews[i].setBackgroundTintList(selectedTint);
                modeViews[i].setTextColor(selectedTextColor);
            }
            else
            {
                modeViews[i].setBackgroundTintList(normalTint);
                modeViews[i].setTextColor(normalTextColor);
            }
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_device_detail_colorful_led;
    }

    @Override
    public boolean isEventBusEnabled()
    {
        return true;
    }

    @Override
    protected View getStatusBarPaddingView()
    {
        return titleView;
    }

    @Override
    protected void initView()
    {
        titleView = (TitleView) findViewById(R.id.title_view);
        // The "more" icon reads device when tapped, after initView has loaded it, and passes the
        // same deviceId on to DeviceMoreActivity.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this).addRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ColorfulLEDDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        brightnessText = (TextView) findViewById(R.id.tv_brightness);
        colorText = (TextView) findViewById(R.id.tv_color);
        colorPreview = (ImageView) findViewById(R.id.iv_color);

        modeView0 = (TextView) findViewById(R.id.item_mode0);
        // Clicks go to the activity, and onClickView matches the view to pick the command.
        modeView0.setOnClickListener(this);
        modeView1 = (TextView) findViewById(R.id.item_mode1);
        modeView1.setOnClickListener(this);
        modeView2 = (TextView) findViewById(R.id.item_mode2);
        modeView2.setOnClickListener(this);
        // The array order must match the mode indices used by refreshUi and onClickView.
        modeViews = new TextView[]{modeView0, modeView1, modeView2};

        switchButton = (ImageView) findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(this);

        colorPicker = (CircularColorPicker) findViewById(R.id.colorPicker);
        colorPicker.setOnColorChangedListener(new CircularColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsvColor) {
                // HSV is converted to ARGB; e.g. hue 0, saturation 1, value 1 gives 0xFFFF0000,
                // sent as "FF0000".
                int color = Color.HSVToColor(hsvColor);
                String hex = formatHexColor(color);
                colorText.setText("#" + hex);
                colorPreview.setImageTintList(ColorStateList.valueOf(color | 0xFF000000));
                // A command is sent for every colour change reported by the picker, and nothing
                // here limits how often.
                MqttRequests.sendRequest(DimmerCommands.rgbColorCommand(device.deviceId, hex));
            }
        });

        brightnessSeekBar = (AppCompatSeekBar) findViewById(R.id.seekbar_brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the thumb while dragging, but the command waits until release,
                // so one drag sends one brightness value.
                brightnessText.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MqttRequests.sendRequest(DimmerCommands.brightnessCommand(device.deviceId, seekBar.getProgress()));
            }
        });

        String deviceId = getIntent().getStringExtra("deviceId");
        // The listeners above dereference device, so the screen finishes when the cache has no
        // entry for this id.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if(device == null)
        {
            finish();
        }
        else
        {
            // Draws cached data first so the screen is filled at once, then asks the server for
            // newer data.
            refreshUi();
            loadThingData();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back pops the top fragment when it can be popped, and otherwise uses the default
        // behaviour; the cast expects every top fragment to be a BaseStackFragment.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if(fragment != null && fragment.canPop())
        {
            fragment.popFragment();
        }
        else
        {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View view)
    {
        String command = null;
        if(view == switchButton)
        {
            // The switch button sends brightness 0; it does not toggle power.
            command = DimmerCommands.brightnessCommand(device.deviceId, 0);
        }
        else if(view == modeView0)
        {
            command = DimmerCommands.modeCommand(device.deviceId, 0);
        }
        else if(view == modeView1)
        {
            command = DimmerCommands.modeCommand(device.deviceId, 1);
        }
        else if(view == modeView2)
        {
            command = DimmerCommands.modeCommand(device.deviceId, 2);
        }
        if(command != null)
            MqttRequests.sendRequest(command);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event)
    {
        if(device == null)
            return;
        // Reloads the device from the cache on every event so later redraws use the current entry;
        // if it has been removed, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if(device == null)
        {
            finish();
            return;
        }
        // Action 0 redraws for any device, and action values other than 0 and 1 are ignored.
        switch (event.action)
        {
            case 1:
                // only events for this device fall through to the refresh
                if(event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId))
                    break;
            case 0:
                refreshUi();
                break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
