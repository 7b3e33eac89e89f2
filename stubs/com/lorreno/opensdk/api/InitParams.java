// Stand-in for the camera SDK's init parameters (com.lorreno.opensdk.api).
package com.lorreno.opensdk.api;

import android.content.Context;

public class InitParams {
    public final Context context;
    public final String host;
    public final String token;

    public InitParams(Context context, String host, String token) {
        this.context = context;
        this.host = host;
        this.token = token;
    }
}
