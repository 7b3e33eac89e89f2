package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.testsupport.CloudRule;
import com.xinqihome.smarthome.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Opens a device's screen the way the device list does: a tap on its row in DeviceListAdapter,
 * which routes through DeviceRoute by the device type.
 */
public class DeviceScreens {

    public static <T extends Activity> T open(String thingId, Class<T> expected) {
        return start(thingId, expected).get();
    }

    /**
     * Created and started, not resumed: for screens whose monitor rings redraw on every frame
     * while resumed, which would keep the test's main looper busy for ever.
     */
    public static <T extends Activity> T openUnresumed(String thingId, Class<T> expected) {
        // Resume is skipped. postCreate still runs so the screen finishes its own setup.
        T screen = Robolectric.buildActivity(expected, route(thingId, expected)).create().start().postCreate(null).get();
        CloudRule.settle(500);
        return screen;
    }

    /** The screen, once its first load (fetchLatestThingData) has landed. */
    public static <T extends Activity> ActivityController<T> start(String thingId, Class<T> expected) {
        // The settle gives the first load 500 ms to land before the screen is used.
        ActivityController<T> screen = Robolectric.buildActivity(expected, route(thingId, expected)).setup();
        CloudRule.settle(500);
        return screen;
    }

    private static Intent route(String thingId, Class<?> expected) {
        // A throwaway host whose shadow records the activity the row's tap starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
        // The device must be cached, as after login; the list builds rows only from the cache.
        assertNotNull(thingId, device);
        DeviceListAdapter adapter = new DeviceListAdapter();
        adapter.setDevices(new ArrayList<>(Collections.singletonList(device)));
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(host), 0);
        // The tap below routes by the device type set on this bound row.
        adapter.bindViewHolder((DeviceListAdapter.DeviceViewHolder) row, 0);
        row.itemView.findViewById(R.id.item_content).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        // Fails if routing started nothing or picked another screen for this type.
        assertNotNull("nothing started for " + device.type, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps "more" (the right icon of the screen's title) and opens the device's More page (or its family's kind of it). */
    public static DeviceMoreActivity more(Activity screen) {
        ViewGroup title = screen.findViewById(R.id.title_view);
        // The title's last child is its right icon, the "more" button.
        title.getChildAt(title.getChildCount() - 1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        try {
            // A family may start its own subclass of the More page. asSubclass fails fast on
            // anything that is not one.
            Class<? extends DeviceMoreActivity> type = Class.forName(next.getComponent().getClassName()).asSubclass(DeviceMoreActivity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
