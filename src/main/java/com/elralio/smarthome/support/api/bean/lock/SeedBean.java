/*
 * Holds a seed together with spassword, sdomain and suid strings.
 */
package com.elralio.smarthome.support.api.bean.lock;

public class SeedBean {

    public String seed;
    public String spassword;
    public String sdomain;
    public String suid;
}
