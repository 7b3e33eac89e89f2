/*
 * Value editor contract used by ActionLayoutHelper: setData builds the editor from a parameter,
 * while getData and getDescription read the user's choice.
 */
package com.elralio.smarthome.ui.automation.view.action;

import java.util.HashMap;

public interface IActionAbilityView {
    /**
     * 获取View中的数据
     * @return
     */
    HashMap<String, Object> getData();

    /**
     * 给View填入数据
     */
    void setData(String identifier, String dataType, String value);

    /**
     * 获取用户编辑参数的描述
     * @return
     */
    String getDescription();
}
