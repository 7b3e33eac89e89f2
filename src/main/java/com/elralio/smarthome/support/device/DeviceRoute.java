/*
 * Opens the detail screen that fits a device, choosing the screen from the device's type code.
 * Both entry points end in the string overload: the object overload only unpacks the type and id,
 * and the string overload checks them, builds an explicit Intent that carries both as extras,
 * picks the target class by exact match on the type code, and starts it. Many codes share one
 * screen. Unlisted codes, and "CM_YK", end the call without starting anything, so callers get no
 * signal whether a screen opened.
 */
package com.elralio.smarthome.support.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elralio.smarthome.ui.device.airconditioner.SamsungCACChildDetailActivity;
import com.elralio.smarthome.ui.device.airconditioner.SamsungCACDetailActivity;
import com.elralio.smarthome.ui.device.airconditioner.ZHACDetailActivity;
import com.elralio.smarthome.ui.device.airpurifier.AirPurifierDetailActivity;
import com.elralio.smarthome.ui.device.curtain.CurtainDetailActivity;
import com.elralio.smarthome.ui.device.curtain.CurtainWL2DetailActivity;
import com.elralio.smarthome.ui.device.curtain.TwoWayCurtainSwitchDetailActivity;
import com.elralio.smarthome.ui.device.dimmer.ColorfulLEDDetailActivity;
import com.elralio.smarthome.ui.device.dimmer.DimmerDetailActivity;
import com.elralio.smarthome.ui.device.ezviz.EzvizDetailActivity;
import com.elralio.smarthome.ui.device.gateway.ACZHDetailActivity;
import com.elralio.smarthome.ui.device.gateway.GatewayDetailActivity;
import com.elralio.smarthome.ui.device.heating.ElsonicHeatingDetailActivity;
import com.elralio.smarthome.ui.device.heating.ZHHeatingDetailActivity;
import com.elralio.smarthome.ui.device.lorreno.K5LockDetailActivity;
import com.elralio.smarthome.ui.device.lorreno.LorrenoDetailActivity;
import com.elralio.smarthome.ui.device.lock.DTLockDetailActivity;
import com.elralio.smarthome.ui.device.lock.LSLockDetailActivity;
import com.elralio.smarthome.ui.device.lock.MMLockDetailActivity;
import com.elralio.smarthome.ui.device.lock.WLCameraLockDetailActivity;
import com.elralio.smarthome.ui.device.music.XWMusicDetailActivity;
import com.elralio.smarthome.ui.device.remotecontrol.IRHMDetailActivity;
import com.elralio.smarthome.ui.device.remotecontrol.OrviboCubeDetailActivity;
import com.elralio.smarthome.ui.device.remotecontrol.RCACDetailActivity;
import com.elralio.smarthome.ui.device.remotecontrol.RCTVDetailActivity;
import com.elralio.smarthome.ui.device.safety.CombustibleGasDetectorDetailActivity;
import com.elralio.smarthome.ui.device.safety.HMSoundLightAlarmDetailActivity;
import com.elralio.smarthome.ui.device.safety.HWGasDetectorDetailActivity;
import com.elralio.smarthome.ui.device.safety.HWSmokeDetectorDetailActivity;
import com.elralio.smarthome.ui.device.safety.HumanBodyMonitorDetailActivity;
import com.elralio.smarthome.ui.device.safety.HumanBodySensorDetailActivity;
import com.elralio.smarthome.ui.device.safety.LightSensorDetailActivity;
import com.elralio.smarthome.ui.device.safety.MagneticDetectorDetailActivity;
import com.elralio.smarthome.ui.device.safety.MechanicalArmDetailActivity;
import com.elralio.smarthome.ui.device.safety.OrviboDMDetailActivity;
import com.elralio.smarthome.ui.device.safety.OrviboEBDetailActivity;
import com.elralio.smarthome.ui.device.safety.OrviboGMDetailActivity;
import com.elralio.smarthome.ui.device.safety.OrviboHMDetailActivity;
import com.elralio.smarthome.ui.device.safety.OrviboSDDetailActivity;
import com.elralio.smarthome.ui.device.safety.OrviboWDDetailActivity;
import com.elralio.smarthome.ui.device.safety.SoundLightAlarmDetailActivity;
import com.elralio.smarthome.ui.device.safety.WLSmokeDetectorDetailActivity;
import com.elralio.smarthome.ui.device.safety.YQGasDetectorDetailActivity;
import com.elralio.smarthome.ui.device.safety.YQWaterDetectorDetailActivity;
import com.elralio.smarthome.ui.device.sensor.AirBoxDetailActivity;
import com.elralio.smarthome.ui.device.sensor.AirRadioDetailActivity;
import com.elralio.smarthome.ui.device.sensor.TempHumiDetailActivity;
import com.elralio.smarthome.ui.device.sensor.WLAirMonitorDetailActivity;
import com.elralio.smarthome.ui.device.smartsocket.MeasuringSocketDetailActivity;
import com.elralio.smarthome.ui.device.smartsocket.Pole23SocketDetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.DimmerSwitchDetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.FourKeysSwitchDetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.LegrandRemoteControlDetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.LegrandSceneSw1DetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.LegrandSceneSw5DetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.SceneSw1DetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.SceneSw2DetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.SceneSw3DetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.SmartSwitchDetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.ThreeKeysSwitchDetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.TwoKeysSwitchDetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.WLMetalSwitch1DetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.WLMetalSwitch2DetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.WLMetalSwitch3DetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.WLSceneSw4DetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.WLSceneSwitchDetailActivity;
import com.elralio.smarthome.ui.device.smartswitch.ZTSceneSwitchDetailActivity;
import com.elralio.smarthome.ui.device.ventilate.ElsonicVentilateDetailActivity;
import com.elralio.smarthome.ui.device.ventilate.ZHVentilateDetailActivity;
import com.elralio.smarthome.ui.device.wozailock.WozailockDetailActivity;

//进入到设备详情页面
public class DeviceRoute {
    /**
     * Entry point for callers that hold a Device object. A null device is ignored and nothing is
     * started, so no exception is thrown. All checks and routing are left to the string overload.
     */
    public static void startDetailActivity(Context context, Device device){
        if (device == null) {
            return;
        }
        // Type comes before id to match the overload's (deviceType, deviceId) order. Swapped
        // values would still pass the emptiness check, but they would fall to the default branch
        // and open nothing.
        startDetailActivity(context, device.type, device.deviceId);
    }

    /**
     * Needs a non-empty type code, a non-empty id, and a context that can start an activity. The
     * intent gets no FLAG_ACTIVITY_NEW_TASK, so an Activity context is the dependable choice. The
     * method returns nothing in every case, including when nothing was opened.
     */
    public static void startDetailActivity(Context context, String deviceType, String deviceId){
        // TextUtils.isEmpty is true for both null and "", and the null case matters here: a switch
        // on a null String throws NullPointerException. The id is only checked for presence, not
        // for form. For example, ("SW_WL9", "") returns here, while ("SW_WL9", "abc") goes on to
        // the switch.
        if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(deviceId)) {
            return;
        }

        // The intent is built and its extras are set before the type is known. On the two
        // early-return paths it is simply dropped. setClass makes it explicit, so the target is
        // fixed here and no intent filter is involved.
        Intent intent = new Intent();
        // The id and type travel under the literal keys "deviceId" and "type", so any code that
        // reads them back must use these exact strings.
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", deviceType);

        // A String switch matches the whole code exactly and is case-sensitive, with no trimming
        // or prefix logic. For example, "IC_WL" goes to CurtainDetailActivity, "IC_WL2" goes to
        // CurtainWL2DetailActivity, and "ic_wl" falls to default and opens nothing. Java rejects
        // duplicate case labels at compile time, so a code can live in only one group.
        switch (deviceType) {
            // Stacked labels fall through to one shared setClass. To send a new code to an
            // existing screen, add a label to that group instead of writing a new case.
            case "ID_LF1":
            case "ID_TY1":
                intent.setClass(context, DimmerDetailActivity.class);
                break;

            // "ID_WL2" opens this screen, while "ID_WL" a little further down opens the colour LED
            // screen. Codes that look alike are not grouped by prefix.
            case "ID_WL2":
            case "SW_LG9":
                intent.setClass(context, DimmerSwitchDetailActivity.class);
                break;

            // These six codes share one curtain screen. "IC_WL2" is left out on purpose and has
            // its own case below.
            case "IC_BT":
            case "IC_BT02":
            case "IC_WL":
            case "IC_DY":
            case "IC_WL3":
            case "IC_SX1":
                intent.setClass(context, CurtainDetailActivity.class);
                break;

            case "IC_SX2":
            case "IC_LG1":
                intent.setClass(context, TwoWayCurtainSwitchDetailActivity.class);
                break;

            case "IC_WL2":
                intent.setClass(context, CurtainWL2DetailActivity.class);
                break;

            case "SW_LG6":
                intent.setClass(context, SceneSw1DetailActivity.class);
                break;
            case "SW_LG7":
                intent.setClass(context, SceneSw2DetailActivity.class);
                break;
            case "SW_LG8":
            case "SW_OR2":
                intent.setClass(context, SceneSw3DetailActivity.class);
                break;
            case "SW_WL4":
                intent.setClass(context, WLMetalSwitch1DetailActivity.class);
                break;
            case "SW_WL5":
                intent.setClass(context, WLMetalSwitch2DetailActivity.class);
                break;
            case "SW_WL6":
                intent.setClass(context, WLMetalSwitch3DetailActivity.class);
                break;
            case "SW_WL7":
                intent.setClass(context, WLSceneSwitchDetailActivity.class);
                break;
            case "SW_WL11":
                intent.setClass(context, WLSceneSw4DetailActivity.class);
                break;
            case "SW_RY1":
            case "SW_ZT2":
                intent.setClass(context, ZTSceneSwitchDetailActivity.class);
                break;
            case "SW_TH2":
            case "SW_ZJ05":
                intent.setClass(context, FourKeysSwitchDetailActivity.class);
                break;
            // These thirteen codes open the same screen. Numbered codes are matched exactly: for
            // example, "SW_WL1" lands here, "SW_WL10" lands in the three-key group, and "SW_WL11"
            // has a case of its own.
            case "SW_LG2":
            case "SW_OR1":
            case "SW_WL1":
            case "SW_WL8":
            case "SW_WZ1":
            case "SW_WZ4":
            case "SW_YQ1":
            case "SW_YQ4":
            case "SW_ZT4":
            case "SW_DS01":
            case "SW_ZJ01":
            case "SW_ZJ06":
            case "SW_WV":
                intent.setClass(context, SmartSwitchDetailActivity.class);
                break;
            // These ten codes share the two-key screen.
            case "SW_LG3":
            case "SW_WL2":
            case "SW_WL9":
            case "SW_WZ2":
            case "SW_WZ5":
            case "SW_YQ2":
            case "SW_YQ5":
            case "SW_ZT3":
            case "SW_ZJ02":
            case "SW_ZJ07":
                intent.setClass(context, TwoKeysSwitchDetailActivity.class);
                break;
            // These thirteen codes share the three-key screen, including "SW_WL10" and "SW_TW",
            // whose names don't follow the pattern of the rest.
            case "SW_LG4":
            case "SW_OR3":
            case "SW_TH1":
            case "SW_WL3":
            case "SW_WZ3":
            case "SW_WZ6":
            case "SW_YQ3":
            case "SW_ZT1":
            case "SW_WL10":
            case "SW_ZJ03":
            case "SW_ZJ04":
            case "SW_ZJ08":
            case "SW_TW":
                intent.setClass(context, ThreeKeysSwitchDetailActivity.class);
                break;
            case "SC_ZJ01":
            case "SC_LG":
            case "SC_OR":
            case "SC_WL":
                intent.setClass(context, Pole23SocketDetailActivity.class);
                break;
            case "SC_HM":
                intent.setClass(context, MeasuringSocketDetailActivity.class);
                break;
            case "CM_DH":
            case "CM_DH7":
            case "CA_LC3":
                intent.setClass(context, LorrenoDetailActivity.class);
                break;
            case "CM_HK":
                intent.setClass(context, EzvizDetailActivity.class);
                break;
            // This branch has no target class yet, so it returns before startActivity, like an
            // unknown type. Any change here should also decide what that call should open.
            case "CM_YK":
                // no target class
                return;

            case "EN_PS":
                intent.setClass(context, AirPurifierDetailActivity.class);
                break;

            // Smoke-detector codes go to three different screens: SD_HW and SD_KD come here, SD_WL
            // and SD_HM go to another, and SD_OR goes to a third. Check each code's exact case
            // before moving one.
            case "SD_HW":
            case "SD_KD":
                intent.setClass(context, HWSmokeDetectorDetailActivity.class);
                break;

            case "EN_HD":
            case "EN_HM":
                intent.setClass(context, AirBoxDetailActivity.class);
                break;

            case "EN_HW":
                intent.setClass(context, AirRadioDetailActivity.class);
                break;

            case "BM_XW":
            case "BM_S7":
                intent.setClass(context, XWMusicDetailActivity.class);
                break;

            case "EM_WL":
                intent.setClass(context, MechanicalArmDetailActivity.class);
                break;

            case "EB_WL":
            case "EB_HM":
            case "EB_OR":
                intent.setClass(context, OrviboEBDetailActivity.class);
                break;

            case "SD_WL":
            case "SD_HM":
                intent.setClass(context, WLSmokeDetectorDetailActivity.class);
                break;

            // Gas-detector codes are split four ways: GM_WL/GM_HM here, GM_OR, GM_KD/GM_HW, and
            // GM_YQ. The "GM_" prefix alone does not decide the screen.
            case "GM_WL":
            case "GM_HM":
                intent.setClass(context, CombustibleGasDetectorDetailActivity.class);
                break;

            case "DM_WL":
            case "DM_HM":
                intent.setClass(context, MagneticDetectorDetailActivity.class);
                break;

            case "HM_WL":
            case "HM_HM":
                intent.setClass(context, HumanBodyMonitorDetailActivity.class);
                break;

            case "HS_MR":
                intent.setClass(context, HumanBodySensorDetailActivity.class);
                break;

            case "VL_HM":
                intent.setClass(context, HMSoundLightAlarmDetailActivity.class);
                break;

            case "VL_WL":
                intent.setClass(context, SoundLightAlarmDetailActivity.class);
                break;

            case "WD_WL":
            case "WD_HM":
            case "WD_OR":
                intent.setClass(context, OrviboWDDetailActivity.class);
                break;

            case "ID_WL":
                intent.setClass(context, ColorfulLEDDetailActivity.class);
                break;

            case "SD_OR":
                intent.setClass(context, OrviboSDDetailActivity.class);
                break;

            case "DM_OR":
                intent.setClass(context, OrviboDMDetailActivity.class);
                break;

            case "GM_OR":
                intent.setClass(context, OrviboGMDetailActivity.class);
                break;

            case "HM_OR":
                intent.setClass(context, OrviboHMDetailActivity.class);
                break;

            case "TH_HM":
            case "SE_TH":
                intent.setClass(context, TempHumiDetailActivity.class);
                break;

            case "GM_KD":
            case "GM_HW":
                intent.setClass(context, HWGasDetectorDetailActivity.class);
                break;

            case "IR_WL":
            case "IR_HM":
                intent.setClass(context, IRHMDetailActivity.class);
                break;

            case "LS_XF":
                intent.setClass(context, LightSensorDetailActivity.class);
                break;

            case "EN_WL":
                intent.setClass(context, WLAirMonitorDetailActivity.class);
                break;

            // These eleven gateway codes all open GatewayDetailActivity.
            case "GW_LG":
            case "GW_ZT":
            case "GW_TH":
            case "GW_WL04":
            case "GW_OR":
            case "GW_YQ":
            case "GW_PAD":
            case "GW_ZIG":
            case "GW_WL02":
            case "GW_ZJ01":
            case "GW_WLCA":
                intent.setClass(context, GatewayDetailActivity.class);
                break;
            // Codes beginning "AC_" are spread over many screens. AC_WL1/AC_ZHFA and
            // AC_WL2/AC_ZHFH come here, while AC_ZHAC, AC_FA, AC_HC, AC_SU/AC_GS, AC_ZH and
            // AC_GR/AC_SS each go elsewhere, so every AC code has to be listed exactly.
            case "AC_WL1":
            case "AC_ZHFA":
                intent.setClass(context, ZHVentilateDetailActivity.class);
                break;
            case "AC_WL2":
            case "AC_ZHFH":
                intent.setClass(context, ZHHeatingDetailActivity.class);
                break;
            case "AC_ZHAC":
                intent.setClass(context, ZHACDetailActivity.class);
                break;

            case "AC_FA":
                intent.setClass(context, ElsonicVentilateDetailActivity.class);
                break;

            case "AC_HC":
                intent.setClass(context, ElsonicHeatingDetailActivity.class);
                break;

            case "LC_MM":
                intent.setClass(context, MMLockDetailActivity.class);
                break;

            case "LC_LS":
                intent.setClass(context, LSLockDetailActivity.class);
                break;
            case "LC_DT":
            case "LC_WL3":
                intent.setClass(context, DTLockDetailActivity.class);
                break;
            // These two lock codes share one screen. DeviceTypeIdUtil tells them apart by the
            // first character of the device id.
            case "LC_AH":
            case "LC_AY":
                intent.setClass(context, WozailockDetailActivity.class);
                break;
            case "LC_KS":
                intent.setClass(context, WLCameraLockDetailActivity.class);
                break;
            case "LC_DH":
                intent.setClass(context, K5LockDetailActivity.class);
                break;

            case "AC_SU":
            case "AC_GS":
                intent.setClass(context, SamsungCACChildDetailActivity.class);
                break;

            case "AC_ZH":
                intent.setClass(context, ACZHDetailActivity.class);
                break;

            // Only the exact codes "RC_OR" and "RC_OC" open this screen. "RC_ORAC" and "RC_ORTV"
            // have their own cases further down.
            case "RC_OR":
            case "RC_OC":
                intent.setClass(context, OrviboCubeDetailActivity.class);
                break;

            case "RC_LG":
                intent.setClass(context, LegrandRemoteControlDetailActivity.class);
                break;

            case "AC_GR":
            case "AC_SS":
                intent.setClass(context, SamsungCACDetailActivity.class);
                break;

            case "SW_LG5":
                intent.setClass(context, LegrandSceneSw5DetailActivity.class);
                break;

            case "SW_LG1":
                intent.setClass(context, LegrandSceneSw1DetailActivity.class);
                break;

            case "GM_YQ":
                intent.setClass(context, YQGasDetectorDetailActivity.class);
                break;
            case "WD_YQ":
                intent.setClass(context, YQWaterDetectorDetailActivity.class);
                break;
            case "RC_ORAC":
                intent.setClass(context, RCACDetailActivity.class);
                break;
            case "RC_ORTV":
                intent.setClass(context, RCTVDetailActivity.class);
                break;
            // Any code not listed above, including a new code not yet added here, returns without
            // starting an activity or reporting anything.
            default:
                return;
        }
        // This line is reached only through a break. Every case that breaks has called setClass
        // first, so the intent always names a component by this point.
        context.startActivity(intent);
    }
}
