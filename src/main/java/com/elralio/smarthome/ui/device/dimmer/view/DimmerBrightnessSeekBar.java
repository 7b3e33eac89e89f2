/*
 * Seek bar fixed to a 0-100 range whose progress drawable is one left-to-right gradient from dark
 * grey to warm white, set in place of the default track.
 */
package com.elralio.smarthome.ui.device.dimmer.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Brightness bar 0-100 whose track runs from dark to full white light.
 */
public class DimmerBrightnessSeekBar extends AppCompatSeekBar {

    public DimmerBrightnessSeekBar(Context context) {
        this(context, null);
    }

    public DimmerBrightnessSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF555555, 0xFFFFF4D6}));
    }
}
