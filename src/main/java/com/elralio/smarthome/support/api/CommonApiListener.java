/*
 * Callback that receives either a typed result or a failure code and message.
 */
package com.elralio.smarthome.support.api;

public interface CommonApiListener<T> {
    void onSuccess(T data);

    void onFail(int resultCode, String resultDesc);
}
