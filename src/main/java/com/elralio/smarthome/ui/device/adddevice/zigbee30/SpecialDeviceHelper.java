/*
 * Publishes switch-binding MQTT requests for a child device of a gateway, one request per switch
 * channel, with the channel count chosen by the device's type string. Types not listed in the
 * switch send nothing.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbee30;

import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.ui.device.smartswitch.SmartSwitchCmdHelper;

public class SpecialDeviceHelper {
    /**
     * 根据子设备的类型，做不同的操作
     * @param type 子设备类型
     * @param thingId 子设备Id
     * @param parentThing 网关Id
     */
    public static void doSpecialDeviceOperation(String type, String thingId, String parentThing){
        // A null type makes the String switch throw NullPointerException. Channels are requested
        // in ascending order, each as a separate publish whose return value is ignored, so one
        // failed publish does not stop the rest.
        switch (type){
            case "SW_DS01":
            case "SW_ZJ01":
            case "SW_ZJ06":
                //绑定一路
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 1));
                break;
            case "SW_ZJ02":
            case "SW_ZJ07":
                //绑定两路
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 1));
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 2));
                break;
            case "SW_ZJ03":
            case "SW_ZJ08":
                //绑定三路
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 1));
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 2));
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 3));
                break;
            // Example: "SW_ZJ05" sends four requests, for channels 1 to 4.
            case "SW_ZJ05":
                //绑定四路
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 1));
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 2));
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 3));
                PublishHelper.publishRequest(SmartSwitchCmdHelper.createBindSwitchCmd(thingId, parentThing, 4));
                break;
            default:
                break;
        }
    }
}
