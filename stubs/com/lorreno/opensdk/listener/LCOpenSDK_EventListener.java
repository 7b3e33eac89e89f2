// Stand-in for the camera SDK's player event listener (com.lorreno.opensdk.listener), with its gesture types (the
// plain player window reports no gestures).
package com.lorreno.opensdk.listener;

public abstract class LCOpenSDK_EventListener {

    public enum Direction {
    }

    public enum ZoomType {
    }

    public void onPlayBegan(int index) {
    }

    public void onPlayerResult(int index, String code, int type) {
    }

    public void onReceiveData(int index, int len) {
    }

    public void onStreamCallback(int index, byte[] data, int len) {
    }

    public boolean onSlipBegin(int index, Direction direction, float dx, float dy) {
        return false;
    }

    public void onSlipping(int index, Direction direction, float prex, float prey, float dx, float dy) {
    }

    public void onSlipEnd(int index, Direction direction, float dx, float dy) {
    }

    public void onZooming(int index, float dScale) {
    }

    public void onZoomEnd(int index, ZoomType zoomType) {
    }

    public void onWindowLongPressBegin(int index, Direction direction, float dx, float dy) {
    }

    public void onWindowLongPressEnd(int index) {
    }

    public void onWindowDBClick(int index, float dx, float dy) {
    }
}
