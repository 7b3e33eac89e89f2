/*
 * Player state: current track plus integer mode, effects, status, progress, source and volume.
 */
package com.elralio.smarthome.support.api.bean.music;

public class PlayerInfoBean {
    public Music music;
    public int playMode;
    public int soundEffects;
    public int playStatus;
    public int playProgress;
    public int source;
    public int volume;
}
