/*
 * Plain mutable holder with public fields and no logic, describing one capture-list entry.
 */
package com.elralio.smarthome.ui.device.lorreno.record;

public class CaptureBean {
    public int type; // 0=文件，1=日期头
    public String url;
    public String path;
    public String date;
    public String time;
    public long timestamp;
    public boolean isSelected;
}
