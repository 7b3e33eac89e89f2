/*
 * Base OkGo callback that signs every request and turns the raw HTTP reply into a ResponseBean. It
 * is built with either a JSON body string or a params map. onStart signs whichever one is set
 * together with a millisecond timestamp and adds both as headers. convertResponse reads the
 * response type from the anonymous subclass's generic argument and parses the JSON with fastjson.
 * It then maps resultDesc through HttpResultCodeUtil and calls logoutWithReason on result code
 * 10301.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.core.codec.DataCodec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Response;

public abstract class WApiCallback<T> extends AbsCallback<T> {

    /**
     * Each constructor sets only one of these fields; onStart signs body if it is non-null, and
     * params otherwise.
     */
    private String body;
    private Map<String, ?> params;

    public WApiCallback(String _body) {
        body = _body;
    }

    public WApiCallback(Map<String, ?> _params) {
        params = _params;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);

        /* W-API 请求签名 */
        String timestamp = System.currentTimeMillis() + "";
        request.getMethod();
        String sign;
        if (body != null) {
            sign = DataCodec.signWithKey(body, timestamp);
        }
        else {
            sign = DataCodec.signWithParams(params, timestamp);
        }
        // The timestamp sent in W-TIMESTAMP is the same string that was fed to the signer.
        request.headers("W-TIMESTAMP", timestamp)
                .headers("W-SIGN", sign);
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // getClass() is the anonymous subclass, so its generic superclass carries the concrete
        // type, for example ResponseBean<ShareUserBean>; a subclass without a parameterized
        // argument fails the check below.
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        Type type = params[0];

        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");

        Type rawType = ((ParameterizedType) type).getRawType();
        Type typeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];
        // ResponseBean<Object> takes this branch, while ResponseBean<ShareUserBean> has a
        // non-Object argument and takes the next one.
        if (typeArgument == Object.class) {
            String jsonStr = response.body().string();
            T data = (T) JSON.parseObject(jsonStr, type);
            ResponseBean resp = (ResponseBean)data;
            resp.resultDesc = HttpResultCodeUtil.getResultDescByCode(resp.resultCode, resp.resultDesc);

            response.close();

            // Result code 10301 triggers logoutWithReason(true, 2) after the body has been parsed
            // and closed, and the bean is still returned.
            if (resp.getResultCode() == 10301) {
                MainApplication.getInstance().logoutWithReason(true, 2);
            }
            return data;
        } else if (rawType == ResponseBean.class) {
            ResponseBean t = JSON.parseObject(response.body().string(), type);
            ResponseBean resp = (ResponseBean)t;
            resp.resultDesc = HttpResultCodeUtil.getResultDescByCode(resp.resultCode, resp.resultDesc);

            response.close();

            if (resp.getResultCode() == 10301) {
                MainApplication.getInstance().logoutWithReason(true, 2);
            }
            return (T) t;
        } else {
            response.close();
            throw new IllegalStateException("基类错误无法解析!");
        }
    }
}
