/*
 * Lets the user choose one power-switch operation and passes it on as an event. initView puts an
 * EnumWidget in the content area, and initData then binds it to an enum spec whose options depend
 * on the isAllPowerSwitch argument, so initView must run first. Done copies the widget's chosen
 * values into an ActionAbilityAddEvent for the PowerSwitch identifier, posts it on EventBus, and
 * closes the screen.
 */
package com.elralio.smarthome.automation;

import com.alibaba.fastjson.JSONObject;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.event.automation.ActionAbilityAddEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.view.action.EnumWidget;
import com.xinqihome.smarthome.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class PowerSwitchActionFragment extends BaseStackFragment {

    private TitleView titleView;
    private LinearLayout contentLayout;
    private EnumWidget abilityPanel;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_title_linear;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Missing arguments or a missing flag default to false, which offers only open (1) and
        // close (0); true also offers toggle (2).
        boolean isAllPowerSwitch = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isAllPowerSwitch = bundle.getBoolean("isAllPowerSwitch", false);
        }
        if (isAllPowerSwitch) {
            abilityPanel.bind("PowerSwitch", "{\"type\":\"enum\",\"specs\":{\"1\":\"打开\",\"0\":\"关闭\",\"2\":\"切换\"}}", null);
        } else {
            abilityPanel.bind("PowerSwitch","{\"type\":\"enum\",\"specs\":{\"1\":\"打开\",\"0\":\"关闭\"}}", null);
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_task))
            .setRightText(getString(R.string.done), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is posted when the widget returns no values, but the screen is
                    // popped either way, so the opener then receives no event.
                    HashMap<String, Object> map = abilityPanel.getData();
                    if(map.size() > 0) {
                        JSONObject args = new JSONObject();
                        args.putAll(map);

                        ActionAbilityAddEvent event = new ActionAbilityAddEvent();
                        event.args = args;
                        event.uri = "action/thing/invokeService";
                        event.identifier = "PowerSwitch";
                        event.description = abilityPanel.getDescription();
                        EventBus.getDefault().post(event);
                    }
                    popFragment();
                }
            })
            .setBackClickListener(this);

        contentLayout = rootView.findViewById(R.id.layout_content);
        abilityPanel = new EnumWidget(fragmentManager);
        contentLayout.addView(abilityPanel);
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onClickView(View view) {

    }

}
