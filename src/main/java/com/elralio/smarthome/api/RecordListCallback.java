/*
 * Parses device record list responses in the same way as BaseResponseCallback, and also turns each
 * record's args string into a typed object chosen by its alarm code through RecordTypeMap. It
 * parses the body with the subclass's declared type and takes no branch on the raw type. It then
 * applies the same message rewrite and the same logout on result code 10301.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.record.RecordTypeMap;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Response;

public abstract class RecordListCallback<T> extends BaseResponseCallback<T> {
    public RecordListCallback(String signKey) {
        super(signKey);
    }

    /**
     * Takes only a String-to-String HashMap, which is passed up as the parameters used for
     * signing.
     */
    public RecordListCallback(HashMap<String, String> params) {
        super(params);
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("没有填写泛型参数");
        }
        ParameterizedType pType = (ParameterizedType) type;
        Type rawType = pType.getRawType();
        Type typeArgument = pType.getActualTypeArguments()[0];

        // ResponseBean<T>格式
        ResponseBean<DeviceRecordListBean> deviceRecordBean = JSON.parseObject(response.body().string(), type);
        deviceRecordBean.resultDesc = ResultCodeMessages.getMessage(deviceRecordBean.resultCode, deviceRecordBean.resultDesc);
        response.close();

        //解析args
        if (deviceRecordBean.isSuccess() && deviceRecordBean.data != null && deviceRecordBean.data.records != null && deviceRecordBean.data.records.size() > 0) {
            for (DeviceRecordBean recordBean : deviceRecordBean.data.records) {
                // Each record's alarmCode selects the class that its args JSON is parsed into, and
                // the result is stored in argsObj.
                recordBean.argsObj = JSON.parseObject(recordBean.args, RecordTypeMap.getClass(recordBean.alarmCode));
            }
        }

        //判断登录超时广播
        int resultCode = deviceRecordBean.getResultCode();
        switch (resultCode) {
            case 10301:
                MainApplication.getInstance().logoutWithReason(true, 2);
                break;
        }

        return (T) deviceRecordBean;
    }
}
