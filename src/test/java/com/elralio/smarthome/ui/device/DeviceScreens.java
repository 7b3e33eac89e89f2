package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
        T screen = Robolectric.buildActivity(expected, route(thingId, expected)).create().start().postCreate(null).get();
        CloudRule.settle(500);
        return screen;
    }

    /** The screen, once its first load (fetchLatestThingData) has landed. */
    public static <T extends Activity> ActivityController<T> start(String thingId, Class<T> expected) {
        ActivityController<T> screen = Robolectric.buildActivity(expected, route(thingId, expected)).setup();
        CloudRule.settle(500);
        return screen;
    }

    private static Intent route(String thingId, Class<?> expected) {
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
        return next;
    }

    /** The shown row of a list whose tv_name reads name, scrolling the list to find it; null if none. */
    public static View row(RecyclerView list, String name) {
        for (int position = 0; list != null && list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            TextView text = holder == null ? null : holder.itemView.findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Taps "more" (the right icon of the screen's title) and opens the device's More page (or its family's kind of it). */
    public static DeviceMoreActivity more(Activity screen) {
        ViewGroup title = screen.findViewById(R.id.title_view);
        title.getChildAt(title.getChildCount() - 1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        try {
            Class<? extends DeviceMoreActivity> type = Class.forName(next.getComponent().getClassName()).asSubclass(DeviceMoreActivity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view of this class under root (the items of a More page are views of their own classes). */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
