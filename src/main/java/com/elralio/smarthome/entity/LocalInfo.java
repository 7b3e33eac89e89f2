/*
 * Describes the client install and its environment; os, countryCode and market start with fixed
 * defaults, and the other fields must be filled in.
 */
package com.elralio.smarthome.entity;

public class LocalInfo {
    public String os = "android";
    public String deviceId;
    public String osVersion;
    public String appVersion;
    public String appID;
    public int appVersionCode;
    public String countryCode = "+86";
    public String appLang;

    public String market = "elralio";

    public String umengAppKey = "";
}
