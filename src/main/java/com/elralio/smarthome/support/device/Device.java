/*
 * Holds one device record as read from and written to JSON. The wire names thingId and productCode
 * map onto deviceId and type, and the runtime-only fields are left out of serialization. setAlias
 * and getSortStr build a lowercase pinyin sort key from the translated alias. Other getters supply
 * fallbacks, such as a localized no-area label and a lazily created ThingData, and ownership and
 * sharing are both read from relationFlag.
 */
package com.elralio.smarthome.support.device;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import com.elralio.smarthome.util.Pinyin;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.xinqihome.smarthome.R;

/**
 * 设备基础信息。
 */
public class Device {
    @JSONField(name = "thingId")public String deviceId;           // 设备ID
    @JSONField(name = "productCode")public String type;           // 设备类型
    public String parentThing;          //  父级设备ID
    public int childThingMode;
    public String alias;                // 设备别名，使用getter获取翻译后的别名
    public String gwID;                 // 所在网关ID
    public String areaName;             // 所在房间名
    public String areaCode;             //  房间ID
    public String softVersion;          //  设备软件版本号

    /**
     * Defaults to 1, so a record that arrives without a status counts as online in isOnLine.
     */
    public int status = 1;              //  设备状态（0：离线）
    @JSONField(serialize = false)public ThingData thingData;         //  设备详细状态
    @JSONField(serialize = false)public String data;
    @JSONField(serialize = false)public Object cacheData;

    public String password;
    public String extData;              // 扩展数据
    @JSONField(serialize = false)public String sortStr;              //  排序用字段，用于给设备列表排序
    public String version;
    public String relationFlag;         // 关系标识，见 isHad / isShared
    public String time;
    public String protocolVersion;

    public String shareSource;

    public int inner;

    public Device() {
    }

    public void setAlias(String alias) {
        this.alias = alias;
        if (alias == null) {
            this.sortStr = "";
        } else {
            // The alias is translated through getAlias after the field is assigned, so the key
            // depends on the type held at this moment; setting type later leaves the key
            // unchanged.
            this.sortStr = Pinyin.toPinyin(getAlias().trim()).toLowerCase();
        }
    }

    /**
     * 获取翻译后的设备别名
     */
    public String getAlias() {
        return DeviceInfoMap.getNameByTypeAndName(type, alias);
    }

    public String getAreaName() {
        if (TextUtils.isEmpty(areaName)) {
            return MainApplication.getInstance().getString(R.string.no_area);
        }
        return areaName;
    }

    public String getSortStr() {
        // Only null triggers the computation here; the empty string that setAlias stores for a
        // null alias is kept as is.
        if (sortStr == null) {
            sortStr = Pinyin.toPinyin(getAlias().trim()).toLowerCase();
        }
        return sortStr;
    }

    public int cat = 0;

    public ThingData getThingData() {
        if (thingData == null) {
            thingData = new ThingData();
        }
        return thingData;
    }

    public boolean isHad() {
        // relationFlag 为空或为 "0" 时视为未拥有
        if (relationFlag == null) {
            return false;
        }
        return !TextUtils.equals("0", relationFlag);
    }

    public boolean isOnLine(){
        return status != 0;
    }

    /**
     * A null flag also makes the device shared, and a flag such as "2" makes it both had and
     * shared.
     */
    public boolean isShared() {
        // relationFlag 不为 "1" 时视为共享设备
        return !TextUtils.equals("1", relationFlag);
    }
}
