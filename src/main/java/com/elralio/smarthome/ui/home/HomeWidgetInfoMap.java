/*
 * Static registry mapping widget code strings to a type id, a name string resource and a view
 * class. A static initializer builds it once from WIDGET_DATA into a HashMap. Lookups return
 * app_name for names and null for classes when the code is null or unknown. getDefaultData returns
 * one bean per table row, in table order.
 */
package com.elralio.smarthome.ui.home;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.HomeWidgetInfoBean;
import com.elralio.smarthome.ui.home.widget.HomeWidgetAdv;
import com.elralio.smarthome.ui.home.widget.HomeWidgetHotDevices;
import com.elralio.smarthome.ui.home.widget.HomeWidgetHotScenes;
import com.elralio.smarthome.ui.home.widget.HomeWidgetRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeWidgetInfoMap {

    /**
     * Each row holds code, type id, name resource and class, in that order; HomeWidgetInfoDataBean
     * reads them by index, so the order must match. If two rows share a code, the later row
     * replaces the earlier one in the map.
     */
    static final Object[][] WIDGET_DATA = new Object[][]{
            {"HW_AD", 0, R.string.add, HomeWidgetAdv.class},
            {"HW_HD", 1, R.string.hot_devices, HomeWidgetHotDevices.class},
            {"HW_HS", 2, R.string.hot_scenes, HomeWidgetHotScenes.class},
            {"HW_RC", 3, R.string.family_record, HomeWidgetRecord.class},
    };

    private static final HashMap<String, HomeWidgetInfoDataBean> widgetDataMap = new HashMap<>();

    static {
        int len = WIDGET_DATA.length;
        for (int i = 0; i < len; i++) {
            Object[] data = WIDGET_DATA[i];
            widgetDataMap.put((String) data[0], new HomeWidgetInfoDataBean(data));
        }
    }

    public static int getWidgetNameByCode(String widgetCode) {
        if (widgetCode == null) {
            return R.string.app_name;
        }
        HomeWidgetInfoDataBean data = widgetDataMap.get(widgetCode);
        if (data == null) {
            return R.string.app_name;
        } else {
            return data.nameRes;
        }
    }

    public static Class getWidgetClassByCode(String widgetCode) {
        if (widgetCode == null) {
            return null;
        }
        HomeWidgetInfoDataBean data = widgetDataMap.get(widgetCode);
        if (data == null) {
            return null;
        } else {
            return data.widgetClass;
        }
    }

    /**
     * 默认的数据源
     */
    public static List<HomeWidgetInfoBean> getDefaultData() {
        ArrayList<HomeWidgetInfoBean> list = new ArrayList<>();
        for (int i = 0; i < WIDGET_DATA.length; i++) {
            Object[] objects = WIDGET_DATA[i];
            HomeWidgetInfoBean infoBean = new HomeWidgetInfoBean();
            infoBean.code = (String) objects[0];
            // The sort number comes from the row index, not from the type id column, e.g. HW_RC
            // gets 3.
            infoBean.sortNum = i;//默认排序号
            list.add(infoBean);
        }
        return list;
    }

    /**
     * 首页卡片小部件信息：编码、类型、名字、类
     */
    public static class HomeWidgetInfoDataBean {

        public String code;
        public int typeId;

        public int nameRes;
        public Class widgetClass;

        /**
         * Casts by position: a row with a wrong type throws ClassCastException while the class
         * initializes.
         */
        HomeWidgetInfoDataBean(Object[] contents) {
            this.code = (String) contents[0];
            this.typeId = (int) contents[1];
            this.nameRes = (int) contents[2];
            this.widgetClass = (Class) contents[3];
        }

    }
}
