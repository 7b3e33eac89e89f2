/*
 * Maps a record's alarm code to a view type and the class its arguments parse into. The static
 * table is copied into a HashMap once at class load, and both lookups fall back to defaults for
 * null or unknown codes.
 */
package com.elralio.smarthome.support.api.bean.record;

import java.util.HashMap;

public class RecordTypeMap {
    /**
     * Each row is {code, view type, argument class}; RecordTypeBean reads by position, so a row of
     * another shape or order makes class initialization fail.
     */
    private static final Object data[][] = {
            {"Dev0201", 1, UnlockRecordArgs.class},         //"Dev0201"为门锁开锁类型的相关记录
            {"Dev0202", 1, UnlockRecordArgs.class},         //"Dev0202"为门锁开锁类型的相关记录
            {"Dev0203", 1, UnlockRecordArgs.class},         //"Dev0203"为门锁开锁类型的相关记录
            {"Dev0204", 1, UnlockRecordArgs.class},         //"Dev0204"为门锁开锁类型的相关记录
            {"Dev0503", 2, CurtainRecordArgs.class},        //"Dev0503"为窗帘类型的相关记录
            {"SCENE0001", 3, String.class},
    };


    /**
     * Built from one table row by casting its three cells in order.
     */
    public static class RecordTypeBean {
        public String alarmCode;
        public int viewType;
        public Class clazz;

        public RecordTypeBean(Object[] data) {
            alarmCode = (String) data[0];
            viewType = (int) data[1];
            clazz = (Class) data[2];
        }
    }

    private static final HashMap<String, RecordTypeBean> dataMap = new HashMap<>();

    static {
        for (int i = 0; i < data.length; i++) {
            RecordTypeBean bean = new RecordTypeBean(data[i]);
            // A repeated code would overwrite the earlier row, so codes must stay unique.
            dataMap.put(bean.alarmCode, bean);
        }
    }

    /**
     * Null or unknown codes give String.class; for example "Dev0503" gives CurtainRecordArgs but
     * "Dev9999" gives String.
     */
    public static Class getClass(String code) {
        Class ret = String.class;
        if (code != null) {
            RecordTypeBean bean = dataMap.get(code);
            if (bean != null) {
                ret = bean.clazz;
            }
        }
        return ret;
    }

    /**
     * Null or unknown codes give 0, a value no table row uses, while known rows give 1, 2 or 3.
     */
    public static int getViewType(String code) {
        int ret = 0;
        if (code != null) {
            RecordTypeBean bean = dataMap.get(code);
            if (bean != null) {
                ret = bean.viewType;
            }
        }
        return ret;
    }
}
