/*
 * Reports whether under 500 ms has passed since markTime was last called; before the first
 * markTime it reports false.
 */
package com.elralio.smarthome.util;

public class ClickThrottle {
    private long interval = 500;
    private long lastTime = 0;

    public boolean isWithinInterval() {
        long deltaTime = System.currentTimeMillis() - lastTime;
        return deltaTime < interval;
    }

    public void markTime() {
        this.lastTime = System.currentTimeMillis();
    }
}
