// Stand-in for the camera cloud SDK's reply envelope (com.lorreno.api.entity.base): code "0" is success.
package com.lorreno.api.entity.base;

public class ResultBean<T> {
    public String code;
    public String msg;
    public T data;

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return "0".equals(code);
    }
}
