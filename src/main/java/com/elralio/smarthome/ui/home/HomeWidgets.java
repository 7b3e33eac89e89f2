/*
 * Keeps a fixed table of home widgets and indexes its rows by code when the class loads. Each row
 * holds a code, a sort index, a name string resource and a widget class. Callers can get beans
 * listing the codes in table order, or look up a name resource by code.
 */
package com.elralio.smarthome.ui.home;

import com.elralio.smarthome.support.api.bean.HomeWidgetInfoBean;
import com.elralio.smarthome.ui.home.widget.HomeWidgetAdv;
import com.elralio.smarthome.ui.home.widget.HomeWidgetHotDevices;
import com.elralio.smarthome.ui.home.widget.HomeWidgetHotScenes;
import com.elralio.smarthome.ui.home.widget.HomeWidgetRecord;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeWidgets {

	public static class WidgetEntry {
		public String code;
		public int sortIndex;
		public int nameRes;
		public Class widgetClass;

		/**
		 * Columns are read by position, 0 to 3. A row of any other shape fails here with a cast or
		 * index exception during class loading.
		 */
		WidgetEntry(Object[] obj) {
			this.code = (String) obj[0];
			this.sortIndex = (Integer) obj[1];
			this.nameRes = (Integer) obj[2];
			this.widgetClass = (Class) obj[3];
		}
	}

	static final Object[][] widgetTable = {
			{"HW_AD", 0, R.string.add, HomeWidgetAdv.class},
			{"HW_HD", 1, R.string.hot_devices, HomeWidgetHotDevices.class},
			{"HW_HS", 2, R.string.hot_scenes, HomeWidgetHotScenes.class},
			{"HW_RC", 3, R.string.family_record, HomeWidgetRecord.class}
	};

	private static final HashMap<String, WidgetEntry> widgetMap = new HashMap<>();

	static {
		// If two rows shared a code, the later row would replace the earlier one in the map.
		for (Object[] row : widgetTable) {
			widgetMap.put((String) row[0], new WidgetEntry(row));
		}
	}


	public static List<HomeWidgetInfoBean> getWidgetInfoList() {
		List<HomeWidgetInfoBean> list = new ArrayList<>();
		for (int i = 0; i < widgetTable.length; i++) {
			Object[] row = widgetTable[i];
			HomeWidgetInfoBean bean = new HomeWidgetInfoBean();
			bean.code = (String) row[0];
			// This uses the row's position in the table, not its sort index column; with the
			// current rows both run 0 to 3.
			bean.sortNum = i;
			list.add(bean);
		}
		return list;
	}

	/**
	 * A null or unknown code falls back to app_name instead of failing.
	 */
	public static int getNameResByCode(String code) {
		if (code == null) {
			return com.xinqihome.smarthome.R.string.app_name;
		}
		WidgetEntry entry = widgetMap.get(code);
		if (entry == null) {
			return com.xinqihome.smarthome.R.string.app_name;
		}
		return entry.nameRes;
	}
}
