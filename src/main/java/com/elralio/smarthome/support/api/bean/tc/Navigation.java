/*
 * Plain holder for a community navigation item's display name and link, both null until set.
 */
package com.elralio.smarthome.support.api.bean.tc;

/**
 * 社区导航项
 */
public class Navigation {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
