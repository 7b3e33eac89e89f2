/*
 * Lets the user pick one value for the power switch ability in a batch action and hands the result
 * back through EventBus. initData chooses which enum definition the single ActionValueEnumView
 * shows. The title's done button reads that view's data, posts an ActionAbilityAddEvent for the
 * invoke-service URI when something was chosen, and then closes the screen.
 */
package com.elralio.smarthome.ui.automation;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.event.automation.ActionAbilityAddEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.view.action.ActionValueEnumView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 自动化 场景联动 执行动作批量设置  修改专用一个能力
 *
 */
public class AddActionTaskBatchAbilityFragment extends BaseStackFragment {

    private static final String GET_ABILITY_NET = "get_ability_net";

    private static final String identifier = "PowerSwitch";
    private static final String name = "开关";
    /**
     * Enum definition in the JSON form that ActionValueEnumView.setData takes; dataType2 is the
     * same with a third value keyed "2".
     */
    private static final String dataType = "{\"type\":\"enum\",\"specs\":{\"1\":\"打开\",\"0\":\"关闭\"}}";
    private static final String dataType2 = "{\"type\":\"enum\",\"specs\":{\"1\":\"打开\",\"0\":\"关闭\",\"2\":\"切换\"}}";

    private TitleView titleView;
    private LinearLayout layout_content;
    private ActionValueEnumView actionValueEnumView;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_task))
                .right(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, Object> data = actionValueEnumView.getData();
                        // An empty map means nothing was picked; no event is posted but the screen
                        // still closes, so the caller receives nothing.
                        if(data.size() > 0){
                            JSONObject args = new JSONObject();
                            args.putAll(data);
                            ActionAbilityAddEvent event = new ActionAbilityAddEvent();
                            event.args = args;
                            event.uri = "action/thing/invokeService";
                            event.identifier = identifier;
                            event.description = actionValueEnumView.getDescription();
                            EventBus.getDefault().post(event);
                        }
                        popFragment();
                    }
                })
                .enableBack(this);
        layout_content = rootView.findViewById(R.id.layout_content);
        // The view is built in code and added to the container, and initData calls setData on it,
        // so it must exist by then.
        actionValueEnumView = new ActionValueEnumView(fragmentManager);
        layout_content.addView(actionValueEnumView);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_title_linear;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        boolean isAll = false;
        if(bundle != null){
            isAll = bundle.getBoolean("isAllPowerSwitch",false);
        }
        // A missing bundle or a missing isAllPowerSwitch flag falls back to the two-value
        // definition.
        if(isAll){
            actionValueEnumView.setData(identifier, dataType2, null);
        }else{
            actionValueEnumView.setData(identifier, dataType, null);
        }
    }

    @Override
    public void onClickView(View view) {

    }


    @Override
    public boolean isEventBusEnabled() {
        // Nothing here subscribes to events; the fragment only posts them.
        return false;
    }
}
