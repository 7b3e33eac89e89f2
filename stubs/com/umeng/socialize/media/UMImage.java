// Stand-in for Umeng share's media.UMImage (an image from the app's resources, the shared page's
// thumbnail, which nothing here shows).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
