/*
 * Static lookup of add-device guidance keyed by model code. Each row holds the model at column 0,
 * step text at column 1 and an image resource at column 3, among other columns. A null or unknown
 * model gives an empty description and the launcher icon instead of failing.
 */
package com.elralio.smarthome.ui.device.adddevice.nb_iot;

import com.xinqihome.smarthome.R;

public class DeviceGuideTable {

    /**
     * Rows are typed Object, so readers cast each cell: column 1 to String and column 3 to int.
     */
    private static final Object[][] guideTable = {
            {"GW_ZJ01", "将设备接通电源，连接网线，然后点击下一步", "", R.mipmap.image_device_add_gw_zj01_1,R.mipmap.image_device_add_gw_zj01_1, "设备无响应，请检查网络连接后重试"},
            {"GM_KD", "1、安装电池\n2、扫描设备上的二维码进行绑定", "", R.mipmap.image_device_add_gm_kd_1, R.mipmap.image_device_add_gm_kd_1, "将设备退网后重新添加"},
            {"SD_KD", "1、安装电池\n2、扫描设备上的二维码进行绑定", "", R.mipmap.image_device_add_sd_kd_1, R.mipmap.image_device_add_sd_kd_1, "将设备退网后重新添加"},
    };

    /**
     * Linear scan that returns the first row whose model equals the given one exactly,
     * case-sensitive. A null model or no match gives -1.
     */
    private static int indexOfModel(String model) {
        if (model == null) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < guideTable.length; ++i) {
            if (guideTable[i][0].equals(model)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static int getIconRes(String model) {
        int index = indexOfModel(model);
        if (index == -1) {
            return R.mipmap.ic_launcher;
        }
        // The stored resource id is a boxed Integer, and the cast unboxes it.
        return (int) guideTable[index][3];
    }

    public static String getDescription(String model) {
        int index = indexOfModel(model);
        if (index == -1) {
            return "";
        }
        return (String) guideTable[index][1];
    }
}
