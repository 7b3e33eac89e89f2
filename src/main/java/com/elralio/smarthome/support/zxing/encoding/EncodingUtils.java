/*
 * Renders a text string as a QR code bitmap and can place a logo in its centre. createQRCode asks
 * ZXing's QRCodeWriter for a bit matrix of the requested size. It copies that matrix into an
 * opaque black-and-white ARGB pixel array. When a logo is given, it passes the bitmap to addLogo,
 * which copies the code onto a new canvas and draws the scaled logo over it. Encoding failures and
 * drawing errors end in a null result, not a thrown exception.
 */
package com.elralio.smarthome.support.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class EncodingUtils {
    /**
     * 生成二维码
     *
     * @param content   要编码的内容
     * @param widthPix  宽度
     * @param heightPix 高度
     * @param logoBm    logo图片，可为null
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        try {
            // Null or empty content returns null before any encoding work.
            if (content == null || "".equals(content)) {
                return null;
            }
            // UTF-8 lets non-ASCII text such as Chinese be encoded; H is the highest of ZXing's
            // four error-correction levels.
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            //字符转码格式设置
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //纠错级别设置，纠错级别越大，容错性越好，可扫描性越强
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            //创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值
            int[] pixels = new int[widthPix * heightPix];
            // Pixels are stored row by row at index y * widthPix + x, which matches the stride
            // widthPix passed to setPixels. Set modules become opaque black and all others opaque
            // white.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    }else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            //创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            //为Bitmap设置像素
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            //显示logo
            if (logoBm != null){
                bitmap = addLogo(bitmap, logoBm);
            }
            return bitmap;

        } catch (WriterException e) {
            // Only WriterException is caught here; execution then falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 添加logo到二维码图片
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        // 获取图片的宽高   
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        // A zero-sized code gives null, while a zero-sized logo returns the code unchanged.
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        // logo大小为二维码整体大小的1/5   
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        // The code is copied onto a fresh bitmap, so src itself is never drawn on.
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // The scale makes the logo one fifth of the code's width. For example, a 500px code
            // and a 200px logo give 500/5/200 = 0.5. The logo is drawn at (150,150) and scaled by
            // 0.5 about (250,250), so it spans 200..300: a centred 100px square. Height uses the
            // same factor, so the logo keeps its aspect ratio.
            canvas.scale(scaleFactor, scaleFactor, srcWidth/2, srcHeight/2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth)/2, (srcHeight - logoHeight)/2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // Any exception while drawing discards the result, and null is returned.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }
}
