// Stand-in for the camera cloud SDK's device bean (com.lorreno.api.entity).
package com.lorreno.api.entity;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoBean {
    public String deviceId;
    public String status;
    public String catalog;
    public String playToken;
    public int checkedChannel;
    public List<ChannelBean> channels = new ArrayList<>();

    public static class ChannelBean {
        public String channelId;
    }
}
