/*
 * Holds camera-service calls behind a lazily created singleton and supplies a response converter
 * for that service's JSON wrapper. getAccessToken sends a GET with tppId set to
 * ApiConstant.url_get_access_token. It unwraps the returned ResponseBean into either the token
 * bean or the server's failure code and description. EzvizApiCallback is a separate converter for
 * bodies wrapped in EzvizResponseBean. getAccessToken itself goes through WApiCallback rather than
 * this converter.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizAccessTokenBean;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizDeviceCommonStatusBean;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizResponseBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Desc: 萤石云体系的API接口层
 */

public class EzvizApiUnit {
    private static final String EZVIZ_BASE_URL = "https://open.ys7.com/";

    private static EzvizApiUnit _instance;

    /**
     * The instance is built lazily. The inner null check under the lock stops a second thread that
     * was waiting from building another instance.
     */
    public static EzvizApiUnit getInstance() {
        if (_instance == null) {
            synchronized (EzvizApiUnit.class) {
                if (_instance == null) {
                    _instance = new EzvizApiUnit();
                }
            }
        }
        return _instance;
    }

    private EzvizApiUnit() {
    }

    public void getAccessToken(final CommonApiListener<EzvizAccessTokenBean> listener) {
        // 先请求服务器获取token
        HashMap<String, String> params = new HashMap<>();
        // tppId is the only parameter. The same map goes to both the request and WApiCallback, so
        // both see identical values.
        params.put("tppId", "ys7");
        OkGo.<ResponseBean<EzvizAccessTokenBean>>get(ApiConstant.url_get_access_token)
                .params(params)
                .execute(new WApiCallback<ResponseBean<EzvizAccessTokenBean>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<EzvizAccessTokenBean>> response) {
                        ResponseBean<EzvizAccessTokenBean> body = response.body();
                        // A parsed body with a failure flag is not an HTTP error. Here the
                        // server's own result code and text reach the listener, whereas the error
                        // path below always reports -1.
                        if (body.isSuccess()) {
                            listener.onSuccess(body.data);
                        } else {
                            listener.onFail(body.getResultCode(), body.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<EzvizAccessTokenBean>> response) {
                        // Base error handling runs first. After that the listener receives -1 with
                        // the localized Service_Error text.
                        super.onError(response);
                        String error = MainApplication.getInstance().getString(R.string.Service_Error);
                        listener.onFail(-1, error);
                    }
                });

    }


    public void setLightStatus(String deviceSerial, int enable, final CommonApiListener<Object> listener) {

    }

    public void setVoiceGuideStatus(String deviceSerial, int enable, final CommonApiListener<Object> listener) {

    }

    public void setMobileTrackingStatus(String deviceSerial, int enable, final CommonApiListener<Object> listener) {

    }

    public void setCoverCameraStatus(String deviceSerial, int enable, final CommonApiListener<Object> listener) {

    }

    /**
     * @param deviceSerial 设备序列号
     * @param channelNo 通道号
     * @param command 命令
     * @param listener 回调
     */
    public void setReverseStatus(String deviceSerial, int channelNo, int command, final CommonApiListener<Object> listener) {

    }

    public void setDefenceStatus(String deviceSerial, int isDefence, final CommonApiListener<Object> listener) {

    }


    public void getLightStatus(String deviceSerial, final CommonApiListener<EzvizDeviceCommonStatusBean> listener) {

    }

    public void getVoiceGuideStatus(String deviceSerial, final CommonApiListener<EzvizDeviceCommonStatusBean> listener) {

    }

    public void getMobileTrackingStatus(String deviceSerial, final CommonApiListener<EzvizDeviceCommonStatusBean> listener) {

    }

    public void getCoverCameraStatus(String deviceSerial, final CommonApiListener<EzvizDeviceCommonStatusBean> listener) {

    }


    /**
     * Must be subclassed with a concrete type argument, usually as an anonymous class. This is
     * because convertResponse reads that argument from the subclass's generic superclass at
     * runtime.
     */
    public static abstract class EzvizApiCallback<T> extends AbsCallback<T> {

        @Override
        public T convertResponse(okhttp3.Response response) throws Throwable {
            // For new EzvizApiCallback<EzvizResponseBean<EzvizDeviceCommonStatusBean>>(){},
            // genType becomes EzvizResponseBean<EzvizDeviceCommonStatusBean>.
            Type genType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];


            // A plain type argument such as String has no inner argument, so it is rejected here
            // before the casts below.
            if (!(genType instanceof ParameterizedType)) {
                throw new IllegalStateException("没有填写泛型参数");
            }
            ParameterizedType params = (ParameterizedType) genType;
            Type rawType = params.getRawType();
            // argument is the payload type inside the wrapper. In the example above, rawType is
            // EzvizResponseBean and argument is EzvizDeviceCommonStatusBean, which leads to the
            // second branch.
            Type argument = params.getActualTypeArguments()[0];
            // Object as the payload type leads here whatever the raw type is. fastjson then parses
            // the whole body against genType.
            if (argument == Object.class) {
                EzvizResponseBean<?> result = JSON.parseObject(response.body().string(), genType);
                // body().string() has already read the body fully, so the response is closed
                // straight away to release the connection.
                response.close();
                return (T) result;
            } else if (rawType == EzvizResponseBean.class) {
                EzvizResponseBean<?> result = JSON.parseObject(response.body().string(), genType);
                response.close();
                return (T) result;
            } else {
                // An unsupported wrapper still gets its response closed before the exception is
                // thrown, so the connection is not left open.
                response.close();
                throw new IllegalStateException("基类错误无法解析!");
            }
        }
    }



}
