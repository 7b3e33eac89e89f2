/*
 * Marker interface giving a power switch an endpoint count of 1.
 */
package com.elralio.smarthome.ui.device.model;

public interface IPowerSwitch {
    public static final int endpoint_number = 1;
}
