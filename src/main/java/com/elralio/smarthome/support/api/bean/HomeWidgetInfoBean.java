/*
 * One home widget entry, holding its code and its sort position.
 */
package com.elralio.smarthome.support.api.bean;

import java.io.Serializable;

public class HomeWidgetInfoBean implements Serializable {
    public String code;
    public int sortNum;
}
