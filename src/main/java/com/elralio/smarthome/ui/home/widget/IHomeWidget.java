/*
 * Callbacks a home widget receives when shown and when no longer shown.
 */
package com.elralio.smarthome.ui.home.widget;

public interface IHomeWidget {
    /**
     * 显示该Widget时调用
     */
    void onBindViewHolder();

    /**
     * Widget不再显示时调用
     */
    void onViewRecycled();
}
