/*
 * Settings for one channel: id, volume and an integer enable flag.
 */
package com.elralio.smarthome.support.api.bean.music;

public class ChannelInfoBean {
    public String channelId;
    public int volume;
    public int enable;
}
