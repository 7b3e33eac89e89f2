/*
 * Plain holder for an app's id, its version fields, a checking value and a url.
 */
package com.elralio.smarthome.support.api.bean;

public class AppVersionBean {
    public String appId;

    public String appVersion;
    public int versionCode;
    public String versionName;

    public String checking;
    public String url;
}
