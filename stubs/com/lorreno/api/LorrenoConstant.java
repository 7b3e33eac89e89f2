// Stand-in for the camera cloud SDK's constants (com.lorreno.api): the security code of a camera whose QR code carries none.
package com.lorreno.api;

public class LorrenoConstant {
    public static final String DEFAULT_SC_CODE = "admin";
}
