/*
 * Maps a record view type to the layout and RecordViewHolder subclass used for it. A fixed table
 * is loaded into a SparseArray when the class initializes. Unknown types fall back to
 * item_record_common and CommonViewHolder.
 */
package com.elralio.smarthome.ui.record.all;

import android.util.SparseArray;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.ui.record.RecordViewHolder;

public class ViewHolderMap {

    /**
     * Unpacks one table row: index 0 is the view type, 1 the layout resource, 2 the holder class.
     * A row holding other element types throws ClassCastException during class initialization.
     */
    public static class ViewHolderBean{
        public int viewType;
        int resId;
        Class clazz;
        ViewHolderBean(Object[] data){
            viewType = (int)data[0];
            resId = (int)data[1];
            clazz = (Class)data[2];
        }
    }
    /**
     * Types 1 and 3 share the unlock layout. If two rows had the same view type, the later row
     * would replace the earlier one in dataMap.
     */
    private static final Object[][] data = {
            {1, R.layout.item_record_unlock, UnlockViewHolder.class},
            {2, R.layout.item_record_common, CurtainViewHolder.class},
            {3, R.layout.item_record_unlock, SceneViewHolder.class}
    };
    private static final SparseArray<ViewHolderBean> dataMap = new SparseArray<>();
    static {
        for(int i = 0, length = data.length; i < length; i++){
            Object[] info = data[i];
            dataMap.put((int)info[0], new ViewHolderBean(info));
        }
    }
    public static int getViewHolderResId(int viewType){
        ViewHolderBean info = dataMap.get(viewType);
        if(info != null){
            return info.resId;
        }
        else{
            return R.layout.item_record_common;
        }
    }

    /**
     * The Class is stored raw, so the bound on the return type is not checked when it is returned.
     */
    public static Class<? extends RecordViewHolder> getViewHolderClass(int viewType){
        ViewHolderBean info = dataMap.get(viewType);
        if(info != null){
            return info.clazz;
        }
        else{
            return CommonViewHolder.class;
        }
    }
}
