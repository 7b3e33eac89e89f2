/*
 * Base for the "other" trigger editors: a subclass receives an existing trigger through
 * setTriggerBean and reports the finished trigger to one registered listener.
 */
package com.elralio.smarthome.ui.automation.other;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;

/**
 * 其它条件触发的抽象类，规定一些共有的方法。
 */
public abstract class AbstractTriggerOtherFragment extends BaseStackFragment {

    /**
     * Only one listener is kept; a later setter call replaces it, and subclasses skip reporting
     * while it is null.
     */
    protected AbstractTriggerOtherFragment.OnTriggerEditListener listener;

    public void setOnTriggerEditListener(AbstractTriggerOtherFragment.OnTriggerEditListener listener) {
        this.listener = listener;
    }

    public interface OnTriggerEditListener {
        void onTriggerAdd(TriggerBean triggerBean);
        void onTriggerEdit(TriggerBean triggerBean);
        void onTriggerDelete(TriggerBean triggerBean);
    }

    /**
     * 设置TriggerBean来编辑一个已经存在的Trigger。
     * @param triggerBean
     */
    public abstract void setTriggerBean(TriggerBean triggerBean);

}
