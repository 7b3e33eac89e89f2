/*
 * Generic response envelope whose payload is read from the data key, with a string result code
 * that is parsed each time it is asked for.
 */
package com.elralio.smarthome.support.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ResponseBean<T> implements Serializable {
    /**
     * 响应码
     */
    public String resultCode;
    /**
     * 请求id
     */
    public String requestId;
    /**
     * 响应信息
     */
    public String resultDesc;
    /**
     * 响应数据
     */
    @JSONField(name = "data")
    public T data;


    /**
     * Returns -1 when resultCode is null or not an integer, after logging the failure.
     */
    public int getResultCode() {
        int code = -1;
        try {
            code = Integer.parseInt(resultCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * True only when resultCode parses to 0, so "0" and "00" succeed while null or "ok" fail.
     */
    public boolean isSuccess() {
        int code = -1;
        try {
            code = Integer.parseInt(resultCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return code == 0;
    }

}
