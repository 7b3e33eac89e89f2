package com.elralio.smarthome.support.api.bean.lock;

/**
 * Holder for SIP connection details, with each field described in the comments below.
 */
public class ICamGetSipInfoBean {

    // sip服务器的ip和端口
    public String sipDomain;
    // 设备密码
    public String spassword;
    // 设备 Id
    public String suid;
    // camera id
    public String cameraId;
    // 后台TURN服务器ip和地址
    public String deviceDomain;
}
