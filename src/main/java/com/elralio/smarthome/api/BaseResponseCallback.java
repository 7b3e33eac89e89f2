/*
 * Converts an OkGo HTTP response into a ResponseBean by reading the subclass's generic type
 * argument at runtime, and adds a timestamp header and a signature header to each outgoing
 * request. The signature comes either from a single string key or from the request's parameter
 * map, depending on which constructor was used. After parsing, the result description is rewritten
 * through ResultCodeMessages, and result code 10301 calls the application logout before the bean
 * is returned.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.core.codec.DataCodec;
import com.elralio.smarthome.support.api.bean.ResponseBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Response;

/**
 * Must be subclassed with a concrete parameterized type, usually as an anonymous class such as new
 * BaseResponseCallback<ResponseBean<UserBean>>(map){...}, because convertResponse reads that type
 * argument from the generic superclass.
 */
public abstract class BaseResponseCallback<T> extends AbsCallback<T> {
    /**
     * Each constructor sets only one of signKey and params; onStart tests signKey for null to pick
     * the signing path.
     */
    private String signKey;
    private Map<String, ?> params;

    public BaseResponseCallback(String signKey) {
        this.signKey = signKey;
    }

    public BaseResponseCallback(Map<String, ?> params) {
        this.params = params;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // The type argument is only available when the concrete subclass fixes it. For
        // ResponseBean<UserBean> this gives ResponseBean<UserBean>, while an unparameterized
        // argument fails the check below.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("没有填写泛型参数");
        }
        ParameterizedType pType = (ParameterizedType) type;
        Type rawType = pType.getRawType();
        Type typeArgument = pType.getActualTypeArguments()[0];
        // ResponseBean<Object> takes this branch and ResponseBean<UserBean> takes the next one.
        // Both parse the body with fastjson using the full type.
        if (typeArgument == Object.class) {
            // ResponseBean<Object>格式
            ResponseBean<Object> responseBean = JSON.parseObject(response.body().string(), type);
            responseBean.resultDesc = ResultCodeMessages.getMessage(responseBean.resultCode, responseBean.resultDesc);
            // body().string() has already read the whole body into memory, so closing here only
            // releases the connection.
            response.close();

            //判断登录超时广播
            int resultCode = responseBean.getResultCode();
            switch (resultCode) {
                case 10301:
                    MainApplication.getInstance().logoutWithReason(true, 2);
                    break;
            }
            return (T) responseBean;
        } else if (rawType == ResponseBean.class) {
            // ResponseBean<T>格式
            ResponseBean<T> responseBean = JSON.parseObject(response.body().string(), type);
            responseBean.resultDesc = ResultCodeMessages.getMessage(responseBean.resultCode, responseBean.resultDesc);
            response.close();

            //判断登录超时广播
            int resultCode = responseBean.getResultCode();
            switch (resultCode) {
                case 10301:
                    MainApplication.getInstance().logoutWithReason(true, 2);
                    break;
            }

            return (T) responseBean;
        } else {
            // 无法解析
            response.close();
            // Any type whose raw class is not ResponseBean, such as List<String>, ends here after
            // the response is closed.
            throw new IllegalStateException("基类错误无法解析!");
        }
    }

    @Override
    public void onStart(Request<T, ? extends Request> builder) {
        super.onStart(builder);
        // The epoch time in milliseconds, as a decimal string. The same value feeds the signature
        // and the W-TIMESTAMP header, so the server can recompute the sign from the headers.
        String timestamp = System.currentTimeMillis() + "";
        String sign;
        if (signKey != null) {
            sign = DataCodec.signWithKey(signKey, timestamp);
        } else {
            // This path is taken when the map constructor was used, and the map is passed to
            // DataCodec as it is.
            sign = DataCodec.signWithParams(params, timestamp);
        }
        builder.headers("W-TIMESTAMP", timestamp).headers("W-SIGN", sign);
    }
}
