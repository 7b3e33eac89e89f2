/*
 * Binds a curtain record row on the home screen. It uses the same three-step name fallback as the
 * common home row, then builds the content line from CurtainRecordArgs when the record carries
 * them.
 */
package com.elralio.smarthome.ui.record.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.record.CurtainRecordArgs;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.ui.record.RecordViewHolder;

public class HomeCurtainViewHolder extends RecordViewHolder {
    public TextView tv_time;
    public TextView tv_name;
    public TextView tv_content;
    public HomeCurtainViewHolder(View itemView){
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_content = itemView.findViewById(R.id.tv_content);
    }
    @Override
    public void setData(DeviceRecordBean bean) {
        tv_time.setText(bean.getDateTime());
        // Same name rule as the common home row: thingName, then the cached alias, then the
        // default name for the procuctCode.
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

        //解析窗帘操作记录参数
        if(bean.argsObj instanceof CurtainRecordArgs) {
            // Reached only when argsObj is a CurtainRecordArgs. For any other value, null
            // included, tv_content is left unset in this call.
            CurtainRecordArgs args = (CurtainRecordArgs) bean.argsObj;
            // Position 0 shows the close string. Any other value is appended to alarmTitle with a
            // percent sign, so Position 50 gives the alarm title followed by "50%".
            if (args.Position == 0) {
                tv_content.setText(R.string.close);
            } else {
                tv_content.setText(bean.alarmTitle + args.Position + "%");
            }
        }
    }
}
