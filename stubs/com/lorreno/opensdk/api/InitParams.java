// Stand-in for the camera SDK's init parameters (com.lorreno.opensdk.api).
package com.lorreno.opensdk.api;

import android.content.Context;

public class InitParams {

    public InitParams(Context context, String host, String token) {
    }
}
