/*
 * Lists, pages and deletes device alarm records through a lazily created singleton and reports
 * each outcome to a ResultCallback. getRecords lists the user's records and, when the returned
 * page is the first, also posts a RecordEvent on the default EventBus. That event lets
 * loadFirstPage reach subscribers without any callback. getThingRecords and getAlarmRecords filter
 * by thing and by an optional event or alarm code, but they post to different URLs. List requests
 * send JSON bodies through RecordListCallback, while deletion is a GET through
 * BaseResponseCallback.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import android.text.TextUtils;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.event.RecordEvent;
import com.xinqihome.smarthome.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class RecordRepository {
    /**
     * The one shared instance, created on the first getInstance call.
     */
    private static RecordRepository instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private RecordRepository() {
    }

    /**
     * Uses double-checked locking: the inner null test stops two racing threads from each creating
     * an instance.
     */
    public static RecordRepository getInstance() {
        if(instance == null) {
            synchronized(RecordRepository.class) {
                if(instance == null) {
                    instance = new RecordRepository();
                }
            }
        }
        return instance;
    }

    /**
     * pageSize and pageStart are strings sent unchanged, and pageStart goes out under the key
     * "pageNum". callback may be null (loadFirstPage passes null), which is why every use of it
     * below is guarded.
     */
    public void getRecords(String pageSize, String pageStart, final ResultCallback<DeviceRecordListBean> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("pageSize", pageSize);
        args.put("pageNum", pageStart);
        String json = ((JSONObject) JSON.toJSON(args)).toJSONString();

        OkGo.<ResponseBean<DeviceRecordListBean>>post(ApiUrls.alarmRecordsUrl)
                .upJson(json)
                .execute(new RecordListCallback<ResponseBean<DeviceRecordListBean>>(json) {

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceRecordListBean>> response) {
                        ResponseBean<DeviceRecordListBean> bean = response.body();
                        if (bean.isSuccess()) {
                            if (callback != null) {
                                callback.onSuccess(bean.data);
                            }

                            // Only the first page is broadcast to listeners
                            if (bean.data != null && bean.data.pageNum == 1) {
                                // The event is posted after the callback runs, so the direct
                                // caller gets the data before subscribers do. A response with a
                                // null data object or any pageNum other than 1 is not broadcast.
                                EventBus.getDefault().post(new RecordEvent(bean.data));
                            }
                        } else {
                            if (callback != null) {
                                // Failures are never broadcast; only a caller that passed a
                                // callback learns of them.
                                callback.onFailure(-1, bean.resultDesc);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<DeviceRecordListBean>> res) {
                        super.onError(res);
                        if (callback != null) {
                            // Transport errors are likewise reported only to a non-null callback,
                            // always as -1 with the Service_Error text.
                            callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                        }
                    }
                });
    }


    /**
     * Filters records for one thing. eventId and alarmCode are added only when non-null and
     * non-empty, so both null and "" leave the key out of the body. Unlike getRecords, this method
     * calls callback without a check, so callback must be non-null.
     */
    public void getThingRecords(String thingId, String eventId, String alarmCode, String startTime, String endTime, String pageSize, String pageNum, final ResultCallback<DeviceRecordListBean> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingId", thingId);

        if(!TextUtils.isEmpty(eventId)) {
            args.put("eventId", eventId);
        }
        if(!TextUtils.isEmpty(alarmCode)) {
            args.put("alarmCode", alarmCode);
        }

        args.put("pageSize", pageSize);
        args.put("pageNum", pageNum);
        String json = ((JSONObject) JSON.toJSON(args)).toJSONString();

        OkGo.<ResponseBean<DeviceRecordListBean>>post(ApiUrls.alarmRecordsUrl)
                .upJson(json)
                .execute(new RecordListCallback<ResponseBean<DeviceRecordListBean>>(json) {

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceRecordListBean>> response) {
                        ResponseBean<DeviceRecordListBean> bean = response.body();
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(-1, bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<DeviceRecordListBean>> res) {
                        super.onError(res);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Requests the first page of eight records with no callback. The result reaches the app only
     * through the RecordEvent that getRecords posts when the server reports pageNum 1.
     */
    public void loadFirstPage() {
        getRecords("8", "1", null);
    }

    public void clearRecords(final ResultCallback<DeviceRecordListBean> callback) {

    }

    /**
     * Deletes one record by sending its id as a GET query parameter. No uid is added here, unlike
     * the list requests, and callback must be non-null.
     */
    public void deleteRecord(String recordId, ResultCallback<Object> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", recordId);

        OkGo.<ResponseBean<Object>>get(ApiUrls.deleteAlarmRecordUrl)
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(params) {

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> bean = response.body();
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(-1, bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> res) {
                        super.onError(res);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Builds the same body as getThingRecords, including the optional eventId and alarmCode keys,
     * but posts it to partnerAlarmRecordsUrl.
     */
    public void getAlarmRecords(String thingId, String eventId, String alarmCode, String startTime, String endTime, String pageSize, String pageNum, final ResultCallback<DeviceRecordListBean> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingId", thingId);

        if(!TextUtils.isEmpty(eventId)) {
            args.put("eventId", eventId);
        }
        if(!TextUtils.isEmpty(alarmCode)) {
            args.put("alarmCode", alarmCode);
        }

        args.put("pageSize", pageSize);
        args.put("pageNum", pageNum);
        String json = ((JSONObject) JSON.toJSON(args)).toJSONString();

        OkGo.<ResponseBean<DeviceRecordListBean>>post(ApiUrls.partnerAlarmRecordsUrl)
                .upJson(json)
                .execute(new RecordListCallback<ResponseBean<DeviceRecordListBean>>(json) {

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceRecordListBean>> response) {
                        ResponseBean<DeviceRecordListBean> bean = response.body();
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(-1, bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<DeviceRecordListBean>> res) {
                        super.onError(res);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }
}
