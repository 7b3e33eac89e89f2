/*
 * Bottom-sheet dialog that lets the user pick actions for one device. The constructor inflates the
 * layout and wires the buttons, then fills the content area from the ability list through
 * ActionViewBuilder.populate. On confirm, ActionViewBuilder.collectActions reads the built views
 * back into ActionBean objects, hands them to the listener registered with setListener, and closes
 * the dialog. The listener is set after construction and may stay null, in which case confirm only
 * dismisses.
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
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.automation.view.action.ActionViewBuilder;
import com.xinqihome.smarthome.R;

import java.util.List;

public class ActionAddDialog extends Dialog {
    private Activity activity;
    private Device device;
    private ActionAbilityListBean abilityList;

    private LinearLayout contentLayout;
    private TextView titleText;
    private View confirmButton;
    private View cancelButton;

    private OnActionsConfirmListener confirmListener;

    public ActionAddDialog(Activity activity, Device device, ActionAbilityListBean abilityList) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.device = device;
        this.abilityList = abilityList;

        // init must run before bindData, because createView (reached through init) assigns
        // titleText and contentLayout, which bindData writes into.
        init(true);
        bindData();
    }

    /**
     * 收集生成的actionBeans
     */
    private List<ActionBean> collectActions(){
        // Reads back the views that populate placed in contentLayout, so the result reflects
        // whatever the user changed there.
        return ActionViewBuilder.collectActions(contentLayout, device);
    }

    private View createView(){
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
                // Actions are collected only when a listener exists; dismiss follows either way.
                if(confirmListener != null) {
                    confirmListener.onConfirm(collectActions());
                }
                dismiss();
            }
        });
        return view;
    }

    private void bindData(){
        titleText.setText(device.getAlias());
        ActionViewBuilder.populate(contentLayout, abilityList);
    }

    private void init(boolean cancel) {
        // The width is the full screen width from DensityUtil; together with bottom gravity this
        // shows the dialog as a sheet along the lower edge of the screen.
        setContentView(createView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(cancel);
        Window window = getWindow();
        // Without a window the gravity step is skipped and no bottom placement is applied.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Returns this so callers can chain it with show().
     */
    public ActionAddDialog setListener(OnActionsConfirmListener listener) {
        confirmListener = listener;
        return this;
    }
    public interface OnActionsConfirmListener {
        void onConfirm(List<ActionBean> actions);
    }
}
