/*
 * Holds the integer Position carried by a curtain record.
 */
package com.elralio.smarthome.support.api.bean.record;

public class CurtainRecordArgs {

    public int Position;
}
