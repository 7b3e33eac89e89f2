/*
 * Holds an integer bind state and the bound phone number.
 */
package com.elralio.smarthome.support.api.bean.sso;

public class BindStateBean {

    public int bindState;
    public String bindPhone;
}
