// Stand-in for the camera cloud SDK's sub-account bean (com.lorreno.api.entity).
package com.lorreno.api.entity;

public class SubAccountBean {
    public String openid;
    public String bindStatus;
    public String uid;
    public int flag;
    public String onLine;
    public String phone;

    public String getAnonymousPhone() {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
