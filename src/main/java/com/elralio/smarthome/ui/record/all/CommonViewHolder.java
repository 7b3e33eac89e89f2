/*
 * Fills a generic record row with the time, the alarm title and a name, taken first from the
 * record, then from the cached device alias, then from the default name for the product code. When
 * the cached device's category is 1 and a user is logged in, the avatar slot shows the avatar
 * parsed from the stored account JSON; other cached devices show their type icon.
 */
package com.elralio.smarthome.ui.record.all;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.ui.record.RecordViewHolder;

public class CommonViewHolder extends RecordViewHolder {

    public TextView tv_name, tv_time, tv_content;
    public ImageView iv_avatar;

    public CommonViewHolder(View itemView) {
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
            // Reached only when the record has no name, and the device cache is queried with
            // thingId as it stands.
            Device device = MainApplication.getInstance().getDeviceCache().get(model.thingId);
            if( device != null ) {
                tv_name.setText(device.getAlias());
            } else {
                tv_name.setText(DeviceInfoMap.getDefaultNameByType(model.procuctCode));
            }
        }

        tv_content.setText(model.alarmTitle);

        // When thingId is null or the device is not cached, iv_avatar is not set here, so a reused
        // row keeps whatever image it had.
        if(model.thingId!=null) {
            Device device = MainApplication.getInstance().getDeviceCache().get(model.thingId);
            if(device!=null) {
                // Category 1 shows the current user's avatar instead of a device icon
                if ( DeviceInfoMap.getCategoryByType(device.type)== 1) {
                    // When no user is logged in, a category 1 device leaves the image unset.
                    if (AppPrefs.getInstance().isLogin()) {
                        UserBean userBean = null;
                        try {
                            // A parse failure is logged and leaves userBean null, so no avatar is
                            // loaded.
                            userBean = JSON.parseObject(AppPrefs.getInstance().getCurrentAccountInfo(), UserBean.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (userBean != null)
                            GlideUtil.loadAvatar(MainApplication.getInstance().getApplicationContext(), userBean.avatar, iv_avatar);
                    }
                }
                else {
                    iv_avatar.setImageResource(DeviceInfoMap.getIconByDevice(device));
                }
            }
        }
    }
}
