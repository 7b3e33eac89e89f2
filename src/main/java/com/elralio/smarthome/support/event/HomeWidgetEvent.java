/*
 * Carries only an ACTION code and no data, so receivers must reload whatever that code refers to
 * themselves.
 */
package com.elralio.smarthome.support.event;

public class HomeWidgetEvent {

    public static final int ACTION_UPDATE_ALL = 0;
    public static final int ACTION_UPDATE_ONE = 1;

    public static final int ACTION_ADD_ONE = 2;
    public static final int ACTION_DELETE_ONE = 3;

    public int action;

    public HomeWidgetEvent(int action) {
        this.action = action;
    }

}
