/*
 * Maps a device type code to the extra setting views shown for that device. Each call builds a
 * fresh array of new AbstractDeviceMoreView instances, in the order the caller receives them.
 * Several codes share one case group. Unknown codes and null both give null rather than an empty
 * array, so callers need a null check. The views returned have no device id set here.
 */
package com.elralio.smarthome.ui.device;

import android.content.Context;

import com.elralio.smarthome.ui.device.devicemore.DeviceMoreAPConfig;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreAlarmRecord;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreCameraConfig;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreCaptureVideoRecord;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreChangePassword;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreCurtainReverse;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreDefenceConfig;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreDoorbellRecord;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreLockAbnormal;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreLockKeyManage;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreSmsPush;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreUnlockRecord;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreWifiConfig;
import com.elralio.smarthome.ui.device.devicemore.DeviceMoreWozailock;

public class DeviceMoreInfoMap {


    public static AbstractDeviceMoreView[] getDeviceMoreView(Context context, String type) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (type == null) {
            return null;
        }
        switch (type) {

            // These four codes share one list of five views, led by DeviceMoreWifiConfig.
            case "CM_DH":
            case "CM_HK":
            case "CA_LC3":
            case "CM_DH7":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreWifiConfig(context),
                        new DeviceMoreDefenceConfig(context),
                        new DeviceMoreCameraConfig(context),
                        new DeviceMoreCaptureVideoRecord(context),
                        new DeviceMoreAlarmRecord(context),
                };
            // CM_YK gets only the alarm and doorbell record views, with no Wi-Fi or camera
            // configuration.
            case "CM_YK":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreAlarmRecord(context),
                        new DeviceMoreDoorbellRecord(context),
                };

            //手机APP实时发送报警短信
            case "DM_HM":
            case "DM_OR":
            case "DM_WL":
            case "EB_HM":
            case "EB_OR":
            case "EB_WL":
            case "EM_WL":
            case "GM_HM":
            case "GM_HW":
            case "GM_OR":
            case "GM_WL":
            case "GM_YQ":
            case "HM_HM":
            case "HM_OR":
            case "HM_WL":
            case "SD_HM":
            case "SD_HW":
            case "SD_OR":
            case "SD_WL":
            case "WD_HM":
            case "WD_OR":
            case "WD_YQ":
                // Every code in this group gets one DeviceMoreSmsPush built with the same
                // "security" argument, so that argument does not tell the codes apart.
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreSmsPush(context, "security"),
                };

            case "LC_AY":
            case "LC_AH":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreWifiConfig(context),
                        new DeviceMoreWozailock(context),
                        new DeviceMoreLockAbnormal(context),
                };

            // These codes get the key-management view alone. LC_KS also gets it, but alongside the
            // Wi-Fi and record views.
            case "LC_WL3":
            case "LC_DT":
            case "LC_LS":
                return new AbstractDeviceMoreView[]{new DeviceMoreLockKeyManage(context),
                };

            // The order here differs from the CM_DH group: the unlock and doorbell records come
            // before the alarm and capture records.
            case "LC_DH":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreWifiConfig(context),
                        new DeviceMoreUnlockRecord(context),
                        new DeviceMoreDoorbellRecord(context),
                        new DeviceMoreAlarmRecord(context),
                        new DeviceMoreCaptureVideoRecord(context),
                };

            case "LC_KS":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreWifiConfig(context),
                        new DeviceMoreLockKeyManage(context),
                        new DeviceMoreUnlockRecord(context),
                        new DeviceMoreDoorbellRecord(context),
                        new DeviceMoreAlarmRecord(context),
                };

            // IC_BT02 leaves out the Wi-Fi view that IC_BT and IC_DY get, keeping only
            // DeviceMoreCurtainReverse.
            case "IC_BT02":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreCurtainReverse(context)
                };
            case "IC_BT":
            case "IC_DY":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreWifiConfig(context),
                        new DeviceMoreCurtainReverse(context)
                };


            // Every code here gets Wi-Fi configuration alone, as a one-element array.
            case "SW_WZ1":
            case "SW_WZ2":
            case "SW_WZ3":
            case "AC_FA":
            case "AC_HC":
            case "EN_PS":
            case "EN_HW":
            case "EN_HD":
            case "RC_OR":
            case "RC_OC":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreWifiConfig(context),
                };
            case "GW_ZT":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreWifiConfig(context),
                        new DeviceMoreAPConfig(context),
                };
            // These codes get the password change view without Wi-Fi configuration. GW_LG below
            // gets both, with Wi-Fi first.
            case "GW_WL02":
            case "GW_WL04":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreChangePassword(context),
                };

            case "GW_LG":
                return new AbstractDeviceMoreView[]{
                        new DeviceMoreWifiConfig(context),
                        new DeviceMoreChangePassword(context),
                };
            // Any code not listed yields null, including one that differs only in letter case,
            // since String switch matching is exact.
            default:
                return null;
        }
    }
}
