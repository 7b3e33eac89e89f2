/*
 * Base for weather trigger editors: a caller passes the existing trigger through setTrigger, or
 * none for a new one, and gets the result back through the listener.
 */
package com.elralio.smarthome.automation.trigger.weather;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;

public abstract class BaseTriggerFragment extends BaseStackFragment {

    /**
     * May stay null; subclasses check it before they report anything.
     */
    protected TriggerListener listener;

    public void setListener(TriggerListener listener) {
        this.listener = listener;
    }

    public abstract void setTrigger(TriggerBean trigger);

    public interface TriggerListener {
        void onTriggerUpdated(TriggerBean trigger);

        void onTriggerCreated(TriggerBean trigger);
    }


}
