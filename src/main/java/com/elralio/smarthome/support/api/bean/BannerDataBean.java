/*
 * One banner entry with name, image url, target url, sort position and status; it is Serializable,
 * so instances can go through Java serialization.
 */
package com.elralio.smarthome.support.api.bean;

import java.io.Serializable;

public class BannerDataBean implements Serializable {
    /**
     * 名称
     */
    public String name;
    /**
     * 图片url
     */
    public String imageUrl;
    /**
     * 跳转url
     */
    public String url;
    /**
     * 排序位置
     */
    public int sortNum;
    /**
     * 状态
     */
    public int status;
}
