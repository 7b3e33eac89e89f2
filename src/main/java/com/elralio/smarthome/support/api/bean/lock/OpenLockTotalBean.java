/*
 * Holds the total number of lock openings, kept as a string.
 */
package com.elralio.smarthome.support.api.bean.lock;

public class OpenLockTotalBean {

    public String openLockTotal;
}
