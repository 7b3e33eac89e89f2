/*
 * Pairs a thing id with the camera id reported for it.
 */
package com.elralio.smarthome.support.event.lock;

public class CameraIdReportEvent {

    public String thingId;
    public String cameraId;

}
