// Stand-in for the camera cloud SDK's token bean (com.lorreno.api.entity); expireTime in seconds, savedTime in ms.
package com.lorreno.api.entity;

public class AccessTokenBean {
    public String accessToken;
    public long expireTime;
    public long savedTime;
}
