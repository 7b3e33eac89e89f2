/*
 * Turns a six-field cron string (seconds, minutes, hours, day, month, weekdays) into a display
 * time and a repeat label, and reports either the result or an error through the callback; the
 * labels come from the application context.
 */
package com.elralio.smarthome.ui.automation.timing;

import android.content.Context;

import com.elralio.smarthome.base.MainApplication;
import com.xinqihome.smarthome.R;

import java.util.Arrays;

public class CronFormatter {

    public static void formatCron(String cron, CronFormatCallback callback) {
        // Null, one-character or fewer-than-six-field input goes to onError instead of onResult.
        if (cron == null || cron.length() <= 1) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        //sec min hour day  month week
        String[] args = cron.split(" ");
        if (args.length < 6) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        Context context = MainApplication.getInstance();

        //时间
        int h = Integer.parseInt(args[2]);
        int m = Integer.parseInt(args[1]);
        // Pads each part to two digits, e.g. hour 7 and minute 5 give "07:05".
        String timeText = (h > 9? "" : "0") + h + ":" + (m > 9? "" : "0") + m;

        //重复
        String repeatText = null;
        String weeksText = args[5];
        if ("*".equals(weeksText)) {
            repeatText = context.getString(R.string.no_repeat);
        } else {
            if ("2,3,4,5,6".equals(weeksText)) { //周一至周五
                repeatText = context.getString(R.string.weekday);
            } else {
                String[] weekArgs = weeksText.split(",");
                int[] weekUseArray = new int[weekArgs.length];
                for (int i = 0; i < weekArgs.length; i++) {
                    // Maps cron weekday numbers to week_array indexes, the inverse of
                    // TimerCronFragment's mapping: 2 becomes 0, 7 becomes 5 and 1 becomes 6;
                    // sorting keeps the labels in index order.
                    weekUseArray[i] = (Integer.parseInt(weekArgs[i]) + 5) % 7;
                }
                Arrays.sort(weekUseArray);

                StringBuilder sb = new StringBuilder();
                String[] weekNameArray = context.getResources().getStringArray(R.array.week_array);
                for (int i = 0; i < weekUseArray.length; i++) {
                    sb.append(weekNameArray[weekUseArray[i]]).append(",");
                }
                // Drops the trailing comma.
                sb.setLength(sb.length() - 1);
                repeatText = sb.toString();
            }
        }

        if (callback != null) {
            callback.onResult(timeText, repeatText);
        }
    }

    public interface CronFormatCallback {
        void onResult(String timeText, String repeatText);
        void onError();
    }

}
