// Stand-in for the camera cloud SDK's sub-account bean (com.lorreno.api.entity).
package com.lorreno.api.entity;

public class SubAccountBean {
    public String openid;
}
