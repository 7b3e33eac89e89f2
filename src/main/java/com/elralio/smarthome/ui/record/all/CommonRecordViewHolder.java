/*
 * Binds one device record into a list row showing the time, a device name, the alarm title and an
 * avatar. The name comes from the record's own thingName first. If that is empty, it uses the
 * alias of the device found in the application's device cache by thingId, and otherwise a default
 * name for the record's procuctCode. The avatar depends on the cached device: when DeviceInfoMap
 * puts its type in category 1 and a user is logged in, the account avatar is loaded through Glide
 * from the account JSON kept in AppPrefs; for other categories a device icon resource is set.
 */
package com.elralio.smarthome.ui.record.all;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.automation.record.DeviceRecordViewHolder;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;
import com.alibaba.fastjson.JSON;

public class CommonRecordViewHolder extends DeviceRecordViewHolder {

    public TextView nameView;
    public TextView contentView;
    public TextView timeView;
    public ImageView avatarView;

    public CommonRecordViewHolder(View itemView) {
        super(itemView);

        nameView = itemView.findViewById(R.id.tv_name);
        timeView = itemView.findViewById(R.id.tv_time);
        contentView = itemView.findViewById(R.id.tv_content);
        avatarView = itemView.findViewById(R.id.iv_avatar);
    }

    @Override
    public void bind(DeviceRecordBean record) {

        timeView.setText(record.getTime());
        if (!TextUtils.isEmpty(record.thingName)) {
            nameView.setText(record.thingName);
        } else {
            // Only reached when thingName is null or empty; an unknown thingId gives a null
            // device, which falls through to the type-based default name.
            Device device = MainApplication.getInstance().getDeviceCache().get(record.thingId);
            if (device != null) {
                nameView.setText(device.getAlias());
            } else {
                nameView.setText(DeviceInfoMap.getDefaultNameByType(record.procuctCode));
            }
        }

        contentView.setText(record.alarmTitle);
        // When thingId is null or no cached device matches, this method does not touch the avatar
        // view.
        if (record.thingId != null) {
            Device device = MainApplication.getInstance().getDeviceCache().get(record.thingId);
            if (device != null) {
                if (DeviceInfoMap.getCategoryByType(device.type) == 1) {
                    if (AppPrefs.getInstance().isLogin()) {
                        UserBean acountBean = null;
                        // A parse failure is printed and leaves acountBean null, so no avatar is
                        // loaded and the bind does not throw.
                        try {
                            acountBean = JSON.parseObject(AppPrefs.getInstance().getCurrentAccountInfo(), UserBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != acountBean) {
                            GlideUtil.loadImage(MainApplication.getInstance().getApplicationContext(),
                                    acountBean.avatar, avatarView, null);
                        }
                    }
                } else {
                    avatarView.setImageResource(DeviceInfoMap.getIconByDevice(device));
                }
            }
        }
    }
}
