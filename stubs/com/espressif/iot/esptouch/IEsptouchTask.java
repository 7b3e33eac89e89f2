// Stand-in for EspTouch's IEsptouchTask.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {

    void setEsptouchListener(IEsptouchListener listener);

    void setPackageBroadcast(boolean broadcast);

    /** Blocks until expectTaskResultCount devices answered (all in the time when <= 0) or the time is up. */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
