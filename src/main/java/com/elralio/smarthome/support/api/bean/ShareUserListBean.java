/*
 * Wraps a list of sharing users.
 */
package com.elralio.smarthome.support.api.bean;

import java.util.List;

public class ShareUserListBean {
    public List<ShareUserBean> users;
}
