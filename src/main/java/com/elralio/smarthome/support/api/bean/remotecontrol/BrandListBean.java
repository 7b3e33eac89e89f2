/*
 * Wraps the list of brands under the field brands.
 */
package com.elralio.smarthome.support.api.bean.remotecontrol;

import java.util.List;

public class BrandListBean {
    public List<BrandBean> brands;
}
