/*
 * Generic response envelope whose data field is read from the JSON key data; success means the
 * text code parses to exactly 200.
 */
package com.elralio.smarthome.support.api.bean.ezviz;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class EzvizResponseBean<T> implements Serializable {
    public String code;
    public String msg;
    public String requestId;
    @JSONField(name = "data")
    public T data;

    /**
     * Returns -1 when code is null or not a number, such as "abc", after printing the stack trace,
     * so isSuccess then gives false.
     */
    public int getCode() {
        int ret = -1;
        try {
            ret = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean isSuccess() {
        return getCode() == 200;
    }
}
