/*
 * Fills a curtain record row. The time and name follow the same fallback order as the generic row.
 * The content shows a closed label when the curtain position is 0, otherwise the alarm title
 * followed by the position as a percentage.
 */
package com.elralio.smarthome.ui.record.all;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.record.CurtainRecordArgs;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.ui.record.RecordViewHolder;

public class CurtainViewHolder extends RecordViewHolder {

    public TextView tv_name, tv_time, tv_content;
    public ImageView iv_avatar;

    public CurtainViewHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_content = itemView.findViewById(R.id.tv_content);
        iv_avatar = itemView.findViewById(R.id.iv_avatar);
    }

    @Override
    public void setData(DeviceRecordBean model) {
        tv_time.setText(model.getTime());

        if(!TextUtils.isEmpty(model.thingName)) {
            tv_name.setText(model.thingName);
        } else {
            Device device = MainApplication.getInstance().getDeviceCache().get(model.thingId);
            if( device != null ) {
                tv_name.setText(device.getAlias());
            } else {
                tv_name.setText(DeviceInfoMap.getDefaultNameByType(model.procuctCode));
            }
        }

        // When argsObj is not CurtainRecordArgs, tv_content is not set, so a reused row keeps its
        // earlier text.
        if(model.argsObj instanceof CurtainRecordArgs){
            CurtainRecordArgs value = (CurtainRecordArgs)(model.argsObj);
            // Position 0 shows the closed label instead of the title.
            if(value.Position==0)
                tv_content.setText(R.string.close);
            else
                tv_content.setText(model.alarmTitle + value.Position + "%");
        }
    }
}
