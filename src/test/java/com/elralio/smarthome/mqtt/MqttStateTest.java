package com.elralio.smarthome.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;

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

    /**
     * Copy-on-write because events may be posted from a background thread while the test thread
     * reads the list.
     */
    private final List<DeviceEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(DeviceEvent event) {
        events.add(event);
    }

    @Test
    public void propertyReportReachesDeviceCache() {
        cloud.login();
        // The test registers only after login, so only events caused by the report below are
        // recorded; CloudRule gives each test a fresh default bus.
        EventBus.getDefault().register(this);
        assertEquals("0", CloudRule.reported("sw0001", "PowerSwitch_1"));

        Standin.property("sw0001", "PowerSwitch_1", 1);

        // Both the cache value and at least one event must appear, since they may arrive in either
        // order.
        CloudRule.waitFor(() -> "1".equals(CloudRule.reported("sw0001", "PowerSwitch_1")) && !events.isEmpty());
        assertEquals(DeviceEvent.ACTION_UPDATE_ONE, events.get(0).action);
        assertEquals("sw0001", events.get(0).device.deviceId);
    }

    @Test
    public void gatewayOfflineTakesItsChildrenOffline() {
        cloud.login();

        Standin.status("gw0001", 0);

        CloudRule.waitFor(() -> !MainApplication.getInstance().getDeviceCache().get("sw0001").isOnLine());
        assertFalse(MainApplication.getInstance().getDeviceCache().get("gw0001").isOnLine());
    }
}
