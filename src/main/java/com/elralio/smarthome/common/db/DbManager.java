/*
 * Holds an in-memory copy of the area tree as a list of roots plus a code-keyed map. Every public
 * method is synchronized on the instance, so callers on different threads see whole updates.
 * findArea tries the map first and falls back to a depth-first walk of the roots and their child
 * lists.
 */
package com.elralio.smarthome.common.db;

import com.elralio.smarthome.support.api.bean.area.AreaBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local cache of the user's area tree, filled on each area sync and cleared on logout.
 */
public class DbManager {

    private final List<AreaBean> areas = new ArrayList<>();
    private final Map<String, AreaBean> areasMap = new HashMap<>();

    /**
     * Returns a copy, so callers can iterate or change it without holding the lock.
     */
    public synchronized List<AreaBean> getAreaList() {
        return new ArrayList<>(areas);
    }

    public List<AreaBean> getAreas() {
        return getAreaList();
    }

    public synchronized void setAreas(List<AreaBean> list) {
        areas.clear();
        if (list != null) {
            areas.addAll(list);
        }
    }

    public synchronized void setAreasMap(Map<String, AreaBean> map) {
        areasMap.clear();
        if (map != null) {
            areasMap.putAll(map);
        }
    }

    /**
     * 按编码查找区域，包括子区域
     */
    public synchronized AreaBean findArea(String code) {
        if (code == null) {
            return null;
        }
        AreaBean area = areasMap.get(code);
        // A code missing from the map can still be found nested in the tree.
        return area != null ? area : findArea(areas, code);
    }

    /**
     * Not synchronized itself; it is only reached from the synchronized findArea, which already
     * holds the lock. It returns the first match in pre-order, so when codes repeat, a parent
     * beats its own children and earlier siblings beat later ones.
     */
    private AreaBean findArea(List<AreaBean> list, String code) {
        if (list == null) {
            return null;
        }
        for (AreaBean area : list) {
            if (code.equals(area.code)) {
                return area;
            }
            AreaBean child = findArea(area.child, code);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    public synchronized void clearAll() {
        areas.clear();
        areasMap.clear();
    }
}
