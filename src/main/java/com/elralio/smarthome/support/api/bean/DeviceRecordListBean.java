/*
 * One page of device records, with its page number and page size.
 */
package com.elralio.smarthome.support.api.bean;

import java.util.List;

public class DeviceRecordListBean {
    public int pageNum;
    public int pageSize;

    public List<DeviceRecordBean> records;

    public DeviceRecordListBean() {
    }
}
