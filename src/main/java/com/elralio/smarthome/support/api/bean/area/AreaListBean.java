/*
 * Wraps a list of areas for JSON, plus a String-keyed map of AreaBean that fastjson skips when
 * writing.
 */
package com.elralio.smarthome.support.api.bean.area;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.List;

public class AreaListBean {
    public List<AreaBean> areas;
    @JSONField(serialize = false)
    public HashMap<String, AreaBean> areasMap;
}
