/*
 * Shows a dimmed, centred dialog with three volume sliders and reports a slider's value to a
 * listener when the user releases it, tagged with position 0, 1 or 2. The views are inflated and
 * wired in the constructor, so setVolume can preset values right after construction. Presetting
 * the second or third value also reveals that row.
 */
package com.elralio.smarthome.ui.device.music;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.xinqihome.smarthome.R;

public class VolumeConfigDialog extends Dialog {

    private final Activity activity;
    private OnVolumeChangedListener listener;
    private AppCompatSeekBar seekBar1, seekBar2, seekBar3;
    private View layout_volume1, layout_volume2, layout_volume3;
    /**
     * Upper bound set on all three sliders, so reported volumes run from 0 to 100.
     */
    private static final int MAX_VOLUME = 100;

    /**
     * Receives position 0, 1 or 2 for the first, second or third slider, and that slider's
     * progress at release.
     */
    public interface OnVolumeChangedListener {
        void onVolumeChanged(int position, int volume);
    }

    /**
     * Builds the whole view tree at once and makes the dialog cancelable. The listener may be
     * null, in which case slider releases are ignored.
     */
    public VolumeConfigDialog(final Activity activity, OnVolumeChangedListener listener) {
        super(activity, R.style.customDialog);
        this.activity = activity;
        this.listener = listener;
        initDialog(true);
    }

    /**
     * Presets a slider without notifying the listener. Position 0 targets the first slider, 1 the
     * second, and any other value, negatives included, the third. For example, setVolume(5, 40)
     * shows the third row at 40.
     */
    public void setVolume(int position, int volume) {
        if (position == 0) {
            seekBar1.setProgress(volume);
        } else if (position == 1) {
            layout_volume2.setVisibility(View.VISIBLE);
            seekBar2.setProgress(volume);
        } else {
            layout_volume3.setVisibility(View.VISIBLE);
            seekBar3.setProgress(volume);
        }
    }

    /**
     * Sets the content view first, then adjusts the window's attribute object to dim 60 percent
     * behind the dialog and centre it.
     */
    private void initDialog(boolean cancelable) {
        View view = initContentView();

        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;
        params.gravity = Gravity.CENTER;
        setCancelable(cancelable);
    }

    private View initContentView() {
        View rootView = View.inflate(activity, R.layout.dialog_xwmusic_volume_config, null);

        layout_volume1 = rootView.findViewById(R.id.layout_volume1);
        layout_volume2 = rootView.findViewById(R.id.layout_volume2);
        layout_volume3 = rootView.findViewById(R.id.layout_volume3);

        seekBar1 = rootView.findViewById(R.id.seekBar1);
        seekBar1.setMax(MAX_VOLUME);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Reports only when the finger lifts, so a drag from 10 to 80 gives one call with 80
            // rather than one call per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onVolumeChanged(0, seekBar.getProgress());
                }
            }
        });

        seekBar2 = rootView.findViewById(R.id.seekBar2);
        seekBar2.setMax(MAX_VOLUME);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onVolumeChanged(1, seekBar.getProgress());
                }
            }
        });

        seekBar3 = rootView.findViewById(R.id.seekBar3);
        seekBar3.setMax(MAX_VOLUME);
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onVolumeChanged(2, seekBar.getProgress());
                }
            }
        });

        return rootView;
    }

}
