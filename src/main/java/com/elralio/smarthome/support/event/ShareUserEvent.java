/*
 * Reports that a user was shared or unshared and carries that user. action is final and fixed at
 * construction, while userBean can still be replaced.
 */
package com.elralio.smarthome.support.event;

import com.elralio.smarthome.support.api.bean.ShareUserBean;

public class ShareUserEvent {
    public static final int ACTION_SHARE_USER = 0;
    public static final int ACTION_UNSHARE_USER = 1;

    public final int action;
    public ShareUserBean userBean;

    public ShareUserEvent(int action, ShareUserBean userBean) {
        this.action = action;
        this.userBean = userBean;
    }
}
