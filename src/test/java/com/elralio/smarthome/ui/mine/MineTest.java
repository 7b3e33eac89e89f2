/*
 * Robolectric tests that drive the Mine tab's settings, push, SMS and feedback screens by clicks
 * and then check what reached the tables read through Standin.table. Each test logs in through the
 * CloudRule field first. The helpers open a screen from the Mine tab or from SettingsActivity and
 * return the activity that the click started, so each step works on the screen the previous click
 * opened. Cloud writes land after the click, so each check first goes through CloudRule.waitFor.
 */
package com.elralio.smarthome.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.MineFragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /** Opens an item of the Mine tab and returns the activity it starts. */
    private static <T extends Activity> T openFromMine(int itemId, Class<T> type) {
        MainActivity main = CloudRule.main(3);
        // The item is looked up inside MineFragment's own view, so itemId must be one of that
        // fragment's rows.
        main.findFragment(MineFragment.class).getView().findViewById(itemId).performClick();
        return CloudRule.next(main, type);
    }

    private static <T extends Activity> T openFromSettings(SettingsActivity settings, int itemId, Class<T> type) {
        settings.findViewById(itemId).performClick();
        return CloudRule.next(settings, type);
    }

    private static JSONObject pushRow(String gradeType, String pushType, String productType) {
        // Returns the first pushSettings row whose gradeType and pushType match. A null
        // productType accepts any product, so pushRow("1", "1", null) matches a row with gradeType
        // 1 and pushType 1 whatever its productType. It returns null when nothing matches, which
        // the tests use as their wait condition.
        for (Object o : Standin.table("pushSettings")) {
            JSONObject row = (JSONObject) o;
            if (gradeType.equals(row.getString("gradeType")) && pushType.equals(row.getString("pushType"))
                    && (productType == null || productType.equals(row.getString("productType")))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void setPushAndSmsFlags() {
        cloud.login();
        SettingsActivity settings = openFromMine(R.id.item_settings, SettingsActivity.class);
        assertEquals("V" + MainApplication.getInstance().getLocalInfo().appVersion,
                ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        PushConfigActivity push = openFromSettings(settings, R.id.item_notification, PushConfigActivity.class);
        SwitchCompat all = push.findViewById(R.id.switch_notification);
        // The per-product switches are found by their Integer tag inside layout_detail; here tag 1
        // is the switch whose click writes the curtain row.
        SwitchCompat curtains = push.findViewById(R.id.layout_detail).findViewWithTag(1);
        // The test waits until both switches are enabled before reading or clicking either one.
        CloudRule.waitFor(() -> all.isEnabled() && curtains.isEnabled());
        assertTrue(all.isChecked());
        curtains.performClick();
        CloudRule.waitFor(() -> pushRow("4", "1", "curtain") != null);
        assertEquals(0, pushRow("4", "1", "curtain").getIntValue("pushFlag"));
        CloudRule.click(all);
        // The master switch writes the row with gradeType 1 and pushType 1, while the product
        // switches write gradeType 4.
        CloudRule.waitFor(() -> pushRow("1", "1", null) != null);
        assertEquals(0, pushRow("1", "1", null).getIntValue("pushFlag"));

        SmsPushConfigActivity sms = openFromSettings(settings, R.id.item_sms, SmsPushConfigActivity.class);
        // The SMS screen reuses layout_detail; tag 2 writes the lock row with pushType 2, where
        // the push screen writes pushType 1.
        SwitchCompat locks = sms.findViewById(R.id.layout_detail).findViewWithTag(2);
        CloudRule.waitFor(locks::isEnabled);
        locks.performClick();
        CloudRule.waitFor(() -> pushRow("4", "2", "lock") != null);
        assertEquals(0, pushRow("4", "2", "lock").getIntValue("pushFlag"));
    }

    @Test
    public void sendFeedbackButNotAnEmptyOne() {
        cloud.login();
        FeedbackActivity feedback = openFromMine(R.id.item_feedback, FeedbackActivity.class);
        feedback.findViewById(R.id.btn_submit).performClick();
        // Submitting with empty fields leaves the screen open.
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("门锁电量提醒太频繁");
        ((EditText) feedback.findViewById(R.id.et_email)).setText("me@example.com");
        CloudRule.click(feedback.findViewById(R.id.btn_submit));
        CloudRule.waitFor(feedback::isFinishing);
        JSONArray rows = Standin.table("feedback");
        // Exactly one row is expected, because the empty submit wrote nothing.
        assertEquals(1, rows.size());
        assertEquals("门锁电量提醒太频繁", rows.getJSONObject(0).getString("feedbackContent"));
        assertEquals(Standin.UID, rows.getJSONObject(0).getString("uId"));
    }
}
