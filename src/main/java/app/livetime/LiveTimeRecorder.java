/*
 * Measures how long each activity class stays in the foreground and periodically reports the
 * total. Lifecycle callbacks store a start time on resume; on pause, the elapsed time is added to
 * a per-class total in SharedPreferences, and the clock restarts. On start and on each
 * save-instance-state event, a session check decides whether to report. A report sums every stored
 * total into one record, passes it to the listener, and clears the preferences. All state is
 * static, and start must run first because it sets up the preferences and the callbacks.
 */
package app.livetime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveTimeRecorder {
    /**
     * Per-key start times in epoch milliseconds, held only in memory; keys are "livetime_" plus
     * the activity class name.
     */
    private static final HashMap<String, Long> liveTimes = new HashMap<String, Long>();
    private static RecordListener listener;
    private static int sessionCount = 0;
    /**
     * Starts at 0, so the first updateSession call finds more than 30 minutes elapsed and reports
     * at once.
     */
    private static long sessionStart = 0;
    /**
     * Assigned in start before the callbacks are registered, which the save and report paths
     * depend on.
     */
    private static SharedPreferences preferences;

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming begins a timing interval for this activity class.
            putStartTime("livetime_" + activity.getClass().getName(), System.currentTimeMillis());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pausing closes the interval and adds its length to the stored total.
            saveLiveTime("livetime_" + activity.getClass().getName());
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            log("onActivitySaveInstanceState:" + activity.getLocalClassName());
            updateSession();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    // Reports and clears the stored times after 30 minutes or more than 20 calls
    private static void updateSession() {
        boolean timeConditionReached = false;
        boolean countConditionReached = false;

        long time = System.currentTimeMillis() - sessionStart;
        if (time > 1000 * 60 * 30) {
            timeConditionReached = true;
        }
        // Only calls that do not report increment the count, so after 21 such calls the 22nd call
        // reports.
        if (sessionCount > 20) {
            countConditionReached = true;
        }
        if (timeConditionReached || countConditionReached) {
            reportAndReset();
            sessionStart = System.currentTimeMillis();
            sessionCount = 0;
        } else {
            sessionCount++;
        }
    }

    private static void log(String msg) {
    }

    private static void putStartTime(String key, long time) {
        liveTimes.put(key, time);
    }

    private static long getStartTime(String key) {
        Long startTime = liveTimes.get(key);
        // With no recorded start, the elapsed time comes out as about zero, so nothing is added.
        if (startTime == null) {
            startTime = System.currentTimeMillis();
        }
        return startTime;
    }

    public static void start(Application app, RecordListener l) {
        listener = l;
        preferences = app.getSharedPreferences("recorder_library", Context.MODE_PRIVATE);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        updateSession();
    }

    private static void saveLiveTime(String key) {
        long savedAppLiveTime = preferences.getLong(key, 0);
        log("savedAppLiveTime:" + key + " " + savedAppLiveTime);
        long appLiveTime = System.currentTimeMillis() - getStartTime(key);
        // Skips writing when the elapsed time is zero or negative.
        if (appLiveTime > 0) {
            long newAppLiveTime = savedAppLiveTime + appLiveTime;
            preferences.edit().putLong(key, newAppLiveTime).apply();
            log("save newAppLiveTime:" + key + " " + newAppLiveTime);
        }
        // Resetting the start means the next save counts only time after this one.
        putStartTime(key, System.currentTimeMillis());
    }

    private static void reportAndReset() {
        Map<String, ?> map = preferences.getAll();
        log("mPreferences:");
        long appLiveTime = 0;
        // Every stored entry is summed into one total; for example, 4000 and 6000 give 10000.
        for (String key : map.keySet()) {
            long value = (Long) map.get(key);
            log(key + ":" + value);
            appLiveTime += value;
        }
        log("appLiveTime:" + appLiveTime);

        ArrayList<LiveTimeRecord> records = new ArrayList<LiveTimeRecord>();
        LiveTimeRecord record = new LiveTimeRecord();
        record.code = "D001";
        record.liveTime = appLiveTime;
        records.add(record);
        if (listener != null) {
            listener.onRecords(records);
        }
        // Clearing after the listener call makes the next period start from zero.
        preferences.edit().clear().apply();
    }
}
