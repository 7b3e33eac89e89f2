/*
 * Turns a space-separated cron string into a zero-padded "HH:mm" time and a localized day
 * description, delivered through a callback. Fields 1 and 2 give minute and hour, and field 5
 * gives the days, which become a fixed label or a sorted, comma-joined list of names from a string
 * array.
 */
package com.elralio.smarthome.ui.automation.timing;

import android.content.Context;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;

import java.util.Arrays;

public class CronExpresionHelper {

    // 解析 cron 的分、时和星期字段，回调 "HH:mm" 时间与星期描述文字
    public static void parseCron(String cron, ParseStringCallback callback) {
        // A null string or one with at most one character is rejected.
        if (cron == null || cron.length() <= 1) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        String[] cronArr = cron.split(" ");
        // Fewer than six fields also errors, but a non-numeric minute or hour throws
        // NumberFormatException instead of reaching onError.
        if (cronArr.length < 6) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        Context context = MainApplication.getInstance();
        String time = "";
        String date = "";
        int hour = Integer.parseInt(cronArr[2]);
        int minute = Integer.parseInt(cronArr[1]);
        // Values below ten get a leading zero, so hour 7 and minute 5 give "07:05".
        time = "" + (hour > 9 ? "" : "0") + hour + ":" + (minute > 9 ? "" : "0") + minute;
        if ("*".equals(cronArr[5])) {
            date = context.getString(R.string.no_repeat);
        } else if ("2,3,4,5,6".equals(cronArr[5])) {
            date = context.getString(R.string.weekday);
        } else {
            String[] dayStr = cronArr[5].split(",");
            int[] dayInt = new int[dayStr.length];
            // (d + 5) % 7 maps 2 to 0, 1 to 6 and 7 to 5.
            for (int i = 0; i < dayStr.length; i++) {
                // 将 cron 中的星期值转换为 week_array 的下标
                dayInt[i] = (Integer.parseInt(dayStr[i]) + 5) % 7;
            }
            // Sorting orders names by array index, so "1,2" lists index 0 before 6.
            Arrays.sort(dayInt);
            StringBuilder sb = new StringBuilder();
            String[] weekStrings = context.getResources().getStringArray(R.array.week_array);
            for (int i = 0; i < dayInt.length; i++) {
                sb.append(weekStrings[dayInt[i]]);
                sb.append(",");
            }
            // Removes the trailing comma.
            sb.setLength(sb.length() - 1);
            date = sb.toString();
        }
        if (callback != null) {
            callback.onResult(time, date);
        }
    }

    public void parseCron(String cron, ParseCallback callback) {

    }


    public interface ParseStringCallback {
        public void onError();

        public void onResult(String hourMinute, String weeks);
    }

    public interface ParseCallback {
        public void onResult(int second, int minute, int hour, int[] days);
    }
}
