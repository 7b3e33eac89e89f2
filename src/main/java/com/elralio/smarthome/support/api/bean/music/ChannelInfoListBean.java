/*
 * Lists the channels of one thing with their settings and a total count.
 */
package com.elralio.smarthome.support.api.bean.music;

import java.util.List;

public class ChannelInfoListBean {
    public String thingId;
    public List<ChannelInfoBean> channelInfos;
    public int total;
}
