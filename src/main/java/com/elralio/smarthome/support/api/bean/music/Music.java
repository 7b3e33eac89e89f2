/*
 * Describes one track: ids and names, duration, size, image, and whether it is marked favorite.
 */
package com.elralio.smarthome.support.api.bean.music;

public class Music {
    public String musicId;
    public String musicName;
    public String albumName;
    public String authorName;
    public String displayName;
    public int musicTime;
    public int musicSize;
    public String musicImage;
    public boolean favorite;
}
