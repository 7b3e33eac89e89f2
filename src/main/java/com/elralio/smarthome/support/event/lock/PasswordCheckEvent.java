/*
 * Password check result for a thing: a state code and a token string.
 */
package com.elralio.smarthome.support.event.lock;

public class PasswordCheckEvent {

    public String thingId;
    public int state;
    public String token;

}
