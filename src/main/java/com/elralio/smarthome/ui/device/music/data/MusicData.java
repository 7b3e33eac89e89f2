package com.elralio.smarthome.ui.device.music.data;

import com.elralio.smarthome.support.api.bean.music.ChannelInfoListBean;
import com.elralio.smarthome.support.api.bean.music.PlayerInfoBean;

/**
 * Player state of one music device, kept in Device.cacheData.
 */
public class MusicData {
    /**
     * Both fields start null and are set independently, so check each one before reading it.
     */
    public PlayerInfoBean playerInfo;
    public ChannelInfoListBean channelInfoListBean;
}
