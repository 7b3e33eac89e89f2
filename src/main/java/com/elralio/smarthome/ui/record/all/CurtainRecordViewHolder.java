/*
 * Binds a curtain record into the common record layout: the time, a device name chosen the same
 * way as in CommonRecordViewHolder (thingName, then cached alias, then default name for
 * procuctCode), and a content line built from the record's CurtainRecordArgs.
 */
package com.elralio.smarthome.ui.record.all;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.automation.record.DeviceRecordViewHolder;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.record.CurtainRecordArgs;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;

public class CurtainRecordViewHolder extends DeviceRecordViewHolder {

    public TextView nameView;
    public TextView contentView;
    public TextView timeView;

    public CurtainRecordViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_name);
        timeView = itemView.findViewById(R.id.tv_time);
        contentView = itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void bind(DeviceRecordBean record) {
        timeView.setText(record.getTime());
        if (!TextUtils.isEmpty(record.thingName)) {
            nameView.setText(record.thingName);
        } else {
            Device device = MainApplication.getInstance().getDeviceCache().get(record.thingId);
            if (device != null) {
                nameView.setText(device.getAlias());
            } else {
                nameView.setText(DeviceInfoMap.getDefaultNameByType(record.procuctCode));
            }
        }

        // Content is set only when argsObj is a CurtainRecordArgs; with any other args the content
        // view keeps its earlier text.
        if (record.argsObj instanceof CurtainRecordArgs) {
            CurtainRecordArgs argsObj = (CurtainRecordArgs) record.argsObj;
            // Position 0 shows the close string. Any other value appends the position and a
            // percent sign to alarmTitle, so a title of "Open " with Position 40 gives "Open 40%".
            if (argsObj.Position == 0) {
                contentView.setText(R.string.close);
            } else {
                contentView.setText(record.alarmTitle + ((CurtainRecordArgs)record.argsObj).Position + "%");
            }
        }
    }
}
