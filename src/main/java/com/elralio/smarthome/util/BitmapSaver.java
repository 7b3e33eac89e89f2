/*
 * Writes a Bitmap to a file as JPEG or PNG and returns a boolean. Both methods return false for a
 * null bitmap or when opening or writing the file throws, and return true once the data has been
 * flushed. Once the stream is open, it is always closed.
 */
package com.elralio.smarthome.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    /**
     * quality goes to Bitmap.compress on its 0 to 100 scale. An existing file is overwritten. The
     * parent directory must already exist, or the FileOutputStream constructor throws and false is
     * returned.
     */
    public static boolean saveJpeg(Bitmap bitmap, int quality, File file) {
        if(bitmap == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // A failure while closing is only printed; it does not change the value already being
            // returned.
            if(outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public static boolean savePng(Bitmap bitmap, File file) {
        if(bitmap == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the encoder ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if(outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }
}
