/*
 * Wraps the app-level HTTP endpoints for the home banner, the home widget layout, user feedback,
 * usage-event upload and version lookup, behind a lazily created singleton. Each public method
 * builds a GET query map or a POST JSON body and fires an asynchronous OkGo request with a
 * WApiCallback. It then turns the returned ResponseBean into one call on the caller's
 * CommonApiListener: onSuccess with the data field, or onFail with a code and description. For
 * every method that takes a listener, a transport error becomes onFail(-1, ...) with the localized
 * Service_Error string. The two read methods use cache-then-network mode, so their listeners can
 * be called twice.
 */
package com.elralio.smarthome.support.api;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import app.livetime.LiveTimeRecord;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.AppVersionBean;
import com.elralio.smarthome.support.api.bean.BannerListBean;
import com.elralio.smarthome.support.api.bean.HomeWidgetInfoBean;
import com.elralio.smarthome.support.api.bean.HomeWidgetInfoListBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppApiUnit {
    private static AppApiUnit instance;

    /**
     * Lazily creates the single instance, testing the field a second time inside the class lock so
     * that two threads racing on the first call do not each construct one.
     */
    public static AppApiUnit getInstance() {
        if (instance == null) {
            synchronized (AppApiUnit.class) {
                if (instance == null) {
                    instance = new AppApiUnit();
                }
            }
        }
        return instance;
    }

    private AppApiUnit() {
    }

    /**
     * Banner results go to the listener as soon as they are available. A server-side failure is
     * reported with code -1 and the server's description.
     */
    public void getBannerData(final CommonApiListener<BannerListBean> listener){
        Map<String, String> params = new HashMap<>();
        // FIRST_CACHE_THEN_REQUEST makes OkGo deliver any cached body through onCacheSuccess and
        // then fetch from the network and deliver through onSuccess. The same listener therefore
        // may get onSuccess twice, first with cached data, then with fresh data.
        OkGo.<ResponseBean<BannerListBean>>get(ApiConstant.url_home_banner)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WApiCallback<ResponseBean<BannerListBean>>(params) {
                    // Handled exactly like the network result, so a cached success looks identical
                    // to a live one from the listener's side.
                    @Override
                    public void onCacheSuccess(Response<ResponseBean<BannerListBean>> response) {
                        ResponseBean<BannerListBean> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            listener.onFail(-1, res.resultDesc);
                        }
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<BannerListBean>> response) {
                        ResponseBean<BannerListBean> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            listener.onFail(-1, res.resultDesc);
                        }
                    }

                    // super.onError runs the base callback's error handling before the listener
                    // hears about the failure. The server description is not available here, so a
                    // generic localized message is used.
                    @Override
                    public void onError(Response<ResponseBean<BannerListBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * 获取本地存储在server上的首页设备布局顺序
     */
    public void getHomeWidgetInfo(final CommonApiListener<HomeWidgetInfoListBean> listener) {
        Map<String, String> params = new HashMap<>();
        // Uses the same cache-then-network mode as the banner call, so the stored layout can be
        // shown immediately and then replaced by the server copy.
        OkGo.<ResponseBean<HomeWidgetInfoListBean>>get(ApiConstant.url_get_widget_info)
                .params(params).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WApiCallback<ResponseBean<HomeWidgetInfoListBean>>(params) {
                    @Override
                    public void onCacheSuccess(Response<ResponseBean<HomeWidgetInfoListBean>> response) {
                        ResponseBean<HomeWidgetInfoListBean> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            // Unlike the banner call, a server-side failure here forwards the
                            // ResponseBean's own result code instead of -1, so callers can tell
                            // error kinds apart.
                            listener.onFail(res.getResultCode(), res.resultDesc);
                        }
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<HomeWidgetInfoListBean>> response) {
                        ResponseBean<HomeWidgetInfoListBean> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            listener.onFail(res.getResultCode(), res.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<HomeWidgetInfoListBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * 保存本地首页布局排序到Server
     */
    public void saveHomeWidgetInfo(List<HomeWidgetInfoBean> items, final CommonApiListener<Object> listener) {
        // Body is a JSON object holding the stored user id under "uid" and the widget list under
        // "widgets". fastjson serializes each HomeWidgetInfoBean in place.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppPrefs.getInstance().getUserId());
        jsonObject.put("widgets", items);
        String json = jsonObject.toJSONString();
        // Posted as a raw JSON body with no cache mode set, so only the network result reaches
        // onSuccess.
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_save_widget_info)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            listener.onFail(-1, res.resultDesc);
                        }
                    }


                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * app用户意见反馈
     */
    public void feedback(String feedbackContent, String contactInfo, final CommonApiListener listener) {
        // Collects the feedback fields as strings. The contact info given by the caller is sent
        // under the "email" key whatever its format.
        Map<String, String> params = new HashMap<>();
        params.put("phone", AppPrefs.getInstance().getCurrentAccountId());
        params.put("appVersion", MainApplication.getInstance().getLocalInfo().appVersion);
        // Device description is brand, model and OS release joined by single spaces.
        params.put("phoneModel", Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
        params.put("uId", AppPrefs.getInstance().getUserId());
        params.put("feedbackContent", feedbackContent);
        params.put("email", contactInfo);

        // Converts the string map into a fastjson JSONObject and then to text, so the map's keys
        // become the JSON body's field names.
        String json = ((JSONObject) JSON.toJSON(params)).toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_feedback)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            listener.onFail(-1, res.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Fire-and-forget upload of recorded usage events together with the user id. Null or empty
     * input sends nothing, and no listener exists, so the caller never learns the outcome.
     */
    public void uploadAppEvent(List<LiveTimeRecord> events) {
        if (events != null && events.size() > 0) {
            Object obj = JSON.toJSON(events);
            JSONObject paras = new JSONObject();
            paras.put("userId", AppPrefs.getInstance().getUserId());
            paras.put("events", obj);
            String jsonString = paras.toJSONString();
            // Logs the full outgoing body under the tag "uploadAppEvent" before sending.
            Logger2.infoWithTag("uploadAppEvent", jsonString);
            OkGo.<ResponseBean<Object>>post(ApiConstant.url_data_upload_event)
                    .upJson(jsonString)
                    .execute(new WApiCallback<ResponseBean<Object>>(jsonString) {
                        // Both callbacks are left empty, so success, server failure and transport
                        // error are all ignored here.
                        @Override
                        public void onSuccess(Response<ResponseBean<Object>> response) {

                        }

                        @Override
                        public void onError(Response<ResponseBean<Object>> response) {
                        }
                    });
        }
    }

    /**
     * 获取服务器上版本信息
     */
    public void getAppVersionInfo(final CommonApiListener<AppVersionBean> listener) {
        Map<String, String> params = new HashMap<>();
        // The platform identifier is sent as the fixed value "3" in the query string.
        params.put("os", "3");
        OkGo.<ResponseBean<AppVersionBean>>get(ApiConstant.url_get_app_info)
                .params(params)
                .execute(new WApiCallback<ResponseBean<AppVersionBean>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<AppVersionBean>> response) {
                        ResponseBean<AppVersionBean> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            // Forwards the server's result code on a server-side failure, as
                            // getHomeWidgetInfo does.
                            listener.onFail(res.getResultCode(), res.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<AppVersionBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }
}
