// Stand-in for the camera cloud SDK's configuration (com.lorreno.api): the cloud host, read from the system property "lorreno.host".
package com.lorreno.api;

public class AppConfig {
    public static String HOST = System.getProperty("lorreno.host", "openapi.lorreno.example");
}
