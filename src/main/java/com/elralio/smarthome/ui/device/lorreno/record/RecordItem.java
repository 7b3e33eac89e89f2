package com.elralio.smarthome.ui.device.lorreno.record;

/**
 * A row in the capture or video grid: fileType 1 is a date header, 0 a file.
 */
public class RecordItem {
    public String coverUrl;
    public long timestamp;
    /**
     * A plain data holder with no constructor, so any field a row does not need stays null or 0.
     */
    public String filePath;
    public int fileType;
    public String deviceId;
    public String fileName;
}
