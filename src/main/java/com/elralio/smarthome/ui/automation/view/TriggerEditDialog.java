/*
 * Shows a bottom-anchored dialog for editing one automation trigger of a device. The constructor
 * inflates the layout first and then binds data, and that order is required: bindData writes to
 * titleView and contentLayout, which only exist once createContentView has run. TriggerViewBuilder
 * fills contentLayout from the ability list and the trigger. On OK, the edited views are read back
 * and copied into the same TriggerBean instance before the optional listener is told. Delete hands
 * the trigger over unchanged, and every button closes the dialog.
 */
package com.elralio.smarthome.ui.automation.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.automation.view.spec.TriggerViewBuilder;
import com.xinqihome.smarthome.R;

import java.util.List;

public class TriggerEditDialog extends Dialog {

  /**
   * Kept as the inflation context and for measuring the screen width in setupWindow.
   */
  private Activity activity;
  private TriggerAbilityListBean abilityList;
  private Device device;
  /**
   * Edited in place by applyTriggerChanges, so any caller holding this reference sees the new
   * values after OK, even when no listener is set.
   */
  private TriggerBean trigger;

  private TextView titleView;
  private LinearLayout contentLayout;
  private View cancelButton;
  private View deleteButton;
  private View okButton;
  /**
   * May be null; each button checks it before calling.
   */
  private TriggerEditDialog.OnTriggerEditListener listener;

  public TriggerEditDialog(@NonNull Activity activity, Device device, TriggerAbilityListBean abilityList, TriggerBean trigger) {
    super(activity, R.style.ActionSheetDialogStyle);
    this.activity = activity;
    this.device = device;
    this.abilityList = abilityList;
    this.trigger = trigger;
    // Passing true lets back presses and outside taps dismiss the dialog without calling either
    // listener method.
    setupWindow(true);
    bindData();
  }

  private View createContentView() {
    @SuppressLint("InflateParams") View contentView = View.inflate(activity, R.layout.dialog_automation_action_edit, null);
    titleView = contentView.findViewById(R.id.tv_title);
    contentLayout = contentView.findViewById(R.id.layout_content);
    cancelButton = contentView.findViewById(R.id.btn_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    deleteButton = contentView.findViewById(R.id.btn_delete);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onDelete(trigger);
        }
        dismiss();
      }
    });
    okButton = contentView.findViewById(R.id.btn_ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Changes are copied into the trigger before onConfirm so the listener receives the edited
        // fields, not the original ones.
        applyTriggerChanges();
        if (listener != null) {
          listener.onConfirm(trigger);
        }
        dismiss();
      }
    });
    return contentView;
  }

  private void bindData() {
    titleView.setText(device.getAlias());
    TriggerViewBuilder.populate(contentLayout, abilityList, trigger);
  }


  private void setupWindow(boolean cancelable) {
    // The content spans the full screen width; together with bottom gravity, the dialog sits along
    // the bottom edge like an action sheet.
    setContentView(createContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
    setCancelable(cancelable);
    Window window = getWindow();
    // If there is no window, the content and cancelable flag are still applied and only the bottom
    // gravity is skipped.
    if (window == null) {
      return;
    }
    window.setGravity(Gravity.BOTTOM);
  }

  /**
   * Only the first collected trigger is used. A null or empty result leaves the trigger untouched.
   * Fields that are not copied here, such as uri and thingId, keep their original values.
   */
  private void applyTriggerChanges() {
    List<TriggerBean> list = TriggerViewBuilder.collectTriggers(contentLayout, device);
    if (list != null && list.size() > 0) {
      TriggerBean newBean = list.get(0);
      trigger.propertyName = newBean.propertyName;
      trigger.compareType = newBean.compareType;
      trigger.compareValue = newBean.compareValue;
      trigger.compares = newBean.compares;
      trigger.des = newBean.des;
    }
  }


  /**
   * Returns this so it can be chained onto the constructor before show().
   */
  public TriggerEditDialog setListener(OnTriggerEditListener listener) {
    this.listener = listener;
    return this;
  }

  public interface OnTriggerEditListener {
    void onConfirm(TriggerBean bean);

    void onDelete(TriggerBean triggerBean);
  }

}
