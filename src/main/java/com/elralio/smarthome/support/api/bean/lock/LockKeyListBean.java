/*
 * Wraps the list of lock keys under the field keys.
 */
package com.elralio.smarthome.support.api.bean.lock;

import java.util.List;

public class LockKeyListBean {
    public List<LockKeyBean> keys;
}
