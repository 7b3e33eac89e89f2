/*
 * Maps a device type code to its setup guidance. Each row of TABLE starts with the code, and a
 * linear scan finds the row's index; the description or the image is then read from that row.
 * Unknown or null codes fall back to an empty string and the launcher icon.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import com.xinqihome.smarthome.R;

/**
 * 设备配网引导描述表
 */
public class DeviceGuideTable {
    /**
     * Rows are matched on column 0. getDescription reads column 1 as a String and getImageRes
     * reads column 3 as an int resource id, so those positions and types must hold in every row.
     */
    private final static Object[][] TABLE = new Object[][]{
            new Object[]{"GW_ZIG", "1、接通网关电源\n2、长按SET键5秒开始配网", "", R.mipmap.image_device_add_gw_zig_1, R.mipmap.image_device_add_gw_zig_1, ""},
            new Object[]{"SW_WZ1", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、长按开关键5秒开始配网", "", R.mipmap.image_device_add_sw_wz1_1, R.mipmap.image_device_add_sw_wz1_1, ""},
            new Object[]{"SW_WZ2", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、长按左边第一个开关键5秒开始配网", "", R.mipmap.image_device_add_sw_wz2_1, R.mipmap.image_device_add_sw_wz2_1, ""},
            new Object[]{"SW_WZ3", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、长按左边第一个开关键5秒开始配网", "", R.mipmap.image_device_add_sw_wz3_1, R.mipmap.image_device_add_sw_wz3_1, ""},
            new Object[]{"IC_BT", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、使设备处于网关的有效通信范围内\n3、按SET键3次开始配网", "", R.mipmap.image_device_add_ic_bt_1, R.mipmap.image_device_add_ic_bt_1, ""},
            new Object[]{"IC_DY", "1、安装设备，接入电源线\n（注：安装前请先关闭电源，电工作业危险，非专业人士不得擅自操作）\n2、使设备处于网关的有效通信范围内\n3、长按SET键5秒开始配网", "", R.mipmap.image_device_add_ic_dy_1, R.mipmap.image_device_add_ic_dy_1, ""},
            new Object[]{"GW_TH", "1、接通网关电源\n2、长按SET键5秒开始配网", "", R.mipmap.device_icon_gw_th, R.mipmap.device_icon_gw_th, ""},
            new Object[]{"AC_SS", "1、接通空调模块电源\n2、长按设置键5秒开始配网", "", R.mipmap.image_device_add_ac_ss_1, R.mipmap.image_device_add_ac_ss_1, ""},
            new Object[]{"AC_GR", "1、接通空调模块电源\n2、长按设置键5秒开始配网", "", R.mipmap.image_device_add_ac_ss_1, R.mipmap.image_device_add_ac_ss_1, ""},
            new Object[]{"EN_PS", "1、接通电源，按开关键开机\n2、长按风速键听到“嘀”声后松手，进入配网状态", "", R.mipmap.image_device_add_en_ps_1, R.mipmap.image_device_add_en_ps_1, ""},
            new Object[]{"EN_HD", "1、接通电源，将设备开机\n2、长按设置键3秒，直至屏幕出现“CON”字样，进入配网状态", "", R.mipmap.image_device_add_en_hd_1, R.mipmap.image_device_add_en_hd_1, ""},
    };

    /**
     * 根据设备 code 查询配网引导描述下标
     */
    private static int indexOf(String code){
        // Null returns -1 at once. Otherwise the first row whose code equals the argument wins, so
        // a duplicated code would shadow later rows. Matching is case-sensitive: for example,
        // "gw_zig" gives -1.
        if(code == null) return -1;
        for(int i = 0; i < TABLE.length; i ++){
            Object[] items = TABLE[i];
            if(items[0].equals(code)){
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据设备 code 查询配网引导图，如果没查询到，返回默认占位图
     * @param code  设备 code
     * @return      配网引导图资源 Id
     */
    public static int getImageRes(String code){
        int index = indexOf(code);
        // The cast below relies on column 3 holding an Integer; any other type there would throw
        // ClassCastException at lookup time.
        if(index == -1) return R.mipmap.ic_launcher;
        return (int)TABLE[index][3];
    }

    /**
     * 根据设备 code 查询配网引导文字描述，如果没查询到，返回空字符串
     * @param code  设备 code
     * @return      配网引导文字描述
     */
    public static String getDescription(String code){
        int index = indexOf(code);
        if(index == -1) return "";
        return (String) TABLE[index][1];
    }
}
