// Stand-in for the camera cloud SDK's configuration (com.lorreno.api): the cloud host. The app's setting
// "smarthome.lorrenoBaseUrl" points the camera cloud elsewhere.
package com.lorreno.api;

public class AppConfig {
    public static String HOST = "openapi.lorreno.example";
}
