/*
 * Holds an air conditioner's property values, one public field per property, each wrapped in an
 * integer or float value bean. The field names use the same upper camel case as the argument keys
 * in DeviceCommands, such as PowerSwitch.
 */
package com.elralio.smarthome.ui.device.remotecontrol.data;

import com.elralio.smarthome.support.device.bean.FloatValueBean;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class ACData {
        // 空调电源开关
        public IntegerValueBean PowerSwitch;
        // 模式
        public IntegerValueBean WorkMode;
        // 风速
        public IntegerValueBean WindSpeed;
        // 上下扫风风向
        public IntegerValueBean VerticalSwitch;
        // 当前温度
        public FloatValueBean CurrentTemperature;
        // 目标温度
        public FloatValueBean TargetTemperature;
        // 设备锁
        public IntegerValueBean ThingLock;
}
