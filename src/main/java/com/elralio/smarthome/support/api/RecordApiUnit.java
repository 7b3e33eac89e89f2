/*
 * Queries and deletes alarm records on the server for the current user. The listing calls build a
 * JSON body from the user id, any optional filters and the page settings, then POST it, while
 * deletion sends only the record id as a GET parameter. Results go to a CommonApiListener. The
 * paged listing without a device also broadcasts first-page results on the default EventBus as a
 * RecordEvent, and getAlarmRecordsForHome depends on that because it passes no listener. Every
 * failure is reported with code -1.
 */
package com.elralio.smarthome.support.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.event.RecordEvent;
import com.elralio.smarthome.prefs.AppPrefs;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class RecordApiUnit {
    private static RecordApiUnit instance;

    /**
     * Lazily creates the single instance, checking for null again under the class lock so that
     * concurrent first calls build only one instance.
     */
    public static RecordApiUnit getInstance() {
        if (instance == null) {
            synchronized (RecordApiUnit.class) {
                if (instance == null) {
                    instance = new RecordApiUnit();
                }
            }
        }
        return instance;
    }

    private RecordApiUnit() {
    }

    public void getAlarmRecordsSimple(final CommonApiListener<DeviceRecordListBean> listener) {

    }

    /**
     * Lists alarm records for one device. eventId and alarmCode are added only when TextUtils
     * finds them non-empty (not null and not ""), so a blank filter is left out of the body
     * instead of being sent. pageSize and pageNum are passed through as strings.
     */
    public void getAlarmRecords(String deviceId, String eventId, String alarmCode, String startTime, String endTime,
                                String pageSize, String pageNum, final CommonApiListener<DeviceRecordListBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        final String userId = AppPrefs.getInstance().getUserId();
        params.put("uid", userId);
        params.put("thingId", deviceId);
        if (!TextUtils.isEmpty(eventId)) {
            params.put("eventId", eventId);
        }
        if (!TextUtils.isEmpty(alarmCode)) {
            params.put("alarmCode", alarmCode);
        }
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);
        JSONObject object = (JSONObject) JSON.toJSON(params);
        final String json = object.toJSONString();
        // The callback here is WRecordApiCallback, not the WApiCallback used by the push and
        // remote-control calls, and it receives the same JSON string that is sent.
        OkGo.<ResponseBean<DeviceRecordListBean>>post(ApiConstant.url_get_alarm_records)
                .upJson(json)
                .execute(new WRecordApiCallback<ResponseBean<DeviceRecordListBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceRecordListBean>> response) {
                        ResponseBean<DeviceRecordListBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(-1, responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<DeviceRecordListBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Loads the first page of 8 records with no listener. Only EventBus subscribers to RecordEvent
     * see the result, which is posted below when the server reports page 1.
     */
    public void getAlarmRecordsForHome() {
        getAlarmRecords("8", "1", null);
    }

    /**
     * Lists the user's records without a device or any filters. The listener may be null, which is
     * why every call on it is guarded.
     */
    public void getAlarmRecords(String pageSize, String pageNum,final CommonApiListener<DeviceRecordListBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        final String userId = AppPrefs.getInstance().getUserId();
        params.put("uid", userId);
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);
        JSONObject object = (JSONObject) JSON.toJSON(params);
        final String json = object.toJSONString();
        OkGo.<ResponseBean<DeviceRecordListBean>>post(ApiConstant.url_get_alarm_records)
                .upJson(json)
                .execute(new WRecordApiCallback<ResponseBean<DeviceRecordListBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceRecordListBean>> response) {
                        ResponseBean<DeviceRecordListBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            if(listener !=null){
                                listener.onSuccess(responseBean.data);
                            }
                            // The broadcast depends on the pageNum the server returns, not on the
                            // one requested. A response with pageNum 1 is posted, a page 2
                            // response is not, and null data skips the post.
                            if(responseBean.data!=null&&responseBean.data.pageNum==1){
                                EventBus.getDefault().post(new RecordEvent(responseBean.data));
                            }
                        } else {
                            if(listener !=null){
                                listener.onFail(-1,responseBean.resultDesc);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<DeviceRecordListBean>> response) {
                        super.onError(response);
                        if(listener !=null){
                            listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                        }
                    }
                });
    }

    /**
     * Sends the same body and handles the reply the same way as the device listing, but targets
     * the partner alarm record endpoint.
     */
    public void getPartnerAlarmRecords(String deviceId, String eventId, String alarmCode, String startTime, String endTime,
                                       String pageSize, String pageNum, final CommonApiListener<DeviceRecordListBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        final String userId = AppPrefs.getInstance().getUserId();
        params.put("uid", userId);
        params.put("thingId", deviceId);
        if (!TextUtils.isEmpty(eventId)) {
            params.put("eventId", eventId);
        }
        if (!TextUtils.isEmpty(alarmCode)) {
            params.put("alarmCode", alarmCode);
        }
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);
        JSONObject object = (JSONObject) JSON.toJSON(params);
        final String json = object.toJSONString();
        OkGo.<ResponseBean<DeviceRecordListBean>>post(ApiConstant.url_get_partner_alarm_records)
                .upJson(json)
                .execute(new WRecordApiCallback<ResponseBean<DeviceRecordListBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceRecordListBean>> response) {
                        ResponseBean<DeviceRecordListBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(-1, responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<DeviceRecordListBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Deletes one record by its id. Unlike the listings, it sends no uid, only id as a GET query
     * parameter.
     */
    public void deleteAlarmRecordById(String id, final CommonApiListener<Object> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        OkGo.<ResponseBean<Object>>get(ApiConstant.url_delete_alarm_record_by_id)
                .params(params)
                .execute(new WRecordApiCallback<ResponseBean<Object>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            listener.onSuccess(responseBean.data);
                        }else {
                            listener.onFail(-1,responseBean.resultDesc);
                        }
                    }
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }
}
