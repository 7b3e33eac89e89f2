/*
 * Wraps the smart-home backend's device endpoints as asynchronous calls, one public method per
 * request, shared through a single lazily created instance. Each method builds its request from
 * its arguments and, in most cases, the user id read from AppPrefs at call time. It sends the
 * request through OkGo, either as a JSON body on a POST or as query parameters on a GET, and
 * reports back through a ResultCallback. In every response handler a body whose isSuccess() is
 * true hands resp.data to onSuccess; a transport error, or a non-success body apart from the one
 * extra code accepted in addDeviceDetailed, goes to onFailure. Only fetchAllDevices and
 * removeDevice touch the device cache held by MainApplication, and each follows its change with a
 * DeviceEvent on the default EventBus.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.DeviceStaticInfoBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.ThingDataListBean;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceListBean;
import com.elralio.smarthome.support.api.bean.lock.OpenLockTotalBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no per-request state apart from the singleton. Every method reads the user id from
 * AppPrefs when it is called, so a change of user takes effect on the next request without
 * recreating the instance.
 */
public class DeviceRepository {

    /**
     * Null until the first getInstance() call creates it; after that the same object is returned
     * for the life of the process.
     */
    private static DeviceRepository instance;

    private DeviceRepository() {
        // Private constructor
    }
    public static DeviceRepository getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building their own
        // instance.
        if (instance == null) {
            synchronized (DeviceRepository.class) {
                if (instance == null) {
                    instance = new DeviceRepository();
                }
            }
        }
        return instance;
    }

    // fetches all devices and replaces the cached list
    public void fetchAllDevices(final ResultCallback<DeviceListBean> callback) {
        // Type 0 selects allThingsUrl in fetchDevicesByType. The wrapper callback passed here is
        // never null, so the null checks below guard only the caller's callback.
        fetchDevicesByType(0, new ResultCallback<DeviceListBean>() {
            @Override
            public void onFailure(int code, String msg) {
                // A failed fetch passes the code and message through unchanged and leaves the
                // previous cache contents in place.
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onSuccess(DeviceListBean data) {
                // The cache is cleared before it is refilled, so it ends up holding exactly the
                // devices in this response. This happens only on success, so an error never
                // empties the cache.
                MainApplication.getInstance().getDeviceCache().clear();
                for (Device device : data.things) {
                    MainApplication.getInstance().getDeviceCache().add(device);
                }
                // The event is posted after the cache is refilled and before the caller's
                // onSuccess, so subscribers and the caller both find the new list in the cache. It
                // carries code 0 and no device, unlike the code 3 event from removeDevice, which
                // carries the removed device.
                EventBus.getDefault().post(new DeviceEvent(0, null));
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * Sends the ids as a JSON array under thingList together with the uid. The callback is called
     * without a null check, so a caller must pass one; this holds for every method here except
     * fetchAllDevices and removeDevice.
     */
    public void deleteThings(List<String> thingIds, final ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingList", thingIds);
        params.put("uid", AppPrefs.getInstance().getUserId());

        // JSON.toJSON turns the HashMap into a fastjson JSONObject, and toJSONString gives the
        // body text. The list becomes a JSON array, so ids a and b are sent as thingList ["a","b"]
        // next to the uid.
        String content = ((JSONObject) JSON.toJSON(params)).toJSONString();

        // The same string that is uploaded as the body is also handed to the BaseResponseCallback
        // constructor, and every POST below follows this pattern.
        OkGo.<ResponseBean<Object>>post(ApiUrls.setCommonThingUrl)
                .upJson(content)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        // super.onError runs first. The caller then gets code -1 with the
                        // localized Service_Error text, so transport errors cannot be told apart
                        // from one another by code.
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        // A body that reports no success still reaches onSuccess at the HTTP
                        // layer. Here it is routed to onFailure with -1 and the server's
                        // resultDesc as the message.
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }
    /*
     * 功能相关
     */

    // set service rules
    public void setServiceRules(String thingId, String serviceCode, JSONObject rules, final ResultCallback<Object> callback) {
        // rules is nested as a JSON object under the rules key, so its structure goes to the
        // server exactly as the caller built it.
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingId", thingId);
        args.put("serviceCode", serviceCode);
        args.put("rules", rules);

        String content = args.toJSONString();

        // Posts to vasSubscribeUrl. Whatever resp.data holds is forwarded to the caller untyped,
        // as Object.
        OkGo.<ResponseBean<Object>>post(ApiUrls.vasSubscribeUrl)
                .upJson(content)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /*
     * 管理
     */

    // remove a device from the home
    public void removeDevice(final String thingId, final ResultCallback callback) {
        // The raw ResultCallback type lets resp.data pass through without a type check. Here
        // callback may be null, and every use of it is guarded.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.unbindThingUrl)
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        if (callback != null) {
                            callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                        }
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            if (callback != null) {
                                // The caller's onSuccess runs before the cache is updated, so code
                                // inside it still finds the removed device in the cache.
                                callback.onSuccess(resp.data);
                            }
                            // update devices cache
                            Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
                            // The device is looked up by thingId, and that same object is removed
                            // and then carried in the event with code 3. Subscribers therefore
                            // receive the entry that just left the cache.
                            MainApplication.getInstance().getDeviceCache().remove(device);
                            EventBus.getDefault().post(new DeviceEvent(3, device));
                        } else {
                            // On a non-success body, as on a transport error, the cache is left
                            // unchanged and no event is posted.
                            if (callback != null) {
                                callback.onFailure(-1, resp.resultDesc);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the same body as setServiceRules without the rules key and posts it to
     * vasUnsubscribeUrl.
     */
    public void invokeService(String thingId, String serviceCode, final ResultCallback<Object> callback) {
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingId", thingId);
        args.put("serviceCode", serviceCode);

        String content = args.toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.vasUnsubscribeUrl)
                .upJson(content)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * Sends the four control fields, without a uid, to irUpdateUrl. updateControl builds an
     * identical body but posts it to irInsertUrl.
     */
    public void addControl(String controlName, String controlType, String controlId, String thingId, final ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("controlName", controlName);
        params.put("controlType", controlType);
        params.put("controlId", controlId);
        params.put("thingId", thingId);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.irUpdateUrl)
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    // 学习、更新
    public void learnInfraredCode(String thingId, String controlId, String codeName, String controlCode, int learnFlag, final ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // Converting an empty HashMap yields an empty JSONObject, which is then filled directly.
        // The result matches building a new JSONObject, as other methods here do.
        JSONObject args = (JSONObject) JSON.toJSON(params);
        args.put("thingId", thingId);
        args.put("controlId", controlId);
        args.put("codeName", codeName);
        args.put("controlCode", controlCode);
        // learnFlag is put as an int, so it is serialized as a JSON number rather than a string.
        args.put("learnFlag", learnFlag);

        String content = args.toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.irCodeUpdateUrl)
                .upJson(content)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    public void addDevice(String thingId, String productCode, final ResultCallback callback) {
        // Delegates with null password, null parent thing and no extra args.
        addDeviceDetailed(thingId, productCode, null, null, null, callback);
    }

    public void addDeviceDetailed(String thingId, String productCode, String thingPassword, String parentThing, JSONObject extraArgs, final ResultCallback callback) {
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingId", thingId);
        args.put("productCode", productCode);
        // With fastjson's default serializer features, keys holding null are left out of
        // toJSONString. The body for addDevice therefore carries only uid, thingId and
        // productCode.
        args.put("thingPassword", thingPassword);
        args.put("parentThing", parentThing);

        if (extraArgs != null) {
            // extraArgs is nested as an object under the args key only when given; otherwise the
            // key is absent from the body.
            args.put("args", extraArgs);
        }

        String content = args.toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.bindThingUrl)
                .upJson(content)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        // Transport errors still report -1 here, while the non-success path below
                        // passes the server's own result code. That makes this the only method
                        // whose failure code can be something other than -1.
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        // Result code 50131 is treated exactly like success. The caller gets
                        // resp.data through onSuccess and has no way to see that this code, rather
                        // than a plain success, came back. Any other non-success code goes to
                        // onFailure with the server's resultCode and resultDesc.
                        if (resp.isSuccess() || resp.getResultCode() == 50131) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(resp.getResultCode(), resp.resultDesc);
                        }
                    }
                });
    }

    public void addDeviceWithPassword(String thingId, String productCode, String password, String parentId, final ResultCallback callback) {
        // Same request as addDevice but with a password and a parent thing id; the extra args stay
        // null and are not sent.
        addDeviceDetailed(thingId, productCode, password, parentId, null, callback);
    }

    /**
     * The ids go as a JSON array under thingIds, with the uid, to bindBatchThingUrl. Because of
     * the raw callback type, resp.data reaches the caller as plain Object.
     */
    public void fetchThingsByIds(List<String> value, final ResultCallback callback) {
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingIds", value);

        String content = args.toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.bindBatchThingUrl)
                .upJson(content)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    public void checkBindState(String thingId, final ResultCallback<CheckBindBean> callback) {
        // params() takes a String-to-String map, so every value sent on these GET requests is
        // text.
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingId", thingId);

        // This request passes the parameter map through params() instead of a serialized body string.
        // The map itself is handed to the callback constructor.
        OkGo.<ResponseBean<CheckBindBean>>get(ApiUrls.checkBindInfoUrl)
                .params(args)
                .execute(new BaseResponseCallback<ResponseBean<CheckBindBean>>(args) {
                    @Override
                    public void onError(Response<ResponseBean<CheckBindBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<CheckBindBean>> response) {
                        ResponseBean<CheckBindBean> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /*
     * 控制
     */

    public void updateControl(String controlName, String controlType, String controlId, String thingId, final ResultCallback<Object> callback) {
        // Sends the same four fields as addControl, without a uid, but posts them to irInsertUrl.
        HashMap<String, Object> params = new HashMap<>();
        params.put("controlName", controlName);
        params.put("controlType", controlType);
        params.put("controlId", controlId);
        params.put("thingId", thingId);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.irInsertUrl)
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /*
     * 设置控制code
     */

    public void setControlCode(String controlCode, String controlId, String thingId, String codeName, final ResultCallback<Object> callback) {
        // Sends controlCode, controlId, thingId and codeName, without a uid, to irCodeInsertUrl.
        // learnInfraredCode sends the same four fields plus learnFlag to irCodeUpdateUrl.
        HashMap<String, Object> params = new HashMap<>();
        params.put("controlCode", controlCode);
        params.put("controlId", controlId);
        params.put("thingId", thingId);
        params.put("codeName", codeName);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.irCodeInsertUrl)
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /*
     * 删除控制
     */

    public void deleteControl(String controlId, String thingId, final ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // controlId is left out when it is null or empty. For example, deleteControl("", "t1", cb)
        // sends only {"thingId":"t1"}, while thingId is put unconditionally.
        if (controlId != null && !controlId.isEmpty()) {
            params.put("controlId", controlId);
        }
        params.put("thingId", thingId);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.irDeleteUrl)
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    public void updateControlCode(String controlId, String controlCode, String thingId, final ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("controlId", controlId);
        // Mirrors deleteControl, but here the optional field is controlCode. For example,
        // updateControlCode("c1", null, "t1", cb) sends only controlId and thingId, posted to
        // irCodeDeleteUrl.
        if (controlCode != null && !controlCode.isEmpty()) {
            params.put("controlCode", controlCode);
        }
        params.put("thingId", thingId);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.irCodeDeleteUrl)
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * A GET with only the uid as query parameter against quickSceneThingsUrl. Unlike
     * fetchAllDevices, the list is handed over without touching the cache or posting an event.
     */
    public void fetchHomeDevices(final ResultCallback<DeviceListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());

        OkGo.<ResponseBean<DeviceListBean>>get(ApiUrls.quickSceneThingsUrl)
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<DeviceListBean>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        ResponseBean<DeviceListBean> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    public void fetchDevicesByQuery(final int queryFlag, final ResultCallback<DeviceListBean> callback) {
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        // queryFlag is put as an int and travels as a JSON number in the POST body to
        // sceneThingsUrl.
        args.put("queryFlag", queryFlag);

        String content = args.toJSONString();

        OkGo.<ResponseBean<DeviceListBean>>post(ApiUrls.sceneThingsUrl)
                .upJson(content)
                .execute(new BaseResponseCallback<ResponseBean<DeviceListBean>>(content) {
                    @Override
                    public void onError(Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        ResponseBean<DeviceListBean> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * Queries childThingsUrl with uid and thingId as query parameters. The declared result type is
     * the same DeviceListBean used by the list fetches.
     */
    public void fetchDeviceDetail(String thingId, final ResultCallback<DeviceListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);

        OkGo.<ResponseBean<DeviceListBean>>get(ApiUrls.childThingsUrl)
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<DeviceListBean>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        ResponseBean<DeviceListBean> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    public void fetchThingData(String thingId, final ResultCallback<ThingDataListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);

        // The user id appears twice: String.format fills it into the URL template, and the uid
        // query parameter repeats it.
        OkGo.<ResponseBean<ThingDataListBean>>get(String.format(ApiUrls.thingPropertiesUrl, AppPrefs.getInstance().getUserId()))
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<ThingDataListBean>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<ThingDataListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<ThingDataListBean>> response) {
                        ResponseBean<ThingDataListBean> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * Uses the same formatted URL as fetchThingData but omits the uid parameter. It declares
     * ThingData rather than ThingDataListBean as the response type.
     */
    public void fetchLatestThingData(String thingId, final ResultCallback<ThingData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("thingId", thingId);

        OkGo.<ResponseBean<ThingData>>get(String.format(ApiUrls.thingPropertiesUrl, AppPrefs.getInstance().getUserId()))
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<ThingData>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<ThingData>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<ThingData>> response) {
                        ResponseBean<ThingData> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * thingType travels alongside thingId and uid in the JSON body posted to vasServiceListUrl.
     */
    public void fetchDeviceServices(String thingId, String thingType, final ResultCallback<DeviceServiceListBean> callback) {
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingId", thingId);
        args.put("thingType", thingType);

        String content = args.toJSONString();

        OkGo.<ResponseBean<DeviceServiceListBean>>post(ApiUrls.vasServiceListUrl)
                .upJson(content)
                .execute(new BaseResponseCallback<ResponseBean<DeviceServiceListBean>>(content) {
                    @Override
                    public void onError(Response<ResponseBean<DeviceServiceListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceServiceListBean>> response) {
                        ResponseBean<DeviceServiceListBean> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    // type 0, type 1 and any other value each select a different device list endpoint
    public void fetchDevicesByType(int type, final ResultCallback<DeviceListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());

        // For example, type 0 gives allThingsUrl, type 1 gives allThingsForAppUrl, and 2, -1 or
        // any other value gives allThingsListUrl.
        OkGo.<ResponseBean<DeviceListBean>>get(type == 0 ? ApiUrls.allThingsUrl : (type == 1 ? ApiUrls.allThingsForAppUrl : ApiUrls.allThingsListUrl))
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<DeviceListBean>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        ResponseBean<DeviceListBean> resp = response.body();
                        if (resp.isSuccess()) {
                            // This method never touches the device cache itself. Only the
                            // fetchAllDevices wrapper refreshes the cache, and only from a type 0
                            // result.
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * A plain GET with the uid against commonThingsUrl; the list is passed through unchanged and
     * the cache is not touched.
     */
    public void fetchUserDevices(final ResultCallback<DeviceListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());

        OkGo.<ResponseBean<DeviceListBean>>get(ApiUrls.commonThingsUrl)
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<DeviceListBean>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        ResponseBean<DeviceListBean> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * Posts controlId and thingId, without a uid, to irByControlCodeIdUrl.
     */
    public void triggerControl(String controlId, String thingId, final ResultCallback<Object> callback) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("controlId", controlId);
        params.put("thingId", thingId);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.irByControlCodeIdUrl)
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * Sends only thingId to irByControlIdUrl. Unlike removeDevice, it leaves the device cache and
     * the EventBus untouched.
     */
    public void unbindDevice(String thingId, final ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.irByControlIdUrl)
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /*
     * 设备详情：智能门锁开锁记录总数
     */

    public void fetchOpenLockTotal(String thingId, final ResultCallback<OpenLockTotalBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("thingId", thingId);

        // The user id is formatted into the URL template and is not sent as a parameter; thingId
        // is the only query parameter.
        OkGo.<ResponseBean<OpenLockTotalBean>>get(String.format(ApiUrls.openLockTotalUrl, AppPrefs.getInstance().getUserId()))
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<OpenLockTotalBean>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<OpenLockTotalBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<OpenLockTotalBean>> response) {
                        ResponseBean<OpenLockTotalBean> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * 静态数据查询
     */
    public void fetchDeviceStaticInfo(String thingId, final ResultCallback<DeviceStaticInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("thingId", thingId);

        // Same shape as fetchOpenLockTotal: the user id goes inside the URL and thingId is the one
        // query parameter.
        OkGo.<ResponseBean<DeviceStaticInfoBean>>get(String.format(ApiUrls.thingStaticInfoUrl, AppPrefs.getInstance().getUserId()))
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<DeviceStaticInfoBean>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<DeviceStaticInfoBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceStaticInfoBean>> response) {
                        ResponseBean<DeviceStaticInfoBean> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * 修改设备名称接口
     */
    public void renameDevice(String id, String name, final ResultCallback<Object> callback) {
        // The new name is a GET query parameter, so it ends up in the request URL. The cached
        // Device is not renamed here, so anything read from the cache keeps the old name until the
        // list is fetched again.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", id);
        params.put("name", name);

        // The new name travels in the parameter map through params(), not as a body string.
        OkGo.<ResponseBean<Object>>get(ApiUrls.modifyThingNameUrl)
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /**
     * 修改设备密码
     *
     * @param id thingId
     */
    public void changeDevicePassword(String id, String oldPwd, String newPwd, final ResultCallback<Object> callback) {
        // Both the old and the new password travel in the JSON body of a POST to
        // modifyThingPasswordUrl, with the thing id under thingId.
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingId", id);
        args.put("oldPassword", oldPwd);
        args.put("password", newPwd);

        String content = args.toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.modifyThingPasswordUrl)
                .upJson(content)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    /*
    *绑定
     */
    public void bindEndpoint(String thingId, String epNum, int bindFlag, String bindId, final ResultCallback<Object> callback) {
        // bindFlag is an int and is serialized as a JSON number, while epNum and bindId stay
        // strings. No uid goes into the body.
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("epNum", epNum);
        params.put("bindFlag", bindFlag);
        params.put("bindId", bindId);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // The user id is placed into the URL template through String.format rather than into the
        // body.
        OkGo.<ResponseBean<Object>>post(String.format(ApiUrls.modifyEpBindUrl, AppPrefs.getInstance().getUserId()))
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

    //重命名
    public void renameEndpoint(String thingId, String epNum, String alias, final ResultCallback<Object> callback) {
        // Built like bindEndpoint: thingId, epNum and alias go in the body, and the user id is
        // formatted into the modifyEpNameUrl template.
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("epNum", epNum);
        params.put("alias", alias);

        String body = ((JSONObject) JSON.toJSON(params)).toJSONString();
        OkGo.<ResponseBean<Object>>post(String.format(ApiUrls.modifyEpNameUrl, AppPrefs.getInstance().getUserId()))
                .upJson(body)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(body){
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()) {
                            callback.onSuccess(resp.data);
                        } else {
                            callback.onFailure(-1, resp.resultDesc);
                        }
                    }
                });
    }

}
