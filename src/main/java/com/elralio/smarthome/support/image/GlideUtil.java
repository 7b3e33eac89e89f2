/*
 * Static helpers that load a URL or resource into an ImageView through Glide, using preset request
 * options. These cover circular avatars with fallback drawables, center-cropped icons, general
 * images using the caller's options or a default, blurred backgrounds and circular player-disc
 * art. Options with no per-call state are built once as static finals and shared by every call.
 * The blur and disc options are built fresh on each call. Most loads add a cross-fade transition,
 * but the blur and disc loads do not.
 */
package com.elralio.smarthome.support.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.xinqihome.smarthome.R;

public class GlideUtil {
    /**
     * Circular avatar options. The same drawable is shown while loading and when the load fails,
     * so the view never stays empty.
     */
    private static final RequestOptions options_avatar = new RequestOptions()
            .centerCrop()
            .transform(new CircleCrop())
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar);
    /**
     * Same circular shape as options_avatar, but with a different placeholder and error drawable.
     */
    private static final RequestOptions options_lock_key_avatar = new RequestOptions()
            .centerCrop()
            .transform(new CircleCrop())
            .placeholder(R.mipmap.icon_record_avatar)
            .error(R.mipmap.icon_record_avatar);
    /**
     * Icons are center-cropped and cached on disk with Glide's AUTOMATIC strategy.
     */
    private static final RequestOptions options_icon = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    /**
     * The fallback for loadImage: no cropping, only AUTOMATIC disk caching.
     */
    private static final RequestOptions options_normal = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    public GlideUtil() {
    }

    public static void loadAvatar(Context mContext, String iconUrl, ImageView imageView) {
        Glide.with(mContext)
                .load(iconUrl)
                .apply(options_avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public static void loadLockKeyAvatar(Context mContext, String iconUrl, ImageView imageView) {
        Glide.with(mContext)
                .load(iconUrl)
                .apply(options_lock_key_avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public static void loadIcon(Context mContext, String iconUrl, ImageView imageView) {
        Glide.with(mContext)
                .load(iconUrl)
                .apply(options_icon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public static void loadImage(Context mContext, String url, ImageView imageView, RequestOptions mOptions) {
        // If mOptions is null, the image is loaded with options_normal rather than with no options
        // at all.
        if (mOptions == null) {
            mOptions = options_normal;
        }
        Glide.with(mContext)
                .load(url)
                .apply(mOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Same as the String overload, but the model is a resource id. Glide resolves this to a local
     * drawable, not a network URL.
     */
    public static void loadImage(Context mContext, Integer imageResource, ImageView imageView, RequestOptions mOptions) {
        if (mOptions == null) {
            mOptions = options_normal;
        }
        Glide.with(mContext)
                .load(imageResource)
                .apply(mOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * 显示模糊背景
     */
    public static void loadBlurImage(Context mContext, String url, ImageView imageView) {
        // These options are built per call because BlurTransformation keeps the caller's context.
        // Its radius 25 and scale 0.3 defaults apply.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new BlurTransformation(mContext))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(mContext)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadMusicPlayerDiskImage(Context mContext, String url, ImageView imageView) {
        // Circular crop with the player-disc drawable as both placeholder and error image. No
        // cross-fade is added.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new CircleCrop())
                .placeholder(R.mipmap.image_player_default_disk)
                .error(R.mipmap.image_player_default_disk)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(mContext)
                .load(url)
                .apply(options)
                .into(imageView);
    }
}
