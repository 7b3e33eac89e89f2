/*
 * Bottom-sheet dialog for choosing triggers of one device, built the same way as ActionAddDialog
 * and reusing its layout. The constructor inflates the view and wires the buttons, then
 * TriggerViewBuilder.populate fills the content area from the trigger ability list. Confirm
 * collects TriggerBean objects from the built views via TriggerViewBuilder.collectTriggers, passes
 * them to the listener if one was set, and dismisses.
 */
package com.elralio.smarthome.ui.automation.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.automation.view.spec.TriggerViewBuilder;
import com.xinqihome.smarthome.R;

import java.util.List;

/**
 * 创建触发器的弹窗。
 */
public class TriggerAddDialog extends Dialog {
    private Activity activity;
    private Device device;
    private TriggerAbilityListBean abilityList;

    private LinearLayout contentLayout;
    private TextView titleText;
    private View confirmButton;
    private View cancelButton;

    private OnTriggersConfirmListener confirmListener;

    public TriggerAddDialog(Activity activity, Device device, TriggerAbilityListBean abilityList) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.device = device;
        this.abilityList = abilityList;

        // Order matters: createView, reached through init, assigns the views that bindData writes
        // to.
        init(true);
        bindData();
    }

    /**
     * 收集生成的triggerBeans
     */
    private List<TriggerBean> collectTriggers(){
        // Reads back the views that populate placed in contentLayout, so the result reflects
        // whatever the user changed there.
        return TriggerViewBuilder.collectTriggers(contentLayout, device);
    }

    private View createView(){
        // This is the same layout ActionAddDialog inflates, so it must contain the title, content
        // and button ids used below.
        View view = View.inflate(activity, R.layout.dialog_automation_action_add, null);
        titleText = view.findViewById(R.id.tv_title);
        contentLayout = view.findViewById(R.id.layout_content);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = view.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Triggers are collected only when a listener exists; the dialog closes either
                // way.
                if(confirmListener != null) {
                    confirmListener.onConfirm(collectTriggers());
                }
                dismiss();
            }
        });
        return view;
    }

    private void bindData(){
        titleText.setText(device.getAlias());
        // Only the ability list is passed to the builder here; the third argument is left null.
        TriggerViewBuilder.populate(contentLayout, abilityList, null);
    }

    private void init(boolean cancel) {
        setContentView(createView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(cancel);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Returns this so callers can chain it with show().
     */
    public TriggerAddDialog setListener(OnTriggersConfirmListener listener) {
        confirmListener = listener;
        return this;
    }
    public interface OnTriggersConfirmListener {
        void onConfirm(List<TriggerBean> triggers);
    }
}
