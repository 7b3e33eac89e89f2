/*
 * Receives one asynchronous outcome: the result, or an error code with a message.
 */
package com.elralio.smarthome.api;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorInfo);
}
