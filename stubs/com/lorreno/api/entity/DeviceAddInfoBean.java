// Stand-in for the camera cloud SDK's bind-state bean (com.lorreno.api.entity).
package com.lorreno.api.entity;

public class DeviceAddInfoBean {
    public String bindStatus;

    public enum BindStatus {
        unbind, bindByMe
    }
}
