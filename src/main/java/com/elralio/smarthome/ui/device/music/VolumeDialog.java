/*
 * Dialog with three volume sliders, each ranging from 0 to 100, that reports the chosen level
 * through VolumeListener with the slider index 0, 1 or 2. Callers set each slider's level with
 * setVolume, which also reveals the second or third slider's row. Levels are reported only when
 * the user releases a slider, so programmatic updates and drags in progress do not call the
 * listener.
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

public class VolumeDialog extends Dialog {
    public interface VolumeListener {
        /**
         * index is 0, 1 or 2 for the first, second or third slider, and volume is that slider's
         * progress from 0 to 100.
         */
        void onVolumeChanged(int index, int volume);
    }

    private final Activity activity;
    private VolumeListener listener;

    /**
     * Rows for the second and third sliders. They are made visible only by setVolume.
     */
    private View layoutVolume1;
    private View layoutVolume2;
    private View layoutVolume3;
    private AppCompatSeekBar seekBar1;
    private AppCompatSeekBar seekBar2;
    private AppCompatSeekBar seekBar3;

    public VolumeDialog(Activity activity, VolumeListener listener) {
        super(activity, R.style.customDialog);
        this.activity = activity;
        this.listener = listener;
        // The content is built and the window configured in the constructor, so the seek bars
        // exist before any setVolume call and the dialog can be cancelled from the start.
        setupWindow(true);
    }

    private View createContentView() {
        View contentView = View.inflate(activity, R.layout.dialog_xwmusic_volume_config, null);
        layoutVolume1 = contentView.findViewById(R.id.layout_volume1);
        layoutVolume2 = contentView.findViewById(R.id.layout_volume2);
        layoutVolume3 = contentView.findViewById(R.id.layout_volume3);
        seekBar1 = contentView.findViewById(R.id.seekBar1);
        seekBar1.setMax(100);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Reporting on release rather than on each progress change sends one value per drag.
            // Example: dragging from 30 to 70 reports only 70.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onVolumeChanged(0, seekBar.getProgress());
                }
            }
        });
        seekBar2 = contentView.findViewById(R.id.seekBar2);
        seekBar2.setMax(100);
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
        seekBar3 = contentView.findViewById(R.id.seekBar3);
        seekBar3.setMax(100);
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
        return contentView;
    }

    private void setupWindow(boolean cancelable) {
        View dialogContent = createContentView();
        this.setContentView(dialogContent);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dims whatever is behind the centred dialog to 60 percent.
        params.dimAmount = 0.6f;
        params.gravity = Gravity.CENTER;
        this.setCancelable(cancelable);
    }


    public void setVolume(int index, int volume) {
        SeekBar seekBar;
        // Any index other than 0 or 1, including negative values, selects the third slider and
        // shows its row. Index 0 never changes a row's visibility.
        if (index == 0) {
            seekBar = seekBar1;
        } else if (index == 1) {
            layoutVolume2.setVisibility(View.VISIBLE);
            seekBar = seekBar2;
        } else {
            layoutVolume3.setVisibility(View.VISIBLE);
            seekBar = seekBar3;
        }
        seekBar.setProgress(volume);
    }
}
