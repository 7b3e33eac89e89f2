/*
 * Describes one device as a product code, physical ID, alias, endpoint list and property metadata.
 * Its getters fill a missing endpoint or property object with an empty one, so chained reads such
 * as getProperties().getMetadata() never meet null.
 */
package com.elralio.smarthome.support.device.bean;

public class ThingData {

    // 产品编码
    public String productCode;
    // 设备的物理ID
    public String thingId;
    // 设备的别名
    public String alias;
    // 端点信息
    public EndpointData endpointData;
    public Properties properties;

    /**
     * 字段为空时创建一个空对象返回
     */
    public EndpointData getEndpointData() {
        if (endpointData == null) {
            endpointData = new EndpointData();
        }
        return endpointData;
    }

    /**
     * 字段为空时创建一个空对象返回
     */
    public Properties getProperties() {
        if (properties == null) {
            properties = new Properties();
        }
        return properties;
    }

}
