// Stand-in for the camera SDK's smart-config types (com.lorreno.common.configwifi).
package com.lorreno.common.configwifi;

public class LCSmartConfig {
    public enum ConfigType {
        LCConfigWifi_Type_ALL
    }
}
