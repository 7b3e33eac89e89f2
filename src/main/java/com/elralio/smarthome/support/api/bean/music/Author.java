/*
 * Describes one author by image, name and number of tracks.
 */
package com.elralio.smarthome.support.api.bean.music;

public class Author {
    public String authorImage;
    public String authorName;
    public int musicNum;
}
