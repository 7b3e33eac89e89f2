/*
 * Scales a bitmap down by a fixed factor and then applies RenderScript's intrinsic Gaussian blur
 * to it, for use as a Glide bitmap transformation. The stored context is used only to create a
 * RenderScript instance on each blur. transform first shrinks the source, then hands the smaller
 * bitmap to blur, which returns the blurred result.
 */
package com.elralio.smarthome.support.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    /**
     * Default blur radius. ScriptIntrinsicBlur accepts only radii in the range 0 < r <= 25, so 25
     * is the strongest blur it allows.
     */
    private float radius = 25f;
    /**
     * Fraction applied to each side before blurring. For example, a 1000x600 source becomes
     * 300x180, which makes the blur cheaper and softer.
     */
    private float scale = 0.3f;
    private Context context;

    public BlurTransformation(Context context) {
        this.context = context;
    }

    public BlurTransformation(Context context, float radius, float scale) {
        this.context = context;
        this.radius = radius;
        this.scale = scale;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The last argument, false, turns off filtering, so the downscale samples pixels without
        // smoothing. The blur that follows hides the resulting jaggedness.
        Bitmap bitmap = Bitmap.createBitmap(toTransform, 0, 0, width, height, matrix, false);
        bitmap = blur(bitmap, radius);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    private Bitmap blur(Bitmap bitmap, float radius) {
        // out only sets the size and config of the destination allocation. Its pixels are
        // overwritten with the blurred result.
        Bitmap out = Bitmap.createBitmap(bitmap);
        RenderScript rs = RenderScript.create(context);
        // U8_4 means four unsigned bytes per pixel, matching bitmaps with 32 bits per pixel.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, out);
        blurScript.setRadius(radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        // forEach writes into the allocation, not the bitmap. This copy is what moves the blurred
        // pixels into out.
        allOut.copyTo(out);
        // The RenderScript context is created and torn down on every call, so no state is kept
        // between transforms.
        rs.destroy();
        return out;
    }
}
