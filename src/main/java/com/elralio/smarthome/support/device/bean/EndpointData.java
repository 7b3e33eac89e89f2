/*
 * Wraps the list of Endpoint entries that belong to one device record.
 */
package com.elralio.smarthome.support.device.bean;

import java.util.List;

public class EndpointData {

    public List<Endpoint> endpoints;

}
