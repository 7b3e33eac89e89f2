/*
 * Wraps a handful of server calls behind one lazily created instance. Each method gathers account
 * data from AppPrefs and app info from MainApplication where it needs them, serializes any body
 * with fastjson and runs an OkGo request against a URL from ApiUrls. A success flag in the
 * ResponseBean reply decides whether the caller's ResultCallback gets onSuccess with the data or
 * onFailure with a code and message; transport errors map to the Service_Error string. Calls
 * return at once, and results arrive later through the callback.
 */
package com.elralio.smarthome.api;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import app.livetime.LiveTimeRecord;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.AppVersionBean;
import com.elralio.smarthome.support.api.bean.BannerListBean;
import com.elralio.smarthome.support.api.bean.HomeWidgetInfoBean;
import com.elralio.smarthome.support.api.bean.HomeWidgetInfoListBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartHomeApi {
    /**
     * Created on the first getInstance call and kept afterwards; the private constructor stops
     * other classes from creating more.
     */
    private static SmartHomeApi instance = null;

    private SmartHomeApi()
    {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each creating one.
     */
    public static SmartHomeApi getInstance()
    {
        if (null == instance)
        {
            synchronized (SmartHomeApi.class)
            {
                if (null == instance)
                {
                    instance = new SmartHomeApi();
                }
            }
        }
        return instance;
    }

    /**
     * Posts a JSON body that mixes the caller's text with account and device details. Every
     * failure reaches c with code -1, whether the server refused or the transport failed; only the
     * message tells them apart.
     */
    public void submitFeedback(String content, String contact, ResultCallback c) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", AppPrefs.getInstance().getCurrentAccountId());
        params.put("appVersion", MainApplication.getInstance().getLocalInfo().appVersion);
        // Joins brand, model and OS release with single spaces; for example, brand B, model M and
        // release 14 give "B M 14".
        params.put("phoneModel", Build.BRAND + " " + Build.MODEL+ " " + Build.VERSION.RELEASE);
        params.put("uId", AppPrefs.getInstance().getUserId());
        params.put("feedbackContent", content);
        params.put("email", contact);
        // fastjson converts a Map to a JSONObject, which is why the cast holds. The same string is
        // both the request body and the callback's constructor argument.
        String json = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>)
                OkGo.<ResponseBean<Object>>post(ApiUrls.saveFeedbackUrl)
                        .upJson(json);

        request.execute(new BaseResponseCallback<ResponseBean<Object>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> responseBean = response.body();
                // Reaching onSuccess only means the HTTP exchange worked; the body's own success
                // flag decides the outcome, and resultDesc carries the server's reason.
                if (responseBean.isSuccess()) {
                    c.onSuccess(responseBean.data);
                } else {
                    c.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                // The base handler runs before the caller hears of the error.
                super.onError(response);
                c.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * Requests app version info with a single os query parameter. Unlike submitFeedback, a refused
     * request passes the server's own result code through instead of -1.
     */
    public void checkAppVersion(ResultCallback<AppVersionBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("os", "3");
        GetRequest<ResponseBean<AppVersionBean>> request = (GetRequest<ResponseBean<AppVersionBean>>)
                OkGo.<ResponseBean<AppVersionBean>>get(ApiUrls.appInfoUrl)
                        .params(params);

        request.execute(new BaseResponseCallback<ResponseBean<AppVersionBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<AppVersionBean>> response) {
                ResponseBean<AppVersionBean> responseBean = response.body();
                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AppVersionBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * Delivers the cached banners first, then the fresh ones from the server.
     */
    public void loadBanners(ResultCallback<BannerListBean> callback) {
        Map<String, Object> params = new HashMap<>();
        // With FIRST_CACHE_THEN_REQUEST, OkGo delivers any stored response through onCacheSuccess
        // and then fetches from the network into onSuccess. The callback can therefore fire twice:
        // two onSuccess calls, or cached data followed by onFailure when the request fails.
        GetRequest<ResponseBean<BannerListBean>> request = OkGo.<ResponseBean<BannerListBean>>get(ApiUrls.advListUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        // params is empty and never attached to the request; it only reaches the callback's
        // constructor.
        request.execute(new BaseResponseCallback<ResponseBean<BannerListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<BannerListBean>> response) {
                ResponseBean<BannerListBean> responseBean = response.body();
                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onCacheSuccess(Response<ResponseBean<BannerListBean>> response) {
                ResponseBean<BannerListBean> responseBean = response.body();
                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<BannerListBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * Delivers the cached home widgets first, then the fresh ones from the server.
     */
    public void loadHomeWidgets(ResultCallback<HomeWidgetInfoListBean> callback) {
        // As in loadBanners, the empty map adds no query parameters.
        Map<String, String> params = new HashMap<>();
        GetRequest<ResponseBean<HomeWidgetInfoListBean>> request =
                ((GetRequest<ResponseBean<HomeWidgetInfoListBean>>)
                        OkGo.<ResponseBean<HomeWidgetInfoListBean>>get(ApiUrls.widgetInfoUrl)
                                .params(params)).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        request.execute(new BaseResponseCallback<ResponseBean<HomeWidgetInfoListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<HomeWidgetInfoListBean>> response) {
                ResponseBean<HomeWidgetInfoListBean> responseBean = response.body();
                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    // Keeps the server's result code, like checkAppVersion; loadBanners reports -1
                    // instead.
                    callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                }
            }

            @Override
            public void onCacheSuccess(Response<ResponseBean<HomeWidgetInfoListBean>> response) {
                ResponseBean<HomeWidgetInfoListBean> responseBean = response.body();
                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<HomeWidgetInfoListBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * Sends the full widget list and the user id in one body; fastjson serializes each
     * HomeWidgetInfoBean when toJSONString runs.
     */
    public void saveHomeWidgets(List<HomeWidgetInfoBean> widgets, ResultCallback<Object> c) {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("uid", AppPrefs.getInstance().getUserId());
        actionArgs.put("widgets", widgets);
        String json = actionArgs.toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>)
                OkGo.<ResponseBean<Object>>post(ApiUrls.widgetSaveUrl).upJson(json);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> responseBean = response.body();
                if (responseBean.isSuccess()) {
                    c.onSuccess(responseBean.data);
                } else {
                    c.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                c.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 上报事件
     */
    public void uploadAppEvents(List<LiveTimeRecord> records) {
        // A null or empty list returns without sending any request, so an empty event batch is
        // never posted.
        if (records != null && records.size() > 0) {
            // Converting first turns the records into a JSON array that nests under the events
            // key.
            Object events = JSON.toJSON(records);
            JSONObject actionArgs = new JSONObject();
            actionArgs.put("userId", AppPrefs.getInstance().getUserId());
            actionArgs.put("events", events);
            String json = actionArgs.toJSONString();
            // The whole payload is logged under the uploadAppEvent tag before it is sent.
            Logger2.infoWithTag("uploadAppEvent", json);
            PostRequest<ResponseBean<Object>> request = OkGo.<ResponseBean<Object>>post(ApiUrls.uploadEventUrl).upJson(json);
            // Fire-and-forget: both handlers are empty, and unlike the other methods, onError does
            // not call super. The result reaches no one, and a failed batch is not resent here.
            request.execute(new BaseResponseCallback<ResponseBean<Object>>(json) {
                @Override
                public void onSuccess(Response<ResponseBean<Object>> response) {

                }

                @Override
                public void onError(Response<ResponseBean<Object>> response) {

                }
            });
        }
    }
}
