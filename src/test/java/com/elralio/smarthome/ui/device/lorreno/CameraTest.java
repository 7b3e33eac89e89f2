package com.elralio.smarthome.ui.device.lorreno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.elralio.smarthome.ui.device.lorreno.record.CaptureVideoRecordActivity;
import com.elralio.smarthome.ui.device.menu.CaptureRecordItem;
import com.lorreno.api.LorrenoBusiness;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /** A camera added earlier: known to the camera cloud, bound to the user's sub-account, online. */
    private void addedCamera(String deviceId) {
        Standin.addThing("CM_DH", deviceId, "客厅摄像机", "a001", null, new JSONObject());
        cloud.login();
        LorrenoBusiness.BASE_URL = (String) Standin.call("_test/cameraCloud", null);
        Standin.call("_test/newCamera", Standin.json("deviceId", deviceId, "online", true,
                "account", AppPrefs.getInstance().getCurrentAccountId()));
    }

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
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(pad, MotionEvent.ACTION_DOWN, 1, pad.getHeight() / 2f);
        CloudRule.waitFor(() -> "2".equals(((JSONObject) Standin.call("_test/camera", Standin.json("deviceId", "CAM0001"))).getString("ptz")));
        touch(pad, MotionEvent.ACTION_UP, 1, pad.getHeight() / 2f);

        screen.findViewById(R.id.btn_capture).performClick();

        // the device's "more" page lists the captures kept on the phone
        Intent more = new Intent(screen, DeviceMoreActivity.class).putExtra("deviceId", "CAM0001");
        DeviceMoreActivity moreScreen = Robolectric.buildActivity(DeviceMoreActivity.class, more).setup().get();
        CaptureRecordItem item = find(moreScreen.getWindow().getDecorView(), CaptureRecordItem.class);
        item.findViewById(R.id.item_wifi_config).performClick();
        Intent records = shadowOf(moreScreen).getNextStartedActivity();
        assertEquals(CaptureVideoRecordActivity.class.getName(), records.getComponent().getClassName());
        CaptureVideoRecordActivity recordScreen = Robolectric.buildActivity(CaptureVideoRecordActivity.class, records).setup().get();
        CloudRule.settle(300);
        RecyclerView captures = recordScreen.findViewById(R.id.layout_container).findViewById(R.id.rv_list);
        // a date header and the capture
        assertEquals(2, captures.getAdapter().getItemCount());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
