// Stand-in for the camera cloud SDK's result listener (com.lorreno.api): the two callbacks LorrenoBusiness and the camera screens use.
package com.lorreno.api;

public interface LorrenoApiListener<T> {
    void onSuccess(T data);

    void onFail(String code, String message);
}
