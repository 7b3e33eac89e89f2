/*
 * Maps a device type code to the ordered list of settings menu items for that device. Each call
 * builds new item views bound to the given context. Codes that share a menu are grouped as
 * fall-through cases, and the order of the array is the order in which the caller receives the
 * items. A null type, or any code with no case, yields null rather than an empty array, so callers
 * must handle null.
 */
package com.elralio.smarthome.ui.device;

import android.content.Context;

import com.elralio.smarthome.ui.device.menu.AbnormalAlarmItem;
import com.elralio.smarthome.ui.device.menu.AlarmRecordItem;
import com.elralio.smarthome.ui.device.menu.CameraSettingsItem;
import com.elralio.smarthome.ui.device.menu.CaptureRecordItem;
import com.elralio.smarthome.ui.device.menu.CurtainDirectionItem;
import com.elralio.smarthome.ui.device.menu.DefenceConfigItem;
import com.elralio.smarthome.ui.device.menu.DoorbellRecordItem;
import com.elralio.smarthome.ui.device.menu.GatewayApConfigItem;
import com.elralio.smarthome.ui.device.menu.GatewayChangePasswordItem;
import com.elralio.smarthome.ui.device.menu.PushSwitchItemView;
import com.elralio.smarthome.ui.device.menu.SmsNotificationItem;
import com.elralio.smarthome.ui.device.menu.UnlockManageItem;
import com.elralio.smarthome.ui.device.menu.UnlockRecordItemView;
import com.elralio.smarthome.ui.device.menu.WifiConfigItemView;

public class DeviceFactory {
    /**
     * Returns a new array on every call, so each caller owns its views. For example, "CM_YK" gives
     * a two-element array that starts with AlarmRecordItem, while a code such as "XX" falls out of
     * the switch and returns null.
     */
    public static DeviceItemView[] createDevices(Context context, String deviceType) {
        // Switching on a null String throws NullPointerException, so this check has to come before
        // the switch.
        if (deviceType == null) {
            return null;
        }
        // A String switch matches by exact, case-sensitive equality, so "cm_dh" does not match
        // "CM_DH" and ends in null.
        switch (deviceType) {
            case "CA_LC3":
            case "CM_DH":
            case "CM_HK":
            case "CM_DH7":
                // These four codes share one five-item menu, which starts with the Wi-Fi
                // configuration item and ends with the alarm record item.
                return new DeviceItemView[]{
                        new WifiConfigItemView(context),
                        new DefenceConfigItem(context),
                        new CameraSettingsItem(context),
                        new CaptureRecordItem(context),
                        new AlarmRecordItem(context)
                };
            case "CM_YK":
                return new DeviceItemView[]{
                        new AlarmRecordItem(context),
                        new DoorbellRecordItem(context)
                };
            case "LC_DH":
                return new DeviceItemView[]{
                        new WifiConfigItemView(context),
                        new UnlockRecordItemView(context),
                        new DoorbellRecordItem(context),
                        new AlarmRecordItem(context),
                        new CaptureRecordItem(context)
                };
            // Like LC_DH, but it adds UnlockManageItem and drops CaptureRecordItem; the remaining
            // items also come in a different order.
            case "LC_KS":
                return new DeviceItemView[]{
                        new WifiConfigItemView(context),
                        new UnlockManageItem(context),
                        new UnlockRecordItemView(context),
                        new DoorbellRecordItem(context),
                        new AlarmRecordItem(context)
                };
            case "LC_AH":
            case "LC_AY":
                return new DeviceItemView[]{
                        new WifiConfigItemView(context),
                        new PushSwitchItemView(context),
                        new AbnormalAlarmItem(context)
                };
            case "IC_BT":
            case "IC_DY":
                return new DeviceItemView[]{
                        new WifiConfigItemView(context),
                        new CurtainDirectionItem(context)
                };
            // IC_BT02 differs from IC_BT and IC_DY by leaving out WifiConfigItemView, so its menu
            // holds a single curtain-direction item.
            case "IC_BT02":
                return new DeviceItemView[]{
                        new CurtainDirectionItem(context)
                };
            case "LC_WL3":
            case "LC_LS":
            case "LC_DT":
                return new DeviceItemView[]{
                        new UnlockManageItem(context)
                };
            case "GW_ZT":
                return new DeviceItemView[]{
                        new WifiConfigItemView(context),
                        new GatewayApConfigItem(context)
                };
            case "GW_LG":
                return new DeviceItemView[]{
                        new WifiConfigItemView(context),
                        new GatewayChangePasswordItem(context)
                };
            // These ten codes get only the Wi-Fi configuration item.
            case "SW_WZ1":
            case "EN_PS":
            case "SW_WZ2":
            case "SW_WZ3":
            case "AC_FA":
            case "AC_HC":
            case "RC_OC":
            case "EN_HD":
            case "EN_HW":
            case "RC_OR":
                return new DeviceItemView[]{
                        new WifiConfigItemView(context)
                };
            // These 22 codes share one item, an SMS notification item built with the fixed tag
            // "security"; no Wi-Fi item is offered for them.
            case "DM_HM":
            case "DM_OR":
            case "DM_WL":
            case "EB_HM":
            case "EB_OR":
            case "EB_WL":
            case "EM_WL":
            case "GM_YQ":
            case "GM_HM":
            case "GM_HW":
            case "GM_OR":
            case "GM_WL":
            case "SD_HW":
            case "HM_HM":
            case "HM_OR":
            case "HM_WL":
            case "SD_HM":
            case "SD_OR":
            case "SD_WL":
            case "WD_YQ":
            case "WD_HM":
            case "WD_OR":
                return new DeviceItemView[]{
                        new SmsNotificationItem(context, "security")
                };
            // GW_WL02 and GW_WL04 get the password-change item without the Wi-Fi item that GW_LG
            // also has.
            case "GW_WL02":
            case "GW_WL04":
                return new DeviceItemView[]{
                        new GatewayChangePasswordItem(context)
                };
        }
        // Reached for any non-null code that has no case; the caller gets null, not an empty menu.
        return null;
    }

}
