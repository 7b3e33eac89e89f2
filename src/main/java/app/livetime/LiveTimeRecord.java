/*
 * Serializable holder pairing a record code with an accumulated time value.
 */
package app.livetime;

import java.io.Serializable;

public class LiveTimeRecord implements Serializable {
    public String code;
    public long liveTime;
}
