/*
 * Lets the user choose an hour, a minute and a set of weekdays, and turns that choice into a
 * six-field cron string of the form "0 minute hour ? * days". When a "cron" argument is passed in,
 * initData parses it back and preselects the two wheels and the week picker. Pressing the title
 * bar's confirm button reads the current selection, builds the cron string, posts it in a
 * TimerCronSettingEvent on the default EventBus and pops the fragment. Weekday values are
 * converted between week-picker indices and cron values 1 to 7 in both directions.
 */
package com.elralio.smarthome.ui.automation.timing;

import android.os.Bundle;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.event.automation.TimerCronSettingEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.view.WeekPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class TimerSelectorFragment extends BaseStackFragment {

    private TitleView titleView;
    private WheelPicker wheel_high,wheel_low;
    private WeekPickerView week_picker;
    /**
     * Hour and minute of the timer, taken from the wheels on confirm or parsed from an incoming
     * cron string.
     */
    private int high_num,low_num;

    public TimerSelectorFragment() {
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_timing_timer_selector;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.create_timing)).right(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel positions equal the values because both lists start at 0, so position 7 on
                // the hour wheel is "7时".
                high_num = wheel_high.getCurrentItemPosition();
                low_num = wheel_low.getCurrentItemPosition();
                Set<Integer> set = week_picker.getData();
                // The second event argument is 0 when no weekday is selected and 1 otherwise; the
                // event is posted before the fragment is popped.
                EventBus.getDefault().post(new TimerCronSettingEvent(buildCronExpresion(high_num, low_num, set), set.size() == 0 ? 0 : 1));
                popFragment();
            }
        }).enableBack(this);

        wheel_high = (WheelPicker) rootView.findViewById(R.id.wheel_high);
        wheel_low = (WheelPicker) rootView.findViewById(R.id.wheel_low);

        ArrayList<String> data_high = new ArrayList<>();
        ArrayList<String> data_low = new ArrayList<>();
        // One loop fills both wheels: all 60 entries become minutes, and only the first 24 also
        // become hours.
        for (int i = 0; i < 60; i++) {
            if (i < 24)
                data_high.add(i + "时");
            data_low.add(i + "分");
        }
        wheel_high.setData(data_high);
        wheel_low.setData(data_low);

        week_picker = (WeekPickerView) rootView.findViewById(R.id.week_picker);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String cron = bundle.getString("cron");
            setDataWithCronExpresion(cron);
        }
    }

    private void setDataWithCronExpresion(String cron) {
        // Null or one-character input leaves the defaults; fewer than six space-separated fields
        // also returns without change.
        if (cron == null || cron.length() <= 1) return;
        String[] c_array = cron.split(" ");
        if (c_array.length < 6) return;

        // Field 1 is the minute and field 2 the hour, so "0 30 7 ? * 2,3" gives hour 7 and minute
        // 30; a non-numeric field throws NumberFormatException.
        high_num = Integer.parseInt(c_array[2]);
        low_num = Integer.parseInt(c_array[1]);
        // The modulo keeps any value inside the wheel ranges, so an hour of 25 selects position 1.
        // This relies on initView having already assigned the wheels and the week picker.
        wheel_high.setSelectedItemPosition(high_num % 24);
        wheel_low.setSelectedItemPosition(low_num % 60);

        // A "*" day field leaves the week picker as it is.
        if (!"*".equals(c_array[5])) {
            HashSet<Integer> days = new HashSet<>();
            // Each cron day d becomes picker index (d + 5) % 7, the inverse of the mapping in
            // buildCronExpresion: 2 maps to 0, 7 to 5 and 1 to 6.
            String[] day_array = c_array[5].split(",");
            for (String day : day_array) {
                // cron day-of-week value -> week picker index
                days.add((Integer.parseInt(day) + 5) % 7);
            }
            week_picker.setData(days);
        }
    }

    /**
     * With hour 7, minute 30 and picker indices {0, 1}, this returns "0 30 7 ? * 2,3"; with an
     * empty set it returns "0 30 7 ? * *".
     */
    private String buildCronExpresion(int high_num,int low_num,Set<Integer> set) {
        StringBuilder builder = new StringBuilder();
        builder.append("0").append(" ");
        builder.append(low_num).append(" ");
        builder.append(high_num).append(" ");
        builder.append("?").append(" ");
        builder.append("*").append(" ");
        if (set.size() == 0) {
            builder.append("*");
        } else {
            Integer[] days = set.toArray(new Integer[]{});
            for (int i = 0; i < days.length; i++) {
                // week picker index -> cron day-of-week value (1~7)
                days[i] = (days[i] + 2) % 7;
                // A zero result is mapped to 7 so values stay in 1 to 7; for example, index 5
                // gives (5 + 2) % 7 = 0, which becomes 7.
                if (days[i] == 0)
                    days[i] = 7;
            }
            // Sorting makes the day list ascending whatever order the set iterates in.
            Arrays.sort(days);
            for (int day : days) {
                builder.append(day).append(",");
            }
            // Removes the trailing comma left by the loop.
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }

    @Override
    public void onClickView(View v) {
    }
}
