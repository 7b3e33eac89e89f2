package com.elralio.smarthome.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.device.smartswitch.DeviceCommands;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MqttStateTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private final List<DeviceEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(DeviceEvent event) {
        events.add(event);
    }

    private static int reported(String thingId, String key) {
        Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        return JSON.parseObject(reported).getJSONObject(key).getIntValue("value");
    }

    @Test
    public void propertyReportReachesDeviceCache() {
        cloud.login();
        EventBus.getDefault().register(this);
        assertEquals(0, reported("sw0001", "PowerSwitch_1"));

        Standin.property("sw0001", "PowerSwitch_1", 1);

        CloudRule.waitFor(() -> reported("sw0001", "PowerSwitch_1") == 1);
        CloudRule.waitFor(() -> !events.isEmpty());
        assertEquals(DeviceEvent.ACTION_UPDATE_ONE, events.get(0).action);
        assertEquals("sw0001", events.get(0).device.deviceId);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void commandIsAnsweredWithTheDeviceState() {
        cloud.login();

        assertTrue(MqttRequests.sendRequest(DeviceCommands.buildPowerSwitchEpCommand("sw0002", null, 2, 0)));

        CloudRule.waitFor(() -> reported("sw0002", "PowerSwitch_2") == 0);
        assertEquals(0, Standin.thing("sw0002").getJSONObject("props").getJSONObject("PowerSwitch_2").getIntValue("value"));
    }

    @Test
    public void gatewayOfflineTakesItsChildrenOffline() {
        cloud.login();

        Standin.status("gw0001", 0);

        CloudRule.waitFor(() -> !MainApplication.getInstance().getDeviceCache().get("sw0001").isOnLine());
        assertTrue(!MainApplication.getInstance().getDeviceCache().get("gw0001").isOnLine());
    }
}
