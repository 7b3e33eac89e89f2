/*
 * Curtain marker whose endpoint_number hides the parent's value, giving 2.
 */
package com.elralio.smarthome.ui.device.model;

public interface ICurtain2 extends ICurtain {
    public static final int endpoint_number = 2;
}
