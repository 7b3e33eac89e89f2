/*
 * Maps a device type key to the text and image resource ids shown on the add-device tip screens,
 * using a static table that is scanned row by row. Each public getter finds the row index through
 * the same lookup, then reads one column by position. When the key is null or not listed, the text
 * getters return an empty string and the image getters return the launcher icon.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import com.xinqihome.smarthome.R;

public class ElralioWifiAddDataManager {
    /**
     * Column indexes into each DATA row. Every row must keep six entries in this order, because
     * the getters read and cast by position.
     */
    private static final int TYPE = 0;
    private static final int STEP_1_TEXT = 1;
    private static final int STEP_2_TEXT = 2;
    private static final int STEP_1_IMAGE = 3;
    private static final int STEP_2_IMAGE = 4;
    private static final int FAILED_TIP_4_Text = 5;

    /**
     * In every row shown, both image columns hold the same id and the step-2 and failed-tip
     * columns are empty, so getStep2Text and getFailedTip4Text return "" for every listed type.
     */
    private static final Object[][] DATA = {
            {"GW_ZIG", "1、接通网关电源\n2、长按SET键5秒开始配网", "", R.mipmap.image_device_add_gw_zig_1,R.mipmap.image_device_add_gw_zig_1, ""},
            {"SW_WZ1", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、长按开关键5秒开始配网", "", R.mipmap.image_device_add_sw_wz1_1,R.mipmap.image_device_add_sw_wz1_1, ""},
            {"SW_WZ2", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、长按左边第一个开关键5秒开始配网", "", R.mipmap.image_device_add_sw_wz2_1,R.mipmap.image_device_add_sw_wz2_1, ""},
            {"SW_WZ3", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、长按左边第一个开关键5秒开始配网", "", R.mipmap.image_device_add_sw_wz3_1,R.mipmap.image_device_add_sw_wz3_1, ""},
            {"IC_BT", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、使设备处于网关的有效通信范围内\n3、按SET键3次开始配网", "", R.mipmap.image_device_add_ic_bt_1,R.mipmap.image_device_add_ic_bt_1, ""},
            {"IC_DY", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、使设备处于网关的有效通信范围内\n3、长按SET键5秒开始配网","", R.mipmap.image_device_add_ic_dy_1,R.mipmap.image_device_add_ic_dy_1, ""},

            {"GW_TH", "1、接通网关电源\n2、长按SET键5秒开始配网", "", R.mipmap.device_icon_gw_th,R.mipmap.device_icon_gw_th, ""},
            {"AC_SS", "1、接通空调模块电源\n2、长按设置键5秒开始配网", "", R.mipmap.image_device_add_ac_ss_1, R.mipmap.image_device_add_ac_ss_1, ""},
            {"AC_GR", "1、接通空调模块电源\n2、长按设置键5秒开始配网","", R.mipmap.image_device_add_ac_ss_1, R.mipmap.image_device_add_ac_ss_1, ""},

            {"EN_PS","1、接通电源，按开关键开机\n" +
                    "2、长按风速键听到“嘀”声后松手，进入配网状态",
                "",R.mipmap.image_device_add_en_ps_1,R.mipmap.image_device_add_en_ps_1, ""},
            {"EN_HD","1、接通电源，将设备开机\n" +
                "2、长按设置键3秒，直至屏幕出现“CON”字样，进入配网状态",
            "",R.mipmap.image_device_add_en_hd_1,R.mipmap.image_device_add_en_hd_1, ""},
    };

    /**
     * Returns the first row whose key equals type exactly (case-sensitive), or -1. A null type
     * returns -1 before the loop runs, and a repeated key would only ever reach its first row.
     */
    private static int getIndexByType(String type){
        if(type == null){
            return -1;
        }
        for(int i = 0; i < DATA.length; i++){
            if(DATA[i][TYPE].equals(type)){
                return i;
            }
        }
        return -1;
    }

    public static String getStep1Text(String type){
        int index = getIndexByType(type);
        if(index == -1){
            return "";
        }
        return (String) DATA[index][STEP_1_TEXT];
    }

    public static String getStep2Text(String type){
        int index = getIndexByType(type);
        if(index == -1){
            return "";
        }
        return (String) DATA[index][STEP_2_TEXT];
    }

    /**
     * The image columns hold boxed ints, which the cast unboxes. An unlisted type such as "XYZ"
     * gets -1 from the lookup and returns R.mipmap.ic_launcher instead.
     */
    public static int getStep1Image(String type){
        int index = getIndexByType(type);
        if(index == -1){
            return R.mipmap.ic_launcher;
        }
        return (int) DATA[index][STEP_1_IMAGE];
    }

    public static int getStep2Image(String type){
        int index = getIndexByType(type);
        if(index == -1){
            return R.mipmap.ic_launcher;
        }
        return (int) DATA[index][STEP_2_IMAGE];
    }

    public static String getFailedTip4Text(String type){
        int index = getIndexByType(type);
        if(index == -1){
            return "";
        }
        return (String) DATA[index][FAILED_TIP_4_Text];
    }
}
