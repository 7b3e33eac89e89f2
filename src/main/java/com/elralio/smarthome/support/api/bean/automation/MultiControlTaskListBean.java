/*
 * Holds a multi-control task result: an id, a status code and the affected things.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.util.List;

public class MultiControlTaskListBean {
    public String id;
    public int code = 0;
    public List<MultiControlTaskBean> things;

    /**
     * code defaults to 0, so a response with no code counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
