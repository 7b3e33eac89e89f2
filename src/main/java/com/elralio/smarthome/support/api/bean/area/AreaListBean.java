package com.elralio.smarthome.support.api.bean.area;

import b.a.a.o.b_2;

import java.util.HashMap;
import java.util.List;

/**
 * areasMap is not filled here and stays null until a caller builds it from areas.
 */
public class AreaListBean {
    public List<AreaBean> areas;
    @b_2(serialize = false)
    public HashMap<String, AreaBean> areasMap;
}
