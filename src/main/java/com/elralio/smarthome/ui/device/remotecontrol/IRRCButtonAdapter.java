/*
 * Lists the buttons of one infrared remote control and drives learning and sending for them.
 * Tapping a button whose learnFlag is 0 stores it as selectedButton, publishes a learn request
 * built by IRRCCommands through MqttRequests and shows a shared pairing dialog. Tapping one whose
 * learnFlag is 1 publishes a send request instead. getSelectedButton and resetPairing let the
 * owning screen read and clear that selection. setButtons keeps the list sorted by numeric
 * controlCode, which getNewControlCode needs to find the lowest free code, and each row's more
 * icon opens IRRCChildDeviceMoreActivity for that button.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.remotecontrol.data.IRRCButtonData;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Comparator;

public class IRRCButtonAdapter extends RecyclerView.Adapter<IRRCButtonAdapter.IRRCButtonViewHolder> {
    private Activity activity;
    /**
     * Button whose learn request was sent last; null before any tap on an unpaired button and
     * after resetPairing.
     */
    private IRRCButtonData selectedButton;
    private ArrayList<IRRCButtonData> buttons = new ArrayList<>();
    private Comparator<IRRCButtonData> buttonComparator = new Comparator<IRRCButtonData>() {
        @Override
        public int compare(IRRCButtonData o1, IRRCButtonData o2) {
            // Compares controlCode as integers, so "10" follows "9" rather than "1"; a code that
            // is not a number makes parseInt throw NumberFormatException.
            return Integer.parseInt(o1.controlCode) - Integer.parseInt(o2.controlCode);
        }
    };
    /**
     * Created on first use by showPairDialog and reused for every later pairing.
     */
    private CommonDialog pairDialog;

    public IRRCButtonAdapter(Activity activity) {
        this.activity = activity;
    }

    private void showPairDialog() {
        if (pairDialog == null) {
            // Empty title; the dialog shows the pairing hint, a single button labelled from
            // ir_rc_btn_pair with no click handler, and a picture.
            pairDialog = DialogManager.newCommonDialog(activity)
                    .setTitle("")
                    .setContent(activity.getString(R.string.ir_rc_btn_pair_hint))
                    .setNegativeButton(activity.getString(R.string.ir_rc_btn_pair), null)
                    .setImageVisibility(R.mipmap.ic_rc_btn_pair);
        }
        pairDialog.show();
    }

    public void resetPairing() {
        selectedButton = null;
        // The dialog is null until the first pairing, so dismiss is skipped when none was ever
        // built.
        if (pairDialog != null) {
            pairDialog.dismiss();
        }
    }

    /**
     * Returns the lowest positive code not taken, relying on buttons being sorted ascending as
     * setButtons leaves them. For codes 1, 2, 4 the loop stops at index 2 because 4 is not 3, and
     * returns 3. For 1, 2, 3 no gap is found and size + 1 = 4 is returned. An empty list gives 1.
     */
    public int getNewControlCode() {
        if (buttons == null || buttons.isEmpty()) {
            return 1;
        } else {
            for (int i = 0; i < buttons.size(); i++) {
                int code = Integer.parseInt(buttons.get(i).controlCode);
                if (code != i+1) {
                    return i+1;
                }
            }
        }
        return buttons.size() + 1;
    }

    public IRRCButtonData getSelectedButton() {
        return selectedButton;
    }

    public class IRRCButtonViewHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;
        private TextView statusView;
        private ImageView moreButton;
        /**
         * Data from the latest bindData, read when the more icon is tapped so the menu opens for
         * the row's current button.
         */
        private IRRCButtonData boundData;

        public IRRCButtonViewHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
            moreButton = itemView.findViewById(R.id.iv_more);
            // Registered once per holder; it reads boundData when clicked rather than capturing
            // it, so recycled holders open the right button.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, IRRCChildDeviceMoreActivity.class);
                    intent.putExtra("deviceId", boundData.thingId);
                    intent.putExtra("type", "btn");
                    intent.putExtra("controlId", boundData.controlId);
                    intent.putExtra("controlCode", boundData.controlCode);
                    intent.putExtra("codeName", boundData.codeName);
                    intent.putExtra("learnFlag", boundData.learnFlag);
                    activity.startActivity(intent);
                }
            });
        }

        public void bindData(IRRCButtonData data) {
            boundData = data;
            // 名称
            nameView.setText(data.codeName);
            // 状态
            if (data.learnFlag == 1) {
                // learnFlag 1 shows "paired" in green with the normal title colour; any other
                // value shows "unpaired" with both texts in the hint colour.
                statusView.setText(R.string.btn_paired);
                statusView.setTextColor(activity.getResources().getColor(R.color.text_green));
                nameView.setTextColor(activity.getResources().getColor(R.color.text_title));
            } else {
                statusView.setText(R.string.btn_unpaired);
                statusView.setTextColor(activity.getResources().getColor(R.color.text_edit_hint));
                nameView.setTextColor(activity.getResources().getColor(R.color.text_edit_hint));
            }
        }
    }

    @Override
    public IRRCButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_remote_controller_button, parent, false);
        IRRCButtonViewHolder holder = new IRRCButtonViewHolder(view);
        holder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position comes from the tag written in onBindViewHolder.
                int position = (int) v.getTag();
                IRRCButtonData data = buttons.get(position);
                int learnFlag = data.learnFlag;
                if (learnFlag == 0) {
                    // Stored before sending so getSelectedButton returns this button while the
                    // pairing dialog is up.
                    selectedButton = data;
                    // The request names the remote's thingId and controlId plus this button's
                    // controlCode.
                    MqttRequests.sendRequest(IRRCCommands.learnControlCodeCommand(data.thingId, data.controlId, data.controlCode));
                    showPairDialog();
                } else if (learnFlag == 1) {
                    // Sends the learnt code; learnFlag values other than 0 and 1 make the tap do
                    // nothing.
                    MqttRequests.sendRequest(IRRCCommands.sendControlCommand(data.thingId, data.controlId, data.controlCode));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull IRRCButtonViewHolder holder, int position) {
        IRRCButtonData data = buttons.get(position);
        holder.itemContent.setTag(position);
        holder.bindData(data);
    }

    public void setButtons(ArrayList<IRRCButtonData> buttons) {
        // A null or empty list is ignored, so the previous buttons stay; the adapter is not
        // notified here.
        if (buttons != null && !buttons.isEmpty()) {
            this.buttons.clear();
            this.buttons.addAll(buttons);
            // getNewControlCode's gap search depends on this sort.
            this.buttons.sort(buttonComparator);
        }
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }
}
