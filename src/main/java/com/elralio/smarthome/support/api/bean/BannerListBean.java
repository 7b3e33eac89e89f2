/*
 * Groups banner entries into two lists, slideshow items and ad items; either list stays null
 * unless it is set.
 */
package com.elralio.smarthome.support.api.bean;

import java.io.Serializable;
import java.util.List;

public class BannerListBean implements Serializable {
    /**
     * 轮播
     */
    public List<BannerDataBean> slideshows;
    /**
     * 广告
     */
    public List<BannerDataBean> advs;
}
