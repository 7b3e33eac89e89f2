/*
 * Describes one album by image, name and number of tracks.
 */
package com.elralio.smarthome.support.api.bean.music;

public class Album {
    public String albumImage;
    public String albumName;
    public int musicNum;
}
