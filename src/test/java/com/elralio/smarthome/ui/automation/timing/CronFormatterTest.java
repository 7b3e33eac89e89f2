/*
 * Checks how CronFormatter turns a cron expression into a time text and a repeat text, both handed
 * back through its callback.
 */
package com.elralio.smarthome.ui.automation.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elralio.smarthome.base.MainApplication;
import com.xinqihome.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CronFormatterTest {

    /**
     * Slot 0 takes the time or "error", slot 1 the repeat text; on error slot 1 stays null. The
     * array is read straight after formatCron, so the callback must run before it returns.
     */
    private String[] format(String cron) {
        String[] out = new String[2];
        CronFormatter.formatCron(cron, new CronFormatter.CronFormatCallback() {
            @Override
            public void onResult(String timeText, String repeatText) {
                out[0] = timeText;
                out[1] = repeatText;
            }

            @Override
            public void onError() {
                out[0] = "error";
            }
        });
        return out;
    }

    @Test
    public void weekDaysAreNamedMondayFirstAndTimeIsPadded() {
        String[] week = MainApplication.getInstance().getResources().getStringArray(R.array.week_array);
        // cron week 1 is Sunday, 2 Monday ... 7 Saturday
        String[] r = format("0 5 7 ? * 1,2,4");
        assertEquals("07:05", r[0]);
        assertEquals(week[0] + "," + week[2] + "," + week[6], r[1]);
        // Monday to Friday collapses to the weekday label, and "*" in the day field means no
        // repeat.
        assertEquals(MainApplication.getInstance().getString(R.string.weekday), format("0 30 18 ? * 2,3,4,5,6")[1]);
        assertEquals(MainApplication.getInstance().getString(R.string.no_repeat), format("0 0 23 ? * *")[1]);
    }

    @Test
    public void shortOrMissingCronIsAnError() {
        assertEquals("error", format(null)[0]);
        // Three fields are too few to format.
        assertEquals("error", format("0 0 8")[0]);
        assertNull(format("0 0 8")[1]);
    }
}
