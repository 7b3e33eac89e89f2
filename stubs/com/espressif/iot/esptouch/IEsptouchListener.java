// Stand-in for EspTouch's IEsptouchListener: called on the task's thread for each device found.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
