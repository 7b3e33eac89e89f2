// Stand-in for the camera SDK's entry point (com.lorreno.opensdk.api): a camera is a device, so there is nothing to
// set up for the player and pairing here.
package com.lorreno.opensdk.api;

public class LCOpenSDK_Api {

    public static void initOpenApi(InitParams initParams) {
    }
}
