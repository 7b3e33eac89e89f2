/*
 * Wraps a list of integer rids.
 */
package com.elralio.smarthome.support.api.bean.remotecontrol;

import java.util.List;

public class RidListBean {
    public List<Integer> rids;
}
