/*
 * Robolectric test of the home tab with an alarm already reported. It expects the greeting, the
 * alarm card, the banner and the automation list to be laid out on a phone-sized screen. It also
 * checks that taps on the alarm and its arrow start the device detail and the record list.
 */
package com.elralio.smarthome.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.home.AlarmInfoView;
import com.elralio.smarthome.ui.record.all.AllRecordActivity;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTabTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void homeGreetsAndShowsTheLatestAlarm() {
        cloud.login();
        // Set before MainActivity is built, so the home tab can find the alarm when it loads.
        Standin.property("wd0001", "Alarm", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.findFragment(SmartHomeFragment.class).getView();
        AlarmInfoView alarms = home.findViewById(R.id.alarm_info_view);
        CloudRule.waitFor(() -> alarms.getVisibility() == View.VISIBLE);
        TextView greeting = home.findViewById(R.id.tv_user_name);
        // The greeting is the home_hello format filled with the account's name.
        CloudRule.waitFor(() -> main.getString(R.string.home_hello, "测试用户").contentEquals(greeting.getText()));
        assertEquals(View.GONE, home.findViewById(R.id.layout_no_device).getVisibility());
        // An account that has devices shows neither the empty-state layout nor the add button.
        assertFalse(home.findViewById(R.id.btn_add_device).isShown());

        // the alarm card leaves room for the banner and the automation list
        assertTrue(home.findViewById(R.id.banner_view).getHeight() > 0);
        assertTrue(home.findViewById(R.id.layout_child_container).getHeight() > 0);

        // the alarm opens the device's own screen
        ViewPager pager = alarms.findViewById(R.id.viewpager);
        // The first pager child holds the alarm raised by wd0001's Alarm report.
        View page = pager.getChildAt(0);
        assertEquals("水浸告警", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        page.findViewById(R.id.layout_alarm_content).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The alarm passes the device id and its type WD_WL as extras to the screen it starts.
        assertEquals("wd0001", detail.getStringExtra("deviceId"));
        assertEquals("WD_WL", detail.getStringExtra("type"));

        // The arrow leads to the full record list rather than to a single device.
        alarms.findViewById(R.id.iv_arrow).performClick();
        assertEquals(AllRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
