// Stand-in for the camera cloud SDK's picture-direction bean (com.lorreno.api.entity): "normal" or "reverse".
package com.lorreno.api.entity;

public class FrameReverseStatusBean {
    public String direction;
}
