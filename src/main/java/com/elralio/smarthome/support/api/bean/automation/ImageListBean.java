/*
 * Wraps a list of strings; its getter, named getItems, reads the field list and fills it with an
 * empty list when null.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.util.ArrayList;
import java.util.List;

public class ImageListBean {
    public List<String> list;

    public List<String> getItems() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
