/*
 * Bottom-sheet dialog for changing or deleting one existing action of a device. The constructor
 * builds the layout, then ActionViewBuilder.populateForAction fills the content area from the
 * ability list and the given action. Save reads the views back with collectActions, copies the
 * first result's args and des into the same ActionBean instance and passes that instance to
 * onSave. Delete passes the untouched instance to onDelete. Both paths dismiss afterwards, and
 * with no listener the buttons only close the dialog.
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

public class ActionEditDialog extends Dialog {
    private Activity activity;
    private Device device;
    private ActionAbilityListBean abilityList;
    private ActionBean action;

    private LinearLayout contentLayout;
    private TextView titleText;
    private View confirmButton;
    private View deleteButton;
    private View cancelButton;

    private OnActionEditListener listener;

    public ActionEditDialog(Activity activity,
                            Device device,
                            ActionAbilityListBean abilityList,
                            ActionBean action) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.device = device;
        this.abilityList = abilityList;
        this.action = action;

        // init comes first because createView, reached through init, assigns the views that
        // bindData fills.
        init(true);
        bindData();
    }

    private View createView() {
        View view = View.inflate(activity, R.layout.dialog_automation_action_edit, null);
        titleText = view.findViewById(R.id.tv_title);
        contentLayout = view.findViewById(R.id.layout_content);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Delete skips collection, so the listener gets the action exactly as it was
                    // passed in.
                    listener.onDelete(action);
                }
                dismiss();
            }
        });
        confirmButton = view.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is mutated before the callback, so onSave and any other holder of
                // this ActionBean see the edited args and des.
                saveAction();
                if (listener != null) {
                    listener.onSave(action);
                }
                dismiss();
            }
        });
        return view;
    }

    private void bindData() {
        titleText.setText(device.getAlias());
        ActionViewBuilder.populateForAction(contentLayout, abilityList, action);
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

    private void saveAction() {
        List<ActionBean> actions = ActionViewBuilder.collectActions(contentLayout, device);
        // A null or empty collection leaves the action unchanged, yet onSave is still called with
        // it.
        if (actions != null && actions.size() > 0) {
            // Only the first collected action is used and any further ones are ignored; fields
            // other than args and des, such as uri, thingId and delayTime, keep their old values.
            ActionBean newAction = actions.get(0);
            action.args = newAction.args;
            action.des = newAction.des;
        }
    }

    /**
     * Returns this so callers can chain it with show().
     */
    public ActionEditDialog setListener(OnActionEditListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnActionEditListener {
        void onDelete(ActionBean action);
        void onSave(ActionBean action);
    }
}
