/*
 * Maps a home-screen record view type to its layout and RecordViewHolder subclass, from a fixed
 * table put into a SparseArray during class initialization. Types not in the table get
 * item_home_record_common and HomeCommonViewHolder.
 */
package com.elralio.smarthome.ui.record.home;

import android.util.SparseArray;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.ui.record.RecordViewHolder;

public class HomeViewHolderMap {

    /**
     * Reads one table row by position: view type, layout resource, holder class. Wrong element
     * types fail with ClassCastException while the class initializes.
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
     * Unlock and scene rows share one layout. A repeated view type would make the later row
     * overwrite the earlier one.
     */
    private static final Object[][] data = {
            {1, R.layout.item_home_record_unlock, HomeUnlockViewHolder.class},
            {2, R.layout.item_home_record_common, HomeCurtainViewHolder.class},
            {3, R.layout.item_home_record_unlock, HomeSceneViewHolder.class}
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
            return R.layout.item_home_record_common;
        }
    }

    /**
     * Looks up the same dataMap key as getViewHolderResId, so for a known type the layout and the
     * class come from the same row.
     */
    public static Class<? extends RecordViewHolder> getViewHolderClass(int viewType){
        ViewHolderBean info = dataMap.get(viewType);
        if(info != null){
            return info.clazz;
        }
        else{
            return HomeCommonViewHolder.class;
        }
    }
}
