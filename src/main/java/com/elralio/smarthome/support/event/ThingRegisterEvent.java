/*
 * Announces a registered device by its thingId and productCode, together with a parentThing
 * identifier.
 */
package com.elralio.smarthome.support.event;

public class ThingRegisterEvent {

    public String thingId;
    public String productCode;
    public String parentThing;

    public ThingRegisterEvent(String thingId, String productCode, String parentThing) {
        this.thingId = thingId;
        this.productCode = productCode;
        this.parentThing = parentThing;
    }
}
