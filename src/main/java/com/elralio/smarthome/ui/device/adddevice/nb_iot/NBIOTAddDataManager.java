/*
 * Holds a fixed table of setup data for each supported device type, one row per type, and exposes
 * static getters that each find the row by type and return one column. Step texts and the failure
 * tip come back as strings and step images as drawable resource ids; an unknown or null type never
 * throws but yields an empty string for text and the launcher icon for images.
 */
package com.elralio.smarthome.ui.device.adddevice.nb_iot;

import com.xinqihome.smarthome.R;

public class NBIOTAddDataManager {

    /*
    * 数据结构 type,step1Text,step2Text,step1Image,step2Image,failedTip4Text
    * */
    private static final Object[][] DATA = {
            {"GW_ZJ01","将设备接通电源，连接网线，然后点击下一步","", R.mipmap.image_device_add_gw_zj01_1, R.mipmap.image_device_add_gw_zj01_1,"设备无响应，请检查网络连接后重试"},
            {"GM_KD","1、安装电池\n2、扫描设备上的二维码进行绑定","", R.mipmap.image_device_add_gm_kd_1, R.mipmap.image_device_add_gm_kd_1,"将设备退网后重新添加"},
            {"SD_KD","1、安装电池\n2、扫描设备上的二维码进行绑定","", R.mipmap.image_device_add_sd_kd_1, R.mipmap.image_device_add_sd_kd_1,"将设备退网后重新添加"}
    };

    /**
     * Linear scan comparing column 0 with the given type; returns the first matching row index,
     * e.g. "GM_KD" gives 1, or -1 for null or no match, which every getter checks before indexing.
     */
    private static int getIndexByType(String type) {
        if (type == null) {
            return -1;
        }
        for (int i = 0; i< DATA.length; i++) {
            if (DATA[i][0].equals(type)) {
                return i;
            }
        }
        return -1;
    }

    public static String getStep1Text(String type) {
        int index = getIndexByType(type);
        if (index == -1) {
            return "";
        } else {
            return (String) DATA[index][1];
        }
    }
    public static String getStep2Text(String type) {
        int index = getIndexByType(type);
        if (index == -1) {
            return "";
        } else {
            return (String) DATA[index][2];
        }
    }
    public static int getStep1Image(String type) {
        int index = getIndexByType(type);
        if (index == -1) {
            return R.mipmap.ic_launcher;
        } else {
            return (int) DATA[index][3];
        }
    }
    public static int getStep2Image(String type) {
        int index = getIndexByType(type);
        if (index == -1) {
            return R.mipmap.ic_launcher;
        } else {
            return (int) DATA[index][4];
        }
    }
    public static String getFailedTip4Text(String type) {
        int index = getIndexByType(type);
        if (index == -1) {
            return "";
        } else {
            return (String) DATA[index][5];
        }
    }

}
