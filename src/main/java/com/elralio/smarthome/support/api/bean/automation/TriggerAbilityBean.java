/*
 * Describes a trigger ability whose params arrive as a JSON string and are parsed into typed beans
 * on request.
 */
package com.elralio.smarthome.support.api.bean.automation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

public class TriggerAbilityBean {
    public String categoryType;
    // json串，由getParams解析
    public String params;
    public String uri;
    public String identifier;
    public String name;
    public String dataType;

    /**
     * Turns a null category into an empty string and stores it, so callers need no null check.
     */
    public String getCategoryType() {
        if (categoryType == null) {
            categoryType = "";
        }
        return categoryType;
    }

    /**
     * Parses params on every call and keeps nothing, so each call returns a new list and changes
     * made to it are lost. A null string or a parse failure gives an empty list, and a failure
     * also prints its stack trace.
     */
    public List<TriggerAbilityParamsBean> getParams() {
        List<TriggerAbilityParamsBean> paramsBeanList;
        if (params == null) {
            paramsBeanList = new ArrayList<>();
        } else {
            // 需要对params解析
            try {
                paramsBeanList = JSON.parseObject(params, new TypeReference<ArrayList<TriggerAbilityParamsBean>>() {});
            } catch (Exception e) {
                e.printStackTrace();
                paramsBeanList = new ArrayList<>();
            }
        }
        return paramsBeanList;
    }
}
