/*
 * Lets the user pick an hour, a minute and a set of weekdays, and returns them as a cron string. A
 * "cron" argument, if given, preselects the wheels and the week picker. On OK the choice is posted
 * as a TimerCronSettingEvent and the fragment pops itself. It only posts events and never
 * subscribes, so it is not registered with the event bus.
 */
package com.elralio.smarthome.ui.automation.timing;

import android.os.Bundle;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.event.automation.TimerCronSettingEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.view.WeekPickerView;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class TimerCronFragment extends BaseStackFragment {

    private TitleView titleView;
    private WheelPicker hourWheel;
    private WheelPicker minuteWheel;
    private WeekPickerView weekPicker;

    /**
     * Wheel positions serve as values because the hour list runs 0..23 and the minute list 0..59.
     */
    private int selectedHour;
    private int selectedMinute;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_timing_timer_selector;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String cron = bundle.getString("cron");
            applyCronExpression(cron);
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.create_timing)).
                setRightText(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedHour = hourWheel.getCurrentItemPosition();
                selectedMinute = minuteWheel.getCurrentItemPosition();
                Set<Integer> repeatList = weekPicker.getData();

                // repeatFlag is 0 when no weekday is chosen and 1 otherwise.
                EventBus.getDefault().post(new TimerCronSettingEvent(
                        buildCronExpression(selectedHour, selectedMinute, repeatList),
                        repeatList.size()==0?0:1));
                popFragment();
            }
        }).attach(this);

        hourWheel = (WheelPicker) rootView.findViewById(R.id.wheel_high);
        minuteWheel = (WheelPicker) rootView.findViewById(R.id.wheel_low);

        List<String> hourList = new ArrayList<>();
        List<String> minuteList = new ArrayList<>();
        // One loop fills both lists: 60 minute labels, with the first 24 also used as hour labels,
        // so each index equals its value.
        for(int i = 0; i < 60; i++) {
            if (i < 24) {
                hourList.add(i + "时");
            }
            minuteList.add(i + "分");
        }
        hourWheel.setData(hourList);
        minuteWheel.setData(minuteList);

        weekPicker = (WeekPickerView) rootView.findViewById(R.id.week_picker);
    }

    /**
     * Builds "0 minute hour ? * weeks", e.g. 7:30 with picker days {0, 2} gives "0 30 7 ? * 2,4";
     * an empty set gives "*". Picker days 0..4 become 2..6, 5 becomes 7 and 6 becomes 1, and the
     * numbers are then sorted.
     */
    private String buildCronExpression(int hour, int minute, Set<Integer> repeatSet) {
        StringBuilder sb = new StringBuilder();

        //秒
        sb.append("0").append(" ");
        //分钟
        sb.append(minute).append(" ");
        //小时
        sb.append(hour).append(" ");
        sb.append("?").append(" ");
        //每月
        sb.append("*").append(" ");

        //每周几
        if (repeatSet.size() == 0) {
            sb.append("*");
        } else {
            Integer[] weeks = repeatSet.toArray(new Integer[0]);
            for (int i = 0; i < weeks.length; i++) {
                weeks[i] = (weeks[i] + 2) % 7;
                // (5 + 2) % 7 is 0, so day 5 is moved to 7 to keep every number in 1..7.
                if (weeks[i] == 0) {
                    weeks[i] = 7;
                }
            }
            Arrays.sort(weeks);
            for (Integer w : weeks) {
                sb.append(w).append(",");
            }
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    private void applyCronExpression(String cron) {
        // Invalid input leaves the pickers at their defaults.
        if (cron == null || cron.length() <= 1) {
            return;
        }
        String[] args = cron.split(" ");
        if (args.length < 6) {
            return;
        }

        selectedHour = Integer.parseInt(args[2]);
        selectedMinute = Integer.parseInt(args[1]);
        // The modulo keeps the positions within the 24 hour and 60 minute entries.
        hourWheel.setSelectedItemPosition(selectedHour % 24);
        minuteWheel.setSelectedItemPosition(selectedMinute % 60);

        if (!"*".equals(args[5])) {
            HashSet<Integer> set = new HashSet<>();
            String[] weeks = args[5].split(",");
            for (String week : weeks) {
                // Reverses buildCronExpression's mapping so the picker gets back its own day
                // indexes; a "*" field leaves the week picker unchanged.
                set.add((Integer.parseInt(week) + 5) % 7);
            }
            weekPicker.setData(set);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onClickView(View v) {
    }
}
