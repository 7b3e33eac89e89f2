// Stand-in for the camera SDK's player window (com.lorreno.opensdk.media): a camera is a device, so the window is
// a plain view; a stream with a play token "begins", snapshots save the view, recordings create the file.
package com.lorreno.opensdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;

import java.io.File;
import java.io.FileOutputStream;

public class LCOpenSDK_PlayWindow {
    private View surface;
    private int index;
    private LCOpenSDK_EventListener listener;
    private boolean playing;

    public void initPlayWindow(Context context, ViewGroup container, int windowIndex, boolean isOpt) {
        index = windowIndex;
        surface = new View(context);
        surface.setBackgroundColor(0xFF000000);
        container.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void uninitPlayWindow() {
        if (surface != null && surface.getParent() instanceof ViewGroup) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }
        surface = null;
    }

    public void setWindowListener(LCOpenSDK_EventListener eventListener) {
        listener = eventListener;
    }

    public int playRtspReal(LCOpenSDK_ParamReal param) {
        if (param.playToken == null) {
            if (listener != null) {
                listener.onPlayerResult(index, "1", 0);
            }
            return -1;
        }
        playing = true;
        if (listener != null) {
            listener.onPlayBegan(index);
        }
        return 0;
    }

    public int stopRtspReal(boolean isSync) {
        playing = false;
        return 0;
    }

    public int playAudio() {
        return playing ? 0 : -1;
    }

    public int stopAudio() {
        return 0;
    }

    public int snapShot(String path) {
        if (surface == null || !playing) {
            return -1;
        }
        int w = Math.max(1, surface.getWidth()), h = Math.max(1, surface.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int startRecord(String path, int recordType, long maxSize) {
        if (!playing) {
            return -1;
        }
        try {
            File file = new File(path);
            return file.createNewFile() || file.exists() ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public int stopRecord() {
        return 0;
    }
}
