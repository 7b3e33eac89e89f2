/*
 * Plain data holder for the identity and version details of a device being added, with no
 * behaviour of its own.
 */
package com.elralio.smarthome.ui.device.remotecontrol.data;

public class OrviboCubeAddDeviceInfoBean {
    public String deviceName;
    public String modelId;
    public String mac;
    public String hardwareVersion;
    public String softwareVersion;
    public int protocolVersion;
}
