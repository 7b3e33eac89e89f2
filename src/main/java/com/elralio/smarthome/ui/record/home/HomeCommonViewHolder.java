/*
 * Binds a generic record row on the home screen: date-time, a device name and the record's alarm
 * title as content. The name falls back from thingName, to the cached device's alias, to a default
 * name looked up from the record's procuctCode, so tv_name is set on every bind.
 */
package com.elralio.smarthome.ui.record.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.ui.record.RecordViewHolder;

public class HomeCommonViewHolder extends RecordViewHolder {
    public TextView tv_time;
    public TextView tv_name;
    public TextView tv_content;
    public HomeCommonViewHolder(View itemView){
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_content = itemView.findViewById(R.id.tv_content);
    }
    @Override
    public void setData(DeviceRecordBean bean) {
        tv_time.setText(bean.getDateTime());
        // A null thingName and an empty one both count as missing here.
        if(!TextUtils.isEmpty(bean.thingName)){
            tv_name.setText(bean.thingName);
        }else{
            Device device = MainApplication.getInstance().getDeviceCache().get(bean.thingId);
            if(device != null) {
                tv_name.setText(device.getAlias());
            }
            else{
                tv_name.setText(DeviceInfoMap.getDefaultNameByType(bean.procuctCode));
            }
        }
        // alarmTitle is shown as it stands, with no parsing of record arguments.
        tv_content.setText(bean.alarmTitle);
    }
}
