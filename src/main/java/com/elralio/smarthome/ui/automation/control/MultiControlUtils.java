/*
 * Static helpers that convert between task lists, '&'-separated thing id strings, and device
 * aliases. Aliases and parent ids come from the application-wide device cache.
 */
package com.elralio.smarthome.ui.automation.control;

import android.text.TextUtils;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;
import com.elralio.smarthome.support.device.Device;

import java.util.HashSet;
import java.util.List;

public class MultiControlUtils {
    /**
     * Collects distinct thing ids through a HashSet and joins them with '&'. For example, tasks
     * for a1, a1 and b2 give "a1&b2" or "b2&a1", because HashSet order is unspecified. An empty
     * list returns null.
     */
    public static String joinThingIds(List<MultiControlTaskBean> tasks) {
        StringBuilder builder = new StringBuilder();
        String selectedDevices = null;

        HashSet<String> thingIds = new HashSet<>();
        if (tasks.size() > 0) {
            for (MultiControlTaskBean task: tasks) {
                thingIds.add(task.thingId);
            }

            for (String item: thingIds) {
                builder.append(item).append('&');
            }

            // This drops the trailing '&' added after the last id. It is reached only when at
            // least one id was appended.
            builder.setLength(builder.length() - 1);
            selectedDevices = builder.toString();
        }

        return selectedDevices;
    }

    /**
     * Splits on '&' and looks up each id in the device cache. Ids not in the cache are skipped.
     */
    public static String getDeviceAliases(String detail) {
        StringBuilder builder = new StringBuilder();
        String detailString = null;

        if (!TextUtils.isEmpty(detail)) {
            String[] thingIds = detail.split("&");
            if (thingIds.length > 0) {
                for (String thingId : thingIds) {
                    Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
                    if (device != null) {
                        builder.append(device.getAlias());
                        builder.append('-'); // 设备名称之间用'-'分隔
                    }
                }

                // If no id matched a cached device, the result is null instead of an empty string.
                if (builder.length() > 0) {
                    builder.setLength(builder.length() - 1);
                    detailString = builder.toString();
                }
            }
        }

        return detailString;
    }

    // 返回可用的父设备ID
    public static String findParentThingId (String thingIds) {
        // Ids are tried in split order. Ids missing from the cache, and devices with an empty
        // parentThing, are skipped. The result is null when detail is empty or no id gives a
        // parent.
        String parentThingId = null;

        if (!TextUtils.isEmpty(thingIds)) {
            String[] ids = thingIds.split("&");
            if (ids.length > 0) {
                for (String id : ids) {
                    Device device = MainApplication.getInstance().getDeviceCache().get(id);
                    if (device != null) {
                        String parentThing = device.parentThing;
                        if(!TextUtils.isEmpty(parentThing)){
                            parentThingId = parentThing;
                            break;
                        }
                    }
                }
            }
        }

        return parentThingId;
    }
}
