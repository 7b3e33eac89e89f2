/*
 * Holds one node of an area tree that is read from and written to JSON with fastjson; children
 * nest in child, and the two view-state fields are left out of serialization.
 */
package com.elralio.smarthome.support.api.bean.area;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AreaBean implements Serializable {
    public String code;
    public String name;
    // 树节点是否展开
    @JSONField(serialize = false)
    public boolean isExpanded = false;

    /**
     * Copies code and name and rebuilds the child subtree recursively; parentCode, level and the
     * view state keep their defaults in the copy, and a null child stays null.
     */
    public AreaBean deepClone() {
        AreaBean newBean = new AreaBean();
        newBean.code = code;
        newBean.name = name;
        if (child != null) {
            newBean.child = new ArrayList<>();
            for (AreaBean bean : child) {
                newBean.child.add(bean.deepClone());
            }
        }
        return newBean;
    }

    public String parentCode;
    public List<AreaBean> child;
    public int level;

    // 树显示层级
    @JSONField(serialize = false)
    public int showLevel;
}
