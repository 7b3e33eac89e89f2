/*
 * Holds an access token, a tppId and a long expiry time.
 */
package com.elralio.smarthome.support.api.bean.ezviz;

public class EzvizAccessTokenBean {
    public String accessToken;
    public String tppId;
    public long expireTime;
}
