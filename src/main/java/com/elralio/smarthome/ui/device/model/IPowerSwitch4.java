/*
 * Switch marker whose endpoint_number hides the parent's value, giving 4.
 */
package com.elralio.smarthome.ui.device.model;

public interface IPowerSwitch4 extends IPowerSwitch {
    public static final int endpoint_number = 4;
}
