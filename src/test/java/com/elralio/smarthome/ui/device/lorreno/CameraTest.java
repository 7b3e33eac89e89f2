/*
 * Checks the camera live view against a camera added earlier. Once the connect overlay is gone,
 * holding the left edge of the pan/tilt pad must set the camera's ptz value to 2 on the backend.
 * After a capture, the capture records on the more page must list two rows. addedCamera must run
 * before the screen opens, because it logs in and then registers the camera under the current
 * account id.
 */
package com.elralio.smarthome.ui.device.lorreno;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.elralio.smarthome.ui.device.lorreno.record.CaptureVideoRecordActivity;
import com.elralio.smarthome.ui.device.menu.CaptureRecordItem;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /** A camera added earlier: known to the camera cloud, bound to the user's sub-account, online. */
    private void addedCamera(String deviceId) {
        Standin.addThing("CM_DH", deviceId, "客厅摄像机", "a001", null, new JSONObject());
        cloud.login();
        Standin.call("_test/newCamera", Standin.json("deviceId", deviceId, "online", true,
                "account", AppPrefs.getInstance().getCurrentAccountId()));
    }

    /**
     * Builds a single-pointer MotionEvent that uses the current uptime as both its down time and
     * its event time, and dispatches it straight to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void liveViewTurnsTheCameraAndKeepsCaptures() {
        addedCamera("CAM0001");
        LorrenoDetailActivity screen = DeviceScreens.open("CAM0001", LorrenoDetailActivity.class);
        CloudRule.waitFor(() -> screen.findViewById(R.id.layout_connect_info).getVisibility() == View.GONE);

        // holding the left of the pan/tilt pad turns the camera left
        View pad = screen.findViewById(R.id.panTiltZoomView);
        // The pad is drawn once into an off-screen bitmap of its own size, so its draw code has
        // run before the first touch arrives.
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        // x = 1 with y at half the height is the middle of the pad's left edge.
        touch(pad, MotionEvent.ACTION_DOWN, 1, pad.getHeight() / 2f);
        // The ptz value is read back through the _test/camera call; 2 is the value the held left
        // touch must produce.
        CloudRule.waitFor(() -> "2".equals(((JSONObject) Standin.call("_test/camera", Standin.json("deviceId", "CAM0001"))).getString("ptz")));
        touch(pad, MotionEvent.ACTION_UP, 1, pad.getHeight() / 2f);

        screen.findViewById(R.id.btn_capture).performClick();

        // the device's "more" page lists the captures kept on the phone: a date header and the capture
        DeviceMoreActivity moreScreen = DeviceScreens.more(screen);
        Views.find(moreScreen.getWindow().getDecorView(), CaptureRecordItem.class).findViewById(R.id.item_wifi_config).performClick();
        CaptureVideoRecordActivity recordScreen = CloudRule.next(moreScreen, CaptureVideoRecordActivity.class);
        CloudRule.waitFor(() -> {
            RecyclerView captures = recordScreen.findViewById(R.id.layout_container).findViewById(R.id.rv_list);
            // The list sits inside the container, so the list and its adapter are looked up again
            // on every poll until both exist and hold two items.
            return captures != null && captures.getAdapter() != null && captures.getAdapter().getItemCount() == 2;
        });
    }
}
