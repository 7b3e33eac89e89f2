/*
 * Maps a device type string, such as "SW_LG2", to a fixed row of metadata: a numeric type id, icon
 * and name resources, a category number, a url, a widget flag, an icon for adding the device, a
 * model class and a connection code. The rows live in one positional array, which a static block
 * turns into DeviceInfoDataBean objects keyed by type in deviceDataMap. Every lookup method reads
 * that map and falls back to its own default when the type is null or absent: the unknown-device
 * icon, -1, 0, null or -128. Display names are built from the default name resources through the
 * application context, and a separate switch turns category numbers into category label resources.
 */
package com.elralio.smarthome.support.device;

import android.content.Context;
import android.text.TextUtils;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.ui.device.lock.data.WLLockData;
import com.elralio.smarthome.ui.device.model.ICurtain;
import com.elralio.smarthome.ui.device.model.ICurtain2;
import com.elralio.smarthome.ui.device.model.IPowerSocket;
import com.elralio.smarthome.ui.device.model.IPowerSwitch;
import com.elralio.smarthome.ui.device.model.IPowerSwitch2;
import com.elralio.smarthome.ui.device.model.IPowerSwitch3;
import com.elralio.smarthome.ui.device.model.IPowerSwitch4;
import com.elralio.smarthome.ui.device.wozailock.data.LockData;
import com.xinqihome.smarthome.R;

import java.util.HashMap;

public class DeviceInfoMap {

    /**
     * Marker that a stored device name may begin with; getNameByTypeAndName swaps every occurrence
     * of it for the type's default name, so a name made of the marker followed by "2" becomes the
     * default name followed by "2".
     */
    public static final String DEVICE_NAME_PLACE_HOLDER = "#$default$#" ;

    /**
     * Thirteen category numbers in a fixed display order, using the same numbering as the category
     * column of the table below and as the cases of getCategoryName.
     */
    public static final Integer[] supportedThingCategory = new Integer[]{
            0,  // gateway
            1,  // lock
            3,  // switch
            17, // dimmer
            7,  // curtain
            4,  // socket
            15, // heating ventilation
            5,  // safety
            2,  // camera
            8,  // remote control
            14, // loudspeaker box
            6,  // environment
            16, // scene switch
    };

    /**
     * One row of the table as typed fields; instances are built once in the static block and held
     * in the public deviceDataMap, and their fields are public and mutable, so a change made
     * through the map is seen by every later lookup of that type.
     */
    public static class DeviceInfoDataBean {
        public String type ;
        /**
         * Numeric id of the type; it is not unique across rows (GW_WL02 and GW_ZJ01 both use
         * 0x04), so it cannot serve as a lookup key and the map uses the type string.
         */
        public int typeId ;
        public int iconRes ;
        public int nameRes ;
        public int category ;
        public String url ;
        public boolean hasWidget ;
        /**
         * Icon used when adding a device; most rows repeat iconRes here, but AC_ZHAC, AC_ZHFA and
         * AC_ZHFH use the unknown-device icon.
         */
        public int addIconRes ;
        /**
         * Model class for the type, or null for the many rows that have none; getModelClassByType
         * passes it through unchanged.
         */
        public Class modelClass ;
        /**
         * Connection code taken from the last column; rows use 1, 2 or 5, and getConnectType
         * returns 0 when no row matches.
         */
        public int connectType ;

        /**
         * Reads the ten columns by position with unchecked casts, so each row must hold exactly
         * this order and these types. The int and boolean casts unbox the Integer and Boolean
         * objects that autoboxing put into the Object array. A row with a missing slot, a null in
         * an int or boolean slot, or a value of the wrong type throws during class initialization,
         * and then no method of the class can be used.
         */
        public DeviceInfoDataBean(Object[] data) {
            this.type = (String) data[0] ;
            this.typeId = (int) data[1] ;
            this.iconRes = (int) data[2] ;
            this.nameRes = (int) data[3] ;
            this.category = (int) data[4] ;
            this.url = (String) data[5] ;
            this.hasWidget = (boolean) data[6] ;
            this.addIconRes = (int) data[7] ;
            this.modelClass = (Class) data[8] ;
            this.connectType = (int) data[9] ;
        }
    }


    /**
     * Rows are grouped by category, and each must have ten entries in the column order noted
     * below. Hex type ids are plain int literals, so 0x308 for SW_LG3 is 776. Some rows reuse
     * another row's resources: SW_ZJ06 shows the SW_ZJ01 icon, ID_TY1 uses the ID_LF1 name and
     * IC_WL3 uses the IC_WL2 name. A type string must appear only once; if it appeared twice, the
     * later row would replace the earlier one in the map.
     */
    private final static Object[][] deviceInfoData = {
            // type, typeId, iconRes, nameRes, category, url, hasWidget, addIconRes, modelClass, ct
            {"GW_WL04", 0x03, R.mipmap.device_icon_gw_wl04, R.string.device_default_name_GW_WL04, 0, null, false, R.mipmap.device_icon_gw_wl04, null, 1 },
            {"GW_WL02", 0x04, R.mipmap.device_icon_gw_wl02, R.string.device_default_name_GW_WL02, 0, null, false, R.mipmap.device_icon_gw_wl02, null, 1 },
            {"GW_ZJ01", 0x04, R.mipmap.device_icon_gw_zj01, R.string.device_default_name_GW_ZJ01, 0, null, false, R.mipmap.device_icon_gw_zj01, null, 1 },
            {"LC_AY", 0x11, R.mipmap.device_icon_lc_ay, R.string.device_default_name_LC_AY, 1, null, true, R.mipmap.device_icon_lc_ay, LockData.class, 1 },
            {"LC_DT", 0x13, R.mipmap.device_icon_lc_dt, R.string.device_default_name_LC_DT, 1, null, false, R.mipmap.device_icon_lc_dt, WLLockData.class, 2 },
            {"LC_KS", 0x15, R.mipmap.device_icon_lc_ks, R.string.device_default_name_LC_KS, 1, null, false, R.mipmap.device_icon_lc_ks, WLLockData.class, 2 },
            {"LC_MM", 0x17, R.mipmap.device_icon_lc_mm, R.string.device_default_name_LC_MM, 1, null, false, R.mipmap.device_icon_lc_mm, WLLockData.class, 2 },
            {"LC_WL3", 0x19, R.mipmap.device_icon_lc_wl3, R.string.device_default_name_LC_WL3, 1, null, false, R.mipmap.device_icon_lc_wl3, WLLockData.class, 2 },
            {"CA_LC3", 0x22, R.mipmap.device_icon_cm_dh, R.string.device_default_name_CA_LC3, 2, null, false, R.mipmap.device_icon_cm_dh, null, 1 },

            {"SW_LG2", 0x307, R.mipmap.device_icon_sw_lg2, R.string.device_default_name_SW_LG2, 3, null, false, R.mipmap.device_icon_sw_lg2, IPowerSwitch.class, 2 },
            {"SW_LG3", 0x308, R.mipmap.device_icon_sw_lg3, R.string.device_default_name_SW_LG3, 3, null, false, R.mipmap.device_icon_sw_lg3, IPowerSwitch2.class, 2 },
            {"SW_LG4", 0x309, R.mipmap.device_icon_sw_lg4, R.string.device_default_name_SW_LG4, 3, null, false, R.mipmap.device_icon_sw_lg4, IPowerSwitch3.class, 2 },
            {"SW_ZJ01", 0x321, R.mipmap.device_icon_sw_zj01, R.string.device_default_name_SW_ZJ01, 3, null, false, R.mipmap.device_icon_sw_zj01, IPowerSwitch.class, 2 },
            {"SW_ZJ02", 0x322, R.mipmap.device_icon_sw_zj02, R.string.device_default_name_SW_ZJ02, 3, null, false, R.mipmap.device_icon_sw_zj02, IPowerSwitch2.class, 2 },
            {"SW_ZJ03", 0x323, R.mipmap.device_icon_sw_zj03, R.string.device_default_name_SW_ZJ03, 3, null, false, R.mipmap.device_icon_sw_zj03, IPowerSwitch3.class, 2 },
            {"SW_ZJ05", 0x324, R.mipmap.device_icon_sw_zj05, R.string.device_default_name_SW_ZJ05, 3, null, false, R.mipmap.device_icon_sw_zj05, IPowerSwitch4.class, 2 },
            {"SW_ZJ06", 0x325, R.mipmap.device_icon_sw_zj01, R.string.device_default_name_SW_ZJ06, 3, null, false, R.mipmap.device_icon_sw_zj01, IPowerSwitch.class, 2 },
            {"SW_ZJ07", 0x326, R.mipmap.device_icon_sw_zj02, R.string.device_default_name_SW_ZJ07, 3, null, false, R.mipmap.device_icon_sw_zj02, IPowerSwitch2.class, 2 },
            {"SW_ZJ08", 0x327, R.mipmap.device_icon_sw_zj03, R.string.device_default_name_SW_ZJ08, 3, null, false, R.mipmap.device_icon_sw_zj03, IPowerSwitch3.class, 2 },
            {"SW_WL4", 0x33E, R.mipmap.device_icon_sw_wl4, R.string.device_default_name_SW_WL4, 3, null, false, R.mipmap.device_icon_sw_wl4, IPowerSwitch.class, 2 },
            {"SW_WL5", 0x33F, R.mipmap.device_icon_sw_wl5, R.string.device_default_name_SW_WL5, 3, null, false, R.mipmap.device_icon_sw_wl5, IPowerSwitch2.class, 2 },
            {"SW_WL6", 0x340, R.mipmap.device_icon_sw_wl6, R.string.device_default_name_SW_WL6, 3, null, false, R.mipmap.device_icon_sw_wl6, IPowerSwitch3.class, 2 },
            {"SW_WL8", 0x342, R.mipmap.device_icon_sw_wl8, R.string.device_default_name_SW_WL8, 3, null, false, R.mipmap.device_icon_sw_wl8, IPowerSwitch.class, 2 },
            {"SW_WL9", 0x343, R.mipmap.device_icon_sw_wl9, R.string.device_default_name_SW_WL9, 3, null, false, R.mipmap.device_icon_sw_wl9, IPowerSwitch2.class, 2 },
            {"SW_WL10", 0x344, R.mipmap.device_icon_sw_wl10, R.string.device_default_name_SW_WL10, 3, null, false, R.mipmap.device_icon_sw_wl10, IPowerSwitch3.class, 2 },
            {"SW_ZJ04", 0x346, R.mipmap.device_icon_sw_zj04, R.string.device_default_name_SW_ZJ04, 3, null, false, R.mipmap.device_icon_sw_zj04, IPowerSwitch3.class, 2 },
            {"SW_WL1", 0x350, R.mipmap.device_icon_sw_lg2, R.string.device_default_name_SW_WL1, 3, null, false, R.mipmap.device_icon_sw_lg2, IPowerSwitch.class, 2 },
            {"SW_WL2", 0x351, R.mipmap.device_icon_sw_lg3, R.string.device_default_name_SW_WL2, 3, null, false, R.mipmap.device_icon_sw_lg3, IPowerSwitch2.class, 2 },
            {"SW_WL3", 0x352, R.mipmap.device_icon_sw_lg4, R.string.device_default_name_SW_WL3, 3, null, false, R.mipmap.device_icon_sw_lg4, IPowerSwitch3.class, 2 },
            {"SW_DS01", 0x353, R.mipmap.device_icon_sw_ds01, R.string.device_default_name_SW_DS01, 3, null, false, R.mipmap.device_icon_sw_ds01, IPowerSwitch.class, 2 },

            {"SC_WL", 0x401, R.mipmap.device_icon_sc_wl, R.string.device_default_name_SC_WL, 4, null, false, R.mipmap.device_icon_sc_wl, IPowerSocket.class, 2 },
            {"SC_ZJ01", 0x402, R.mipmap.device_icon_sc_zj01, R.string.device_default_name_SC_ZJ01, 4, null, false, R.mipmap.device_icon_sc_zj01, IPowerSocket.class, 2 },
            {"SC_HM", 0x403, R.mipmap.device_icon_sc_hm, R.string.device_default_name_SC_HM, 4, null, false, R.mipmap.device_icon_sc_hm, IPowerSocket.class, 2 },

            {"HM_WL", 0x507, R.mipmap.device_icon_hm_wl, R.string.device_default_name_HM_WL, 5, null, false, R.mipmap.device_icon_hm_wl, null, 2 },
            {"DM_WL", 0x508, R.mipmap.device_icon_dm_wl, R.string.device_default_name_DM_WL, 5, null, false, R.mipmap.device_icon_dm_wl, null, 2 },
            {"GM_WL", 0x509, R.mipmap.device_icon_gm_wl, R.string.device_default_name_GM_WL, 5, null, false, R.mipmap.device_icon_gm_wl, null, 2 },
            {"EM_WL", 0x50A, R.mipmap.device_icon_em_wl, R.string.device_default_name_EM_WL, 5, null, false, R.mipmap.device_icon_em_wl, null, 2 },
            {"GM_KD", 0x50B, R.mipmap.device_icon_gm_kd, R.string.device_default_name_GM_KD, 5, null, false, R.mipmap.device_icon_gm_kd, null, 5 },
            {"SD_KD", 0x50C, R.mipmap.device_icon_sd_kd, R.string.device_default_name_SD_KD, 5, null, false, R.mipmap.device_icon_sd_kd, null, 5 },
            {"SD_WL", 0x50D, R.mipmap.device_icon_sd_wl, R.string.device_default_name_SD_WL, 5, null, false, R.mipmap.device_icon_sd_wl, null, 2 },
            {"WD_WL", 0x50E, R.mipmap.device_icon_wd_wl, R.string.device_default_name_WD_WL, 5, null, false, R.mipmap.device_icon_wd_wl, null, 2 },
            {"DM_HM", 0x510, R.mipmap.device_icon_dm_hm, R.string.device_default_name_DM_HM, 5, null, false, R.mipmap.device_icon_dm_hm, null, 2 },
            {"HM_HM", 0x511, R.mipmap.device_icon_hm_hm, R.string.device_default_name_HM_HM, 5, null, false, R.mipmap.device_icon_hm_hm, null, 2 },
            {"GM_HM", 0x512, R.mipmap.device_icon_gm_hm, R.string.device_default_name_GM_HM, 5, null, false, R.mipmap.device_icon_gm_hm, null, 2 },
            {"SD_HM", 0x513, R.mipmap.device_icon_sd_hm, R.string.device_default_name_SD_HM, 5, null, false, R.mipmap.device_icon_sd_hm, null, 2 },
            {"WD_HM", 0x514, R.mipmap.device_icon_wd_hm, R.string.device_default_name_WD_HM, 5, null, false, R.mipmap.device_icon_wd_hm, null, 2 },
            {"EB_HM", 0x515, R.mipmap.device_icon_eb_hm, R.string.device_default_name_EB_HM, 5, null, false, R.mipmap.device_icon_eb_hm, null, 2 },
            {"EB_WL", 0x516, R.mipmap.device_icon_eb_wl, R.string.device_default_name_EB_WL, 5, null, false, R.mipmap.device_icon_eb_wl, null, 2 },

            {"VL_HM", 0x517, R.mipmap.device_icon_vl_hm, R.string.device_default_name_VL_HM, 5, null, false, R.mipmap.device_icon_vl_hm, null, 2 },
            {"VL_WL", 0x518, R.mipmap.device_icon_vl_wl, R.string.device_default_name_VL_WL, 5, null, false, R.mipmap.device_icon_vl_wl, null, 2 },
            {"LS_XF", 0x519, R.mipmap.device_icon_ls_xf, R.string.device_default_name_LS_XF, 5, null, false, R.mipmap.device_icon_ls_xf, null, 2 },
            {"HS_MR", 0x51A, R.mipmap.device_icon_hs_mr, R.string.device_default_name_HS_MR, 5, null, false, R.mipmap.device_icon_hs_mr, null, 2 },

            {"EN_WL", 0x610, R.mipmap.device_icon_en_wl, R.string.device_default_name_EN_WL, 6, null, false, R.mipmap.device_icon_en_wl, null, 2 },
            {"TH_HM", 0x611, R.mipmap.device_icon_th_hm, R.string.device_default_name_TH_HM, 6, null, false, R.mipmap.device_icon_th_hm, null, 2 },
            {"EN_HM", 0x65, R.mipmap.device_icon_en_hm, R.string.device_default_name_EN_HM, 6, null, false, R.mipmap.device_icon_en_hm, null, 2 },

            {"IC_BT", 0x701, R.mipmap.device_icon_ic_bt, R.string.device_default_name_IC_BT, 7, null, false, R.mipmap.device_icon_ic_bt, ICurtain.class, 1 },
            {"IC_LG1", 0x702, R.mipmap.device_icon_ic_lg1, R.string.device_default_name_IC_LG1, 7, null, false, R.mipmap.device_icon_ic_lg1, ICurtain2.class, 2 },
            {"IC_WL", 0x711, R.mipmap.device_icon_ic_wl, R.string.device_default_name_IC_WL, 7, null, false, R.mipmap.device_icon_ic_wl, ICurtain.class, 2 },
            {"IC_WL2", 0x712, R.mipmap.device_icon_ic_wl2, R.string.device_default_name_IC_WL2, 7, null, false, R.mipmap.device_icon_ic_wl2, ICurtain.class, 2 },
            {"IC_BT02", 0x713, R.mipmap.device_icon_ic_bt, R.string.device_default_name_IC_BT02, 7, null, false, R.mipmap.device_icon_ic_bt, ICurtain.class, 2 },
            {"IC_WL3", 0x715, R.mipmap.device_icon_ic_wl3, R.string.device_default_name_IC_WL2, 7, null, false, R.mipmap.device_icon_ic_wl3, ICurtain.class, 2 },
            {"IC_SX1", 0x717, R.mipmap.device_icon_ic_sx1, R.string.device_default_name_IC_SX1, 7, null, false, R.mipmap.device_icon_ic_sx1, ICurtain.class, 2 },
            {"IC_SX2", 0x718, R.mipmap.device_icon_ic_sx2, R.string.device_default_name_IC_SX2, 7, null, false, R.mipmap.device_icon_ic_sx2, ICurtain.class, 2 },

            {"IR_HM", 0x85, R.mipmap.device_icon_ir_hm, R.string.device_default_name_IR_HM, 8, null, false, R.mipmap.device_icon_ir_hm, null, 2 },
            {"IR_WL", 0x86, R.mipmap.device_icon_ir_wl, R.string.device_default_name_IR_WL, 8, null, false, R.mipmap.device_icon_ir_wl, null, 2 },

            {"BM_XW", 0xB1, R.mipmap.device_icon_bm_xw, R.string.device_default_name_BM_XW, 11, null, false, R.mipmap.device_icon_bm_xw, null, 1 },


            {"AC_ZH", 0xF01, R.mipmap.device_icon_ac_zh, R.string.device_default_name_AC_ZH, 15, null, false, R.mipmap.device_icon_ac_zh, null, 2 },
            {"AC_ZHAC", 0xF02, R.mipmap.device_icon_ac_zhac, R.string.device_default_name_AC_ZHAC, 15, null, false, R.mipmap.icon_device_unknown, null, 2 },
            {"AC_ZHFA", 0xF05, R.mipmap.device_icon_ac_zhfa, R.string.device_default_name_AC_ZHFA, 15, null, false, R.mipmap.icon_device_unknown, null, 2 },
            {"AC_ZHFH", 0xF06, R.mipmap.device_icon_ac_zhfh, R.string.device_default_name_AC_ZHFH, 15, null, false, R.mipmap.icon_device_unknown, null, 2 },

            {"SW_WL7", 0x1001, R.mipmap.device_icon_sw_wl7, R.string.device_default_name_SW_WL7, 16, null, false, R.mipmap.device_icon_sw_wl7, null, 2 },
            {"SW_WL11", 0x1002, R.mipmap.device_icon_sw_wl11, R.string.device_default_name_SW_WL11, 16, null, false, R.mipmap.device_icon_sw_wl11, null, 2 },
            {"SW_RY1", 0x1003, R.mipmap.device_icon_sw_ry1, R.string.device_default_name_SW_RY1, 16, null, false, R.mipmap.device_icon_sw_ry1, null, 2 },

            {"ID_LF1", 0x1101, R.mipmap.device_icon_id_lf1, R.string.device_default_name_ID_LF1, 17, null, false, R.mipmap.device_icon_id_lf1, IPowerSwitch.class, 2 },
            {"ID_TY1", 0x1102, R.mipmap.device_icon_id_ty1, R.string.device_default_name_ID_LF1, 17, null, false, R.mipmap.device_icon_id_ty1, IPowerSwitch.class, 2 },
            {"ID_WL", 0x1103, R.mipmap.device_icon_id_wl, R.string.device_default_name_ID_WL, 17, null, false, R.mipmap.device_icon_id_wl, IPowerSwitch.class, 2 },


            {"ZJ_PAD", 0x1201, R.mipmap.device_icon_zhijianpad, R.string.device_category_pad, 18, null, false, R.mipmap.device_icon_zhijianpad, null, 1 },
    } ;
    /**
     * Filled once when the class loads and read by every lookup method; it is public and mutable,
     * so entries that callers put or remove change every later lookup. No null key is ever stored,
     * so a null type finds no entry.
     */
    public static final HashMap<String, DeviceInfoDataBean> deviceDataMap = new HashMap<>();

    static {
        // Runs after deviceInfoData is set because static initializers execute in textual order;
        // each row's first column becomes its key, so the SW_LG3 row is stored under "SW_LG3".
        for (int i = 0; i < deviceInfoData.length; i++) {
            deviceDataMap.put((String) deviceInfoData[i][0], new DeviceInfoDataBean(deviceInfoData[i])) ;
        }
    }

    /**
     * Returns the name resource from the type's row, or the unknown-device string resource when
     * the type is null or not in the table; the result is a resource id, not text, so it has to go
     * through Context.getString, as getNameByTypeAndName does.
     */
    public static int getDefaultNameByType(String type) {
        if (type == null) {
            return R.string.unknown_device ;
        }
        DeviceInfoDataBean deviceInfo = deviceDataMap.get(type) ;
        if (deviceInfo == null) {
            return R.string.unknown_device ;
        }
        return deviceInfo.nameRes ;
    }

    /**
     * Builds the display name for a device from its stored name. A null or empty name is replaced
     * wholesale by the type's default name, a name that starts with the placeholder has the
     * placeholder replaced, and any other name is returned as given. The context is fetched first,
     * so MainApplication must already have an instance even when the name comes back untouched.
     */
    public static String getNameByTypeAndName(String type, String name) {
        Context ctx = MainApplication.getInstance() ;
        // 如果名称为空，直接填写默认名称返回。如果以占位符开头，替换占位符后返回。
        if (TextUtils.isEmpty(name)) {
            // TextUtils.isEmpty is true for both null and "", so an unnamed device of unknown type
            // ends up with the unknown-device string.
            name = ctx.getString(getDefaultNameByType(type)) ;
        } else if (name.startsWith(DEVICE_NAME_PLACE_HOLDER)) {
            // String.replace swaps every occurrence, not only the leading one; the check above
            // only requires the name to begin with the marker, so anything after it, for example a
            // number, is kept.
            name = name.replace(DEVICE_NAME_PLACE_HOLDER,
                    ctx.getString(getDefaultNameByType(type))) ;
        }
        return name ;
    }

    /**
     * A null device is treated the same as a null type and gets the unknown-device icon; otherwise
     * the device's type field goes to getIconByType.
     */
    public static int getIconByDevice(Device device) {
        String type = null;
        if (device != null) {
            type = device.type ;
        }
        return getIconByType(type) ;
    }

    /**
     * List icon for the type; a null or unmatched type gets the generic unknown-device icon
     * instead of a missing resource.
     */
    public static int getIconByType(String type) {
        if (type == null) {
            return R.mipmap.icon_device_unknown ;
        }
        DeviceInfoDataBean deviceInfo = deviceDataMap.get(type) ;
        if (deviceInfo == null) {
            return R.mipmap.icon_device_unknown ;
        }
        return deviceInfo.iconRes ;
    }

    /**
     * Same lookup as getIconByType but returns the add-device icon column, which for AC_ZHAC,
     * AC_ZHFA and AC_ZHFH is the unknown-device icon even though those types are in the table.
     */
    public static int getAddIconByType(String type) {
        if (type == null) {
            return R.mipmap.icon_device_unknown ;
        }
        DeviceInfoDataBean deviceInfo = deviceDataMap.get(type) ;
        if (deviceInfo == null) {
            return R.mipmap.icon_device_unknown ;
        }
        return deviceInfo.addIconRes ;
    }

    /**
     * Returns "" for a null or unmatched type, but for a matched type returns the row's url
     * column, which is null in every row of the table; callers therefore receive either an empty
     * string or null.
     */
    public static String getUrlByType(String type) {
        if (type == null) {
            return "" ;
        }
        DeviceInfoDataBean deviceInfo = deviceDataMap.get(type) ;
        if (deviceInfo == null) {
            return "" ;
        }
        return deviceInfo.url ;
    }

    /**
     * Only LC_AY has its widget flag set in the table, so this returns true for that type alone
     * and false for every other type, null included.
     */
    public static boolean hasWidget(String type) {
        if (type == null) {
            return false ;
        }
        DeviceInfoDataBean deviceInfo = deviceDataMap.get(type) ;
        if (deviceInfo == null) {
            return false ;
        }
        return deviceInfo.hasWidget ;
    }

    /**
     * Returns the category number from the table, which getCategoryName turns into a label, or -1
     * for a null or unmatched type; -1 has no case in that switch and so maps to the other
     * category.
     */
    public static int getCategoryByType(String type) {
        if (type == null) {
            return -1 ;
        }
        DeviceInfoDataBean deviceInfo = deviceDataMap.get(type) ;
        if (deviceInfo == null) {
            return -1 ;
        }
        return deviceInfo.category ;
    }

    /**
     * 根据type，返回该设备是不是当前App支持的
     */
    public static boolean supportMe(String type) {
        // Unlike the other lookups there is no explicit null check; containsKey(null) returns
        // false here because no null key is ever stored.
        return deviceDataMap.containsKey(type) ;
    }

    /**
     * Maps a category number to its label resource; any number without a case, such as 9, 10, 12,
     * 13 or -1, keeps the other-category default set on the first line.
     */
    public static int getCategoryName(int category) {
        int categoryName = R.string.device_category_other ; // 默认其他分类
        switch (category) {
            case 0:
                categoryName = R.string.device_category_gateway ;
                break ;
            case 1:
                categoryName = R.string.device_category_lock ;
                break ;

            case 3:
                categoryName = R.string.device_category_switch ;
                break ;
            case 16:
                categoryName = R.string.device_category_scene_switch ;
                break ;
            case 17:
                categoryName = R.string.device_category_dimmer ;
                break ;
            case 2:
                categoryName = R.string.device_category_camera ;
                break ;
            case 15:
                categoryName = R.string.device_category_heating_ventilation ;
                break ;
            case 11:
                categoryName = R.string.device_category_music ;
                break ;
            case 7:
                categoryName = R.string.device_category_curtain ;
                break ;
            case 4:
                categoryName = R.string.device_category_socket ;
                break ;
            case 5:
                categoryName = R.string.device_category_safety ;
                break ;
            case 6:
                categoryName = R.string.device_category_environment ;
                break ;
            case 8:
                categoryName = R.string.device_category_remote_control ;
                break ;
            case 14:
                categoryName = R.string.device_category_loudspeaker_box ;
                break ;
            case 18:
                categoryName = R.string.device_category_pad ;
                break ;
        }
        return categoryName ;
    }

    /**
     * Returns the row's model class, or null in three cases: null type, unmatched type, or a row
     * whose model column is null; a null result alone does not tell a caller whether the type is
     * known.
     */
    public static Class getModelClassByType(String type) {
        if (type == null) {
            return null ;
        }
        DeviceInfoDataBean deviceInfo = deviceDataMap.get(type) ;
        if (deviceInfo == null) {
            return null ;
        }
        return deviceInfo.modelClass ;
    }

    /**
     * Returns the row's connection code; the fallback 0 for a null or unmatched type does not
     * occur in any row, so it never collides with a real code.
     */
    public static int getConnectType(String type) {
        if (type == null) {
            return 0 ;
        }
        DeviceInfoDataBean deviceInfo = deviceDataMap.get(type) ;
        if (deviceInfo == null) {
            return 0 ;
        }
        return deviceInfo.connectType ;
    }

    /**
     * Gives a numeric id for device types and for a few non-device names. A known type yields its
     * typeId only when its widget flag is set, and -128 otherwise. An unknown string is matched
     * against fixed names: Scene gives -2, Video -3, security_sensor -7, environment_det -8 and
     * Banner -1. Null and any other string give -128.
     */
    public static int getDeviceTypeID(String type) {
        if (type == null) {
            return -128 ;
        }

        DeviceInfoMap.DeviceInfoDataBean dataBean = deviceDataMap.get(type);
        // These fixed names are tried only when the table has no row for the string, so a table
        // row with the same name would take precedence.
        if (dataBean == null) {
            // for Scene
            if ("Scene".equals(type)) {
                return -2;
            }
            // for Video
            if ("Video".equals(type)) {
                return -3;
            }
            // for Security Sensor
            if ("security_sensor".equals(type)) {
                return -7;
            }
            // for Environment Sensor
            if ("environment_det".equals(type)) {
                return -8;
            }
            // Banner
            if ("Banner".equals(type)) {
                return -1;
            }
        } else {
            // With the table as written only LC_AY passes, giving 0x11, which is 17; GW_WL04, for
            // example, gets -128 even though its typeId is 0x03.
            return dataBean.hasWidget ? dataBean.typeId : -128 ;
        }
        // Reached only when an unknown type matches none of the fixed names above.
        return -128;
    }


    /**
     * Depends only on the type string, not on the table: null, "LC_AY" and "LC_AH" give false, and
     * any other string gives true, including strings with no table row.
     */
    public static boolean getShowStatusInDeviceList(String type) {
        if (type == null) {
            return false ;
        }
        if ("LC_AY".equals(type) || "LC_AH".equals(type)) {
            return false ;
        } else {
            return true ;
        }
    }
}
