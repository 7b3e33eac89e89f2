/*
 * Lists infrared remote buttons in ascending numeric order of their control codes and turns a tap
 * into a request published through PublishHelper. Tapping a button whose learnFlag is 0 publishes
 * an IRRCCmdHelper.learnButton request, remembers the button in updateBtn and shows a pairing
 * dialog. Tapping a button with learnFlag 1 publishes its code through IRRCCmdHelper.sendControl.
 * The owner reads the remembered button through getUpdatedButtonData and clears it with
 * dismissDialog, and getNewcontrolCode depends on the sorted order that setData sets up.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.remotecontrol.data.IRRCButtonData;

import java.util.ArrayList;
import java.util.Comparator;

public class IRRCButtonListAdapter extends RecyclerView.Adapter<IRRCButtonListAdapter.ButtonViewHolder> {

    /**
     * Button whose learn request was published last; a tap sets it and only dismissDialog clears
     * it.
     */
    private IRRCButtonData updateBtn;
    private CommonDialog commonDialog;
    private Activity context;
    private ArrayList<IRRCButtonData> dataList = new ArrayList<>();
    /**
     * Compares codes as integers, so "2" sorts before "10", unlike string order; a code that is
     * not a decimal integer makes parseInt throw NumberFormatException while sorting.
     */
    private Comparator<IRRCButtonData> deviceComparator = new Comparator<IRRCButtonData>() {
        @Override
        public int compare(IRRCButtonData o1, IRRCButtonData o2) {
            return Integer.parseInt(o1.controlCode) - Integer.parseInt(o2.controlCode);
        }
    };

    public IRRCButtonListAdapter(Activity context){
        this.context = context;
    }

    public void setData(ArrayList<IRRCButtonData> data) {
        // Null or empty input is ignored, so the previous list stays shown; notifyDataSetChanged
        // is not called here and is left to the caller.
        if (data != null && !data.isEmpty()) {
            dataList.clear();
            dataList.addAll(data);
            dataList.sort(deviceComparator);
        }
    }

    /**
     * Returns the smallest positive code not in use, assuming the list is sorted ascending from 1:
     * for codes 1,2,4, index 2 expects 3 but finds 4, so it returns 3; for codes 1,2,3 the loop
     * finishes and the result is 4. An empty list gives 1.
     */
    public int getNewcontrolCode(){
        if (dataList == null || dataList.isEmpty()) {
            return 1;
        }
        int temp = 0;
        for(int i=0;i<dataList.size();i++) {
            // 中间有断档
            temp++;
            if (Integer.parseInt(dataList.get(i).controlCode) != temp){
                return temp;
            }
        }
        // 尾部为连续数字
        return dataList.size()+1;
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_controller_button, parent, false);
        final ButtonViewHolder rcViewHolder = new ButtonViewHolder(view);
        rcViewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the position that onBindViewHolder stored, so this listener,
                // created once per holder, finds whichever button is currently bound to it.
                int position = (Integer) v.getTag();
                IRRCButtonData data = dataList.get(position);
                if (data.learnFlag == 0) {// 学习
                    updateBtn = data;
                    PublishHelper.publishRequest(IRRCCmdHelper.learnButton(data.thingId, data.controlId, data.controlCode));
                    showPairingDialog();
                } else if (data.learnFlag == 1) {// 发码
                    PublishHelper.publishRequest(IRRCCmdHelper.sendControl(data.thingId, data.controlId, data.controlCode));
                }
            }
        });
        return rcViewHolder;
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {
        IRRCButtonData data = dataList.get(position);
        holder.item_content.setTag(position);
        holder.setData(data);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {

        private View item_content;
        private TextView tv_name;
        private TextView tv_status;
        private ImageView iv_more;
        /**
         * Button last bound by setData; the more-icon handler reads it for the Intent extras, so
         * the holder must be bound before that icon is tapped.
         */
        private IRRCButtonData irrcButtonData;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_status = itemView.findViewById(R.id.tv_status);
            iv_more = itemView.findViewById(R.id.iv_more);
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, IRRCChildDeviceMoreActivity.class);
                    intent.putExtra("deviceId", irrcButtonData.thingId);
                    intent.putExtra("type", "btn");
                    intent.putExtra("controlId", irrcButtonData.controlId);
                    intent.putExtra("controlCode", irrcButtonData.controlCode);
                    intent.putExtra("codeName", irrcButtonData.codeName);
                    intent.putExtra("learnFlag", irrcButtonData.learnFlag);
                    context.startActivity(intent);
                }
            });
        }

        public void setData(IRRCButtonData device){
            irrcButtonData = device;
            tv_name.setText(device.codeName);
            // Only learnFlag 1 counts as paired; any other value gets the unpaired text and hint
            // colour on both labels.
            if (device.learnFlag == 1) {
                tv_status.setText(R.string.btn_paired);
                tv_status.setTextColor(context.getResources().getColor(R.color.text_green));
                tv_name.setTextColor(context.getResources().getColor(R.color.text_title));
            } else {
                tv_status.setText(R.string.btn_unpaired);
                tv_status.setTextColor(context.getResources().getColor(R.color.text_edit_hint));
                tv_name.setTextColor(context.getResources().getColor(R.color.text_edit_hint));
            }
        }
    }

    private void showPairingDialog() {
        // The dialog is built on first use and then reused for later learn taps; its negative
        // button is given a null listener.
        if (commonDialog == null) {
            commonDialog = DialogUtil.getCommonDialog(context)
                    .setTitle("")
                    .setContent(context.getString(R.string.ir_rc_btn_pair_hint))
                    .setNegativeButton(context.getString(R.string.ir_rc_btn_pair), null)
                    .setImageVisibility(R.mipmap.ic_rc_btn_pair);
        }
        commonDialog.show();
    }

    public void dismissDialog(){
        // updateBtn is cleared even when no dialog was ever created, so getUpdatedButtonData
        // returns null after this call.
        updateBtn = null;
        if (commonDialog != null) commonDialog.dismiss();
    }

    public IRRCButtonData getUpdatedButtonData(){
        return updateBtn;
    }
}
