/*
 * Seek bar fixed to a 0-100 range whose progress drawable is a left-to-right gradient from warm
 * orange through white to pale blue, so low values sit on the warm side and high values on the
 * cool side.
 */
package com.elralio.smarthome.ui.device.dimmer.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Colour temperature bar 0-100 whose track runs from warm to cool white.
 */
public class DimmerColorTemperatureSeekBar extends AppCompatSeekBar {

    public DimmerColorTemperatureSeekBar(Context context) {
        this(context, null);
    }

    public DimmerColorTemperatureSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFFFFB55A, 0xFFFFFFFF, 0xFFBFD9FF}));
    }
}
