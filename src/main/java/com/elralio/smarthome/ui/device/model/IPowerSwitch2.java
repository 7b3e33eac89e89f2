/*
 * Switch marker whose endpoint_number hides the parent's value, giving 2.
 */
package com.elralio.smarthome.ui.device.model;

public interface IPowerSwitch2 extends IPowerSwitch {
    public static final int endpoint_number = 2;
}
