/*
 * Robolectric test of the update check MainActivity runs when it starts. While the app info
 * matches the app's own version, no dialog appears. After Standin's app info is set to versionCode
 * 99, the offer dialog shows version 2.0, and its confirm button queues one download of the given
 * APK address.
 */
package com.elralio.smarthome.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        cloud.login();
        // the stand-in's app info has this app's own version: nothing to offer
        Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the first check finish, so a missing dialog means no offer rather than a slow one.
        CloudRule.settle(1000);
        assertNull(ShadowDialog.getLatestDialog());

        String apk = Standin.start() + "app.apk";
        Standin.call("_test/appInfo", Standin.json("versionCode", 99, "versionName", "2.0", "url", apk));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.tv_dialog_content)).getText().toString().contains("2.0"));
        offer.findViewById(R.id.btn_dialog_active).performClick();

        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request ids are not known here, so ids 0 to 9 are tried until one holds a request;
        // the count check above makes sure exactly one exists.
        DownloadManager.Request request = null;
        for (long id = 0; request == null && id < 10; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        assertEquals(apk, shadowOf(request).getUri().toString());
    }
}
