/*
 * Shrinks an image file for use as an avatar by decoding it and scaling it to 80% repeatedly until
 * its bitmap size falls below 200 KB. It then saves the result as a JPEG in the temp directory and
 * returns that path. If the file is missing, is already small enough, or any step throws, the
 * original path is returned unchanged.
 */
package com.elralio.smarthome.support.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.BitmapSaver;
import com.elralio.smarthome.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 用于保存图片
 */
public class ImageHelper {
    public static String compressAvatar(String imagePath) {
        String result = imagePath;
        File avatarFile = new File(imagePath);
        if (avatarFile.exists()) {
            try {
                InputStream inputStream = new FileInputStream(avatarFile);
                // The file is opened only to read its byte count. For example, 512000 bytes
                // becomes 500 KB after the integer division below.
                int inputStreamLength = inputStream.available();
                inputStream.close();
                int avatarSize = inputStreamLength / 1024;// 获取头像文件的大小（Kb）
                Logger2.infoWithTag("User", "changeAvatarStart: " + avatarSize + "kb");
                // 压缩头像文件到200kb以内
                String oldPath = imagePath.substring(0, imagePath.lastIndexOf('.')) + "_thumb";
                String newPath = StoragePaths.getTempDir() + "/thumb.jpg";
                Bitmap oldBitmap = BitmapFactory.decodeFile(imagePath);
                Bitmap newBitmap = null;
                // The size check switches from file bytes to uncompressed bitmap memory. Each pass
                // scales the last kept bitmap, so the estimate drops to about 64% per pass.
                while (avatarSize >= 200) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(0.8f, 0.8f);
                    newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
                    // For example, a 1000x1000 bitmap with 4000 row bytes gives 3906 KB. After one
                    // pass it is 800x800 with 3200 row bytes, giving 2500 KB.
                    avatarSize = newBitmap.getHeight() * newBitmap.getRowBytes() / 1024;
                    // The source only advances while still too large, so newBitmap ends as the
                    // first bitmap under 200 KB.
                    if (avatarSize >= 200) {
                        oldBitmap = newBitmap;
                    }
                    Logger2.infoWithTag("User", "changeAvatar: " + avatarSize + "kb");
                }
                File newFile = new File(newPath);
                // Removes the thumbnail left by an earlier call, so the fixed path always holds
                // the latest result.
                if (newFile.exists()) {
                    newFile.delete();
                }
                Logger2.infoWithTag("User", "changeAvatarStop: " + avatarSize + "kb");
                BitmapSaver.saveJpeg(newBitmap, 100, newFile);
                //Bitmap recycle
                oldBitmap.recycle();
                if (newBitmap != null) {
                    newBitmap.recycle();
                    // The returned path switches to the thumbnail only when a scaled bitmap was
                    // produced.
                    result = newPath;
                }
                Logger2.infoWithTag("User", "changeAvatar: " + result);
                Logger2.infoWithTag("User", "changeAvatar: " + avatarSize + "kb");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
