// Stand-in for the camera cloud SDK's HTTP callback (com.lorreno.api): parses each JSON reply into the callback's type argument.
package com.lorreno.api;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        String body = response.body().string();
        response.close();
        return JSON.parseObject(body, type);
    }
}
