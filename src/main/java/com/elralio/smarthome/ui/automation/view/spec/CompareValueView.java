package com.elralio.smarthome.ui.automation.view.spec;

import com.elralio.smarthome.support.api.bean.automation.CompareBean;

/**
 * Ability 比较值接口
 */
public interface CompareValueView {
    /**
     * 绑定值
     */
    void bindValue(String propertyName, String value, CompareBean data);

    /**
     * 返回用户设定的值
     */
    CompareBean getData();

    /**
     * 展示文本
     */
    String getDescription();

}
