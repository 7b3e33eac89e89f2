/*
 * Maps a record view type to the layout and view holder class used for it. The map is built once
 * from typeTable into a SparseArray. Types not in the table fall back to item_record_common with
 * CommonRecordViewHolder.
 */
package com.elralio.smarthome.ui.record.all;

import android.util.SparseArray;

import com.elralio.smarthome.automation.record.DeviceRecordViewHolder;
import com.xinqihome.smarthome.R;

public class RecordViewRegistry {

    private static final SparseArray<ViewTypeInfo> viewTypes;

    /**
     * For example, type 2 gives CurtainRecordViewHolder, while type 9 has no entry and gives
     * CommonRecordViewHolder.
     */
    public static Class<? extends DeviceRecordViewHolder> getViewClass(int type) {
        ViewTypeInfo typeInfo = viewTypes.get(type);
        if (typeInfo != null) {
            return typeInfo.viewClass;
        } else {
            return CommonRecordViewHolder.class;
        }
    }

    public static int getLayoutRes(int type) {
        ViewTypeInfo typeInfo = viewTypes.get(type);
        if (typeInfo != null) {
            return typeInfo.layoutRes;
        } else {
            return R.layout.item_record_common;
        }
    }

    // Each row: view type, layout resource, view holder class
    private static final Object[][] typeTable = {
            {1, R.layout.item_record_unlock, UnlockRecordViewHolder.class},
            {2, R.layout.item_record_common, CurtainRecordViewHolder.class},
            {3, R.layout.item_record_unlock, SceneRecordViewHolder.class},
    };

    static {
        // Java runs static initializers in textual order, so this block must stay below typeTable
        // or it would read null. A repeated type id overwrites the earlier row.
        viewTypes = new SparseArray<>();
        int n = typeTable.length;
        for(int i = 0; i < n; i++) {
            Object[] items = typeTable[i];
            ViewTypeInfo typeInfo = new ViewTypeInfo(items);
            viewTypes.put((Integer)items[0], typeInfo);
        }
    }

    public static class ViewTypeInfo {
        public int typeId;
        int layoutRes;
        Class viewClass;

        @SuppressWarnings("unchecked")
        ViewTypeInfo(Object[] items) {
            this.typeId = (Integer) items[0];
            this.layoutRes = (Integer) items[1];
            this.viewClass = (Class) items[2];
        }
    }
}
