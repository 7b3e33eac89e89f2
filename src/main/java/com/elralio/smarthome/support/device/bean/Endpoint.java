/*
 * Plain holder for one device endpoint's number, alias and binding details.
 */
package com.elralio.smarthome.support.device.bean;

public class Endpoint {

    public String epNum;
    public String alias;
    public String bindId;
    public int bindFlag;
    public String bindName;
}
