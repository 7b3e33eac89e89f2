/*
 * Binds every switch channel of a sub-device to a gateway, choosing the number of channels from
 * the product code: one, two, three or four. For each code it sends bind commands for channels 1
 * to N-1 at once and leaves the command for channel N in cmd, which is sent after the switch.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbee30;

import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.ui.device.smartswitch.DeviceCommands;

public class SwitchSubDeviceRouter {

    // Sends one bind command per switch channel of the given product.
    public static void route(String productCode, String gatewayId, String thingId) {
        // productCode must not be null, because a switch on a null String throws
        // NullPointerException.
        String cmd = null;

        switch (productCode) {
            case "SW_ZJ01":
            case "SW_ZJ06":
            case "SW_DS01":
                cmd = DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 1);
                break;

            // Two channels: channel 1 is sent here and channel 2 after the switch.
            case "SW_ZJ02":
            case "SW_ZJ07":
                MqttRequests.sendRequest(DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 1));
                cmd = DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 2);
                break;

            // Three channels: for example, SW_ZJ08 sends channels 1 and 2 here and channel 3 after
            // the switch.
            case "SW_ZJ08":
                MqttRequests.sendRequest(DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 1));
                MqttRequests.sendRequest(DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 2));
                cmd = DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 3);
                break;

            case "SW_ZJ05":
                MqttRequests.sendRequest(DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 1));
                MqttRequests.sendRequest(DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 2));
                MqttRequests.sendRequest(DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 3));
                cmd = DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 4);
                break;

            case "SW_ZJ03":
                MqttRequests.sendRequest(DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 1));
                MqttRequests.sendRequest(DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 2));
                cmd = DeviceCommands.buildBindDeviceCommand(gatewayId, thingId, 3);
                break;
            
            default:
                // An unlisted product code returns before anything is sent, so cmd is never sent
                // while null.
                return;
        }

        MqttRequests.sendRequest(cmd);
    }
}
