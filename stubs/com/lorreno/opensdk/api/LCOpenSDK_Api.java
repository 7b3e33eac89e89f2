// Stand-in for the camera SDK's entry point (com.lorreno.opensdk.api): keeps the cloud host and token the player and pairing use.
package com.lorreno.opensdk.api;

public class LCOpenSDK_Api {
    private static InitParams params;

    public static void initOpenApi(InitParams initParams) {
        if (initParams.token == null) {
            throw new IllegalArgumentException("token");
        }
        params = initParams;
    }

}
