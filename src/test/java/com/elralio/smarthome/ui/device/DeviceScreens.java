package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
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

    public static <T extends Activity> ActivityController<T> start(String thingId, Class<T> expected) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
        assertNotNull(thingId, device);
        DeviceListAdapter adapter = new DeviceListAdapter();
        adapter.setDevices(new ArrayList<>(Collections.singletonList(device)));
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(host), 0);
        adapter.bindViewHolder((DeviceListAdapter.DeviceViewHolder) row, 0);
        row.itemView.findViewById(R.id.item_content).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started for " + device.type, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Taps "more" (the right icon of the screen's title) and opens the device's More page. */
    public static DeviceMoreActivity more(Activity screen) {
        ViewGroup title = screen.findViewById(R.id.title_view);
        View more = title.getChildAt(title.getChildCount() - 1);
        more.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceMoreActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceMoreActivity.class, next).setup().get();
    }
}
