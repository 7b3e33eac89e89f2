/*
 * Converts between multi-control tasks and a detail string of thing ids joined by '&', and reads
 * that string back against the application's device cache. One method builds the string from a
 * task list with duplicate ids removed. The other two split it to find a gateway id or to build a
 * display text from device aliases.
 */
package com.elralio.smarthome.ui.automation.control;

import android.text.TextUtils;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;
import com.elralio.smarthome.support.device.Device;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiControlUtil {

    /**
     * Returns the parentThing of the first id, in string order, whose device is cached and has a
     * non-empty parent; for "a&b" with a uncached and b under "gw", the result is "gw". Returns
     * null if no id qualifies.
     */
    public static String getGatewayIdByDetail(String detail) {
        if (!TextUtils.isEmpty(detail)) {
            String[] thingList = detail.split("&");
            if (thingList.length > 0) {
                for (String thingId : thingList) {
                    Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
                    if (device != null && !TextUtils.isEmpty(device.parentThing)) {
                        return device.parentThing;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Joins the aliases of the cached devices with '-' and skips uncached ids; for "a&b&c" with
     * only a and c cached the result is aliasA-aliasC. Returns null for empty input or when no
     * device is found.
     */
    public static String getDescriptionByDetail(String detail) {
        StringBuilder des = new StringBuilder();
        if (!TextUtils.isEmpty(detail)) {
            String[] thingList = detail.split("&");
            if (thingList.length > 0) {
                for (String thingId : thingList) {
                    Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
                    if (device != null) {
                        des.append(device.getAlias());
                        des.append('-');
                    }
                }
                if (des.length() > 0) {
                    // Drops the trailing '-' added after the last alias.
                    des.setLength(des.length() - 1);
                    return des.toString();
                }
            }
        }
        return null;
    }

    /**
     * The list must be non-null; an empty list gives null.
     */
    public static String createDetailByTaskList(List<MultiControlTaskBean> taskList) {
        String detail = null;
        StringBuilder builder = new StringBuilder();
        // The set keeps each device once, so tasks on endpoints 1 and 2 of device A plus endpoint
        // 1 of B give "A&B" or "B&A"; HashSet iteration order decides which.
        Set<String> thingIdSet = new HashSet<>();
        if(taskList.size() > 0) {
            for (MultiControlTaskBean task : taskList) {
                thingIdSet.add(task.thingId);
            }
            for (String thingId : thingIdSet) {
                builder.append(thingId);
                builder.append('&');
            }
            // Removes the final '&'; the list is non-empty here, so the builder holds at least one
            // separator.
            builder.setLength(builder.length() - 1);
            detail = builder.toString();
        }
        return detail;
    }

}
