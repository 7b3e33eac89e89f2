/*
 * Callback for record-list endpoints: after the usual parse, it turns each record's args JSON
 * string into a typed object. It reuses WApiCallback's request signing but replaces
 * convertResponse, and always reads the body as a ResponseBean of DeviceRecordListBean.
 */
package com.elralio.smarthome.support.api;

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

/**
 * For record list api.
 * The data part of the response record list requires special processing.
 */
public abstract class WRecordApiCallback<T> extends WApiCallback<T> {

    public WRecordApiCallback(HashMap<String, String> params) {
        super(params);
    }

    public WRecordApiCallback(String body) {
        super(body);
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        Type type = params[0];

        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");

        Type rawType = ((ParameterizedType) type).getRawType();
        Type typeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];


        // The type read from the subclass is passed to fastjson, but the result is treated as
        // ResponseBean<DeviceRecordListBean>, so subclasses must declare that type.
        ResponseBean<DeviceRecordListBean> resp = JSON.parseObject(response.body().string(), type);
        resp.resultDesc = HttpResultCodeUtil.getResultDescByCode(resp.resultCode, resp.resultDesc);

        response.close();

        // Records are expanded only on success with a non-null, non-empty list; otherwise the data
        // is returned as parsed.
        if (resp.isSuccess() && resp.data != null) {
            if (resp.data.records != null && resp.data.records.size() > 0) {
                for (DeviceRecordBean recordBean : resp.data.records) {
                    // alarmCode picks the target class from RecordTypeMap, so one list can hold
                    // records whose args parse into different types.
                    recordBean.argsObj = JSON.parseObject(recordBean.args, RecordTypeMap.getClass(recordBean.alarmCode));
                }
            }
        }

        // Keeps the base class's rule of calling logoutWithReason on result code 10301.
        if (resp.getResultCode() == 10301) {
            MainApplication.getInstance().logoutWithReason(true, 2);
        }

        return (T)resp;
    }
}
