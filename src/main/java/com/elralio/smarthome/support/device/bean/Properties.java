/*
 * Holds property metadata, and getMetadata creates an empty Metadata on first access, so that
 * getter never returns null.
 */
package com.elralio.smarthome.support.device.bean;

public class Properties {

    public Metadata metadata;

    public Metadata getMetadata() {
        if (metadata == null) {
            metadata = new Metadata();
        }
        return metadata;
    }

}
