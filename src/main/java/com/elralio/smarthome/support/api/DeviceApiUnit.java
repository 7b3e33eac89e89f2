/*
 * Wraps the server's device endpoints for the signed-in user and turns every reply into a callback
 * on a CommonApiListener. Each method reads the user id from AppPrefs when it is called, builds
 * either GET query parameters or a fastjson POST body, sends it through OkGo with a WApiCallback
 * built from that same map or string, and maps ResponseBean.isSuccess() to onSuccess or onFail.
 * The class holds no state beyond its singleton. The device list held in MainApplication is
 * changed in just two places. refreshDeviceCacheNet rebuilds it from a full getDevices(0) reply,
 * and unbindDevice drops one entry once the server confirms. Both then post a DeviceEvent on the
 * default EventBus. Some URLs are format strings that get the user id through String.format, so
 * those requests carry the id in the path rather than as a parameter.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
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
import com.elralio.smarthome.prefs.AppPrefs;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Thin wrapper over the device REST endpoints. Every call is asynchronous through OkGo and reports
 * back on a CommonApiListener: a response with isSuccess() gives onSuccess(data), any other
 * response gives onFail(-1, resultDesc), and a transport or parse failure gives onFail(-1,
 * Service_Error). The error code is -1 here except in bindDevice, whose callers retry on the
 * server's code 50115.
 */
public class DeviceApiUnit {
    /**
     * Lazily created shared instance. It is the class's only field, so every caller works through
     * the same object and no request state is kept between calls.
     */
    private static DeviceApiUnit instance;

    /**
     * Double-checked creation. The outer null test skips the lock once the instance exists. The
     * inner test, run under the class lock, stops two threads that both saw null from each
     * building their own instance.
     */
    public static DeviceApiUnit getInstance() {
        if (instance == null) {
            synchronized (DeviceApiUnit.class) {
                if (instance == null) {
                    instance = new DeviceApiUnit();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private DeviceApiUnit() {

    }

    /**
     * 获取绑定设备列表
     *
     * @param type     类型(0:所有;1:绑定;2:共享)
     * @param listener
     */
    public void getDevices(int type, final CommonApiListener<DeviceListBean> listener) {
        // Only uid is sent. It is read from AppPrefs at call time, so a request made after a user
        // switch carries the new user's id.
        HashMap params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        String url;
        // Any type other than 0 or 1 falls through to the shared-device URL. For example, 2 and
        // also 5 or -1 all request shared devices, and 0 is the only value that returns bound and
        // shared devices together.
        if (type == 0) {
            url = ApiConstant.url_get_all_devices;
        } else if (type == 1) {
            url = ApiConstant.url_get_bind_devices;
        } else {
            url = ApiConstant.url_get_share_devices;
        }
        // The same map goes out as query parameters and is also handed to the WApiCallback
        // constructor. The generic type tells OkGo to deliver the reply as a ResponseBean wrapping
        // a DeviceListBean.
        OkGo.<ResponseBean<DeviceListBean>>get(url).params(params).execute(new WApiCallback<ResponseBean<DeviceListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                ResponseBean<DeviceListBean> result = response.body();
                // The server's own result code is dropped on failure. Callers always get -1 and
                // can tell failures apart only by resultDesc.
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<DeviceListBean>> response) {
                // The superclass error handling runs first. The listener then gets a fixed
                // localized Service_Error text instead of any detail from the failed response.
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 刷新设备网络缓存
     */
    public void refreshDeviceCacheNet(final CommonApiListener<DeviceListBean> listener) {
        // Always asks for type 0, so the cache is rebuilt from every device the user can see, both
        // bound and shared, not just one of the two lists.
        getDevices(0, new CommonApiListener<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean result) {
                // Clearing before adding makes the cache match the server list exactly, so a
                // device deleted elsewhere disappears here too. An empty things list leaves an
                // empty cache. On failure this branch never runs and the old cache stays as it
                // was.
                MainApplication.getInstance().getDeviceCache().clear();
                for (Device device : result.things) {
                    MainApplication.getInstance().getDeviceCache().add(device);
                }
                // Posted only after the cache is fully rebuilt, so subscribers that read the cache
                // on this event see the new contents. The event carries no device, unlike the
                // single-device event that unbindDevice posts.
                EventBus.getDefault().post(new DeviceEvent(0, null));
                // The listener is optional here, so the method can be used purely to refresh the
                // cache and fire the event.
                if (listener != null) listener.onSuccess(result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Passes on the -1 code and message from getDevices unchanged. The cache is not
                // touched on this path.
                if (listener != null) listener.onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * 获取子设备列表
     *
     * @param thingId
     * @param listener
     */
    public void getChildDevices(String thingId, final CommonApiListener<DeviceListBean> listener) {
        // Same GET pattern as getDevices, with the parent's thingId added next to uid.
        HashMap params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);
        OkGo.<ResponseBean<DeviceListBean>>get(ApiConstant.url_get_child_devices).params(params).execute(new WApiCallback<ResponseBean<DeviceListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                ResponseBean<DeviceListBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<DeviceListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取支持智能联动的设备
     *
     * @param listener
     */
    public void getAutomationSupportDevices(int deviceType, final CommonApiListener<DeviceListBean> listener) {
        // Unlike the list queries above, this one is a POST with a JSON body. deviceType goes out
        // as the numeric queryFlag field, and the serialized string, not a map, is what reaches
        // WApiCallback.
        JSONObject body = new JSONObject();
        body.put("uid", AppPrefs.getInstance().getUserId());
        body.put("queryFlag", deviceType);
        String params = body.toJSONString();
        OkGo.<ResponseBean<DeviceListBean>>post(ApiConstant.url_get_scene_things).upJson(params).execute(new WApiCallback<ResponseBean<DeviceListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                ResponseBean<DeviceListBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<DeviceListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取可进行快速控制的设备列表
     *
     * @param listener
     */
    public void getAutomationSupportBatchDevices(final CommonApiListener<DeviceListBean> listener) {
        // Only uid is sent, so the server decides the list from the user alone.
        HashMap params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        OkGo.<ResponseBean<DeviceListBean>>get(ApiConstant.url_get_quick_scene_things).params(params).execute(new WApiCallback<ResponseBean<DeviceListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                ResponseBean<DeviceListBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<DeviceListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取常用设备
     *
     * @param listener
     */
    public void getHotDevices(final CommonApiListener<DeviceListBean> listener) {
        // A GET with only uid. The reply uses the same DeviceListBean shape as the other list
        // queries.
        HashMap params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        OkGo.<ResponseBean<DeviceListBean>>get(ApiConstant.url_get_common_devices).params(params).execute(new WApiCallback<ResponseBean<DeviceListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                ResponseBean<DeviceListBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<DeviceListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 设置常用设备
     *
     * @param thingList 设备id列表
     * @param listener
     */
    public void setHotDevices(List<String> thingList, final CommonApiListener<Object> listener) {
        // A typed map, so fastjson serializes the List as a JSON array. For example, ids a and b
        // give a body of the form {"thingList":["a","b"],"uid":...}.
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingList", thingList);
        params.put("uid", AppPrefs.getInstance().getUserId());
        // fastjson converts a Map into a JSONObject, which is why this cast holds. The JSON string
        // is then both the POST body and the value handed to the callback.
        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_set_common_devices).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 修改设备信息
     *
     * @param deviceId
     * @param deviceName
     * @param callback
     */
    public void modifyDeviceInfo(String deviceId, String deviceName, final CommonApiListener<Object> callback) {
        // The rename is sent as a GET with name as a query parameter, not as a POST body.
        // Non-success again reports -1 with resultDesc.
        HashMap params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", deviceId);
        params.put("name", deviceName);
        OkGo.<ResponseBean<Object>>get(ApiConstant.url_modify_device_info).params(params).execute(new WApiCallback<ResponseBean<Object>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    callback.onSuccess(result.data);
                } else {
                    callback.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                callback.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * Both the current and the new password go in one JSON POST body, under oldPassword and
     * password. The server result code is not passed on, so callers see only -1 and resultDesc.
     */
    public void modifyDevicePassword(String deviceId, String oldPassword, String newPassword, final CommonApiListener<Object> callback) {
        JSONObject params = new JSONObject();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", deviceId);
        params.put("oldPassword", oldPassword);
        params.put("password", newPassword);
        String body = params.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_modify_device_password).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> responseBean = response.body();
                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFail(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                callback.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取设备静态信息
     *
     * @param deviceId
     * @param listener
     */
    public void getStaticDeviceInfo(String deviceId, final CommonApiListener<DeviceStaticInfoBean> listener) {
        // thingId is the only query parameter. The user id goes into the URL through String.format
        // instead.
        HashMap params = new HashMap<>();
        params.put("thingId", deviceId);
        // String.format fills the URL template with the user id before the request is built.
        OkGo.<ResponseBean<DeviceStaticInfoBean>>get(String.format(ApiConstant.url_get_device_static_info, AppPrefs.getInstance().getUserId())).params(params).execute(new WApiCallback<ResponseBean<DeviceStaticInfoBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<DeviceStaticInfoBean>> response) {
                ResponseBean<DeviceStaticInfoBean> resultBean = response.body();
                if (resultBean.isSuccess()) {
                    listener.onSuccess(resultBean.data);
                } else {
                    listener.onFail(-1, resultBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<DeviceStaticInfoBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 绑定设备
     *
     * @param thingId
     * @param callback
     */
    public void bindDevice(String thingId, String type, final CommonApiListener callback) {
        // The shortest form passes null for password and parentThing and no extra arguments. All
        // three bindDevice forms with a thingId end in the six-argument version.
        bindDevice(thingId, type, null, null, callback);
    }

    public void bindDevice(String thingId, String type, String password, String parentThing, final CommonApiListener callback) {
        // Passes a null extra, so the request body carries no args key.
        bindDevice(thingId, type, password, parentThing, null, callback);
    }

    public void bindDevice(String thingId, String type, String password, String parentThing, JSONObject extra, final CommonApiListener callback) {
        JSONObject params = new JSONObject();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);
        params.put("productCode", type);
        // Null password or parentThing values are still put. fastjson's toJSONString leaves out
        // null values by default, so those keys are absent from the body rather than sent as null.
        params.put("thingPassword", password);
        params.put("parentThing", parentThing);
        // args is added only when extra is given, and goes in as a nested JSON object.
        if (extra != null) {
            params.put("args", extra);
        }
        String body = params.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_bind_device).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                // The callback is a raw CommonApiListener, so resultMsg.data reaches it untyped.
                ResponseBean<Object> resultMsg = response.body();
                if (resultMsg.isSuccess()) {
                    callback.onSuccess(resultMsg.data);
                } else {
                    // Result code 50131 is reported to the caller as success even though
                    // isSuccess() is false, so callers get resultMsg.data on this path exactly as
                    // on a plain success; any other non-success code becomes onFail(resultCode,
                    // resultDesc).
                    if (resultMsg.getResultCode() == 50131) {
                        callback.onSuccess(resultMsg.data);
                    } else {
                        callback.onFail(resultMsg.getResultCode(), resultMsg.resultDesc);
                    }
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                // Transport or parse failures still report -1 with the Service_Error text, even
                // though server rejections on this path pass their own code.
                callback.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 批量添加设备
     *
     * @param thingIds
     * @param callback
     */
    public void bindDevice(List<String> thingIds, final CommonApiListener callback) {
        // Batch form: the id list is serialized as a JSON array next to uid. Unlike the
        // single-device bind, every non-success reply reports -1 here.
        JSONObject params = new JSONObject();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingIds", thingIds);
        String body = params.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_bind_batch_devices).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> resultBean = response.body();
                if (resultBean.isSuccess()) {
                    callback.onSuccess(resultBean.data);
                } else {
                    callback.onFail(-1, resultBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                callback.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }


    /**
     * 解绑设备
     *
     * @param thingId
     * @param listener
     */
    public void unbindDevice(final String thingId, final CommonApiListener listener) {
        // Built as a typed map and converted, giving the same JSON body shape as the direct
        // JSONObject form used by bindDevice.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);
        JSONObject body = (JSONObject) JSONObject.toJSON(params);
        String params1 = body.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_unbind_device).upJson(params1).execute(new WApiCallback<ResponseBean<Object>>(params1) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    // The listener is notified before the cache is changed, so code in its
                    // onSuccess that reads the cache still finds the unbound device.
                    if (listener != null) listener.onSuccess(result.data);
                    // The Device is looked up by id before removal so that the event below can
                    // carry the removed object to subscribers.
                    Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
                    MainApplication.getInstance().getDeviceCache().remove(device);
                    // Posted after removal, so subscribers reading the cache no longer see the
                    // device. This event has code 3 plus the device, unlike the code 0, no-device
                    // event from refreshDeviceCacheNet.
                    EventBus.getDefault().post(new DeviceEvent(3, device));
                } else {
                    // On a rejected unbind, the cache and the event bus are left untouched. Only
                    // the optional listener hears of it.
                    if (listener != null) listener.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                // With no listener, a transport failure is absorbed here after the superclass
                // handler runs.
                if (listener != null)
                    listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 查询设备归属关系
     *
     * @param deviceId
     * @param listener
     */
    public void checkDeviceBindInfo(String deviceId, final CommonApiListener<CheckBindBean> listener) {
        // A GET with uid and thingId. The CheckBindBean payload is passed through as parsed.
        HashMap params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", deviceId);
        OkGo.<ResponseBean<CheckBindBean>>get(ApiConstant.url_check_device_bind_info).params(params).execute(new WApiCallback<ResponseBean<CheckBindBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<CheckBindBean>> response) {
                ResponseBean<CheckBindBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<CheckBindBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取设备属性
     *
     * @param deviceId
     * @param listener
     */
    public void getDeviceProperties(String deviceId, final CommonApiListener<ThingData> listener) {
        // Only thingId is a query parameter. The user id is in the formatted URL and is not sent
        // as uid.
        HashMap params = new HashMap<>();
        params.put("thingId", deviceId);
        OkGo.<ResponseBean<ThingData>>get(String.format(ApiConstant.url_get_device_properties, AppPrefs.getInstance().getUserId()))
                .params(params).execute(new WApiCallback<ResponseBean<ThingData>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<ThingData>> response) {
                ResponseBean<ThingData> resultBean = response.body();
                if (resultBean.isSuccess()) {
                    listener.onSuccess(resultBean.data);
                } else {
                    listener.onFail(-1, resultBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ThingData>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取服务端存储的子设备属性
     *
     * @param thingId
     * @param listener
     */
    public void getChildThingProperties(String thingId, final CommonApiListener<ThingDataListBean> listener) {
        // Calls the same formatted URL as getDeviceProperties. It also sends uid as a query
        // parameter and parses data as a ThingDataListBean, a list, instead of a single ThingData.
        HashMap params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);
        OkGo.<ResponseBean<ThingDataListBean>>get(String.format(ApiConstant.url_get_device_properties, AppPrefs.getInstance().getUserId()))
                .params(params).execute(new WApiCallback<ResponseBean<ThingDataListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<ThingDataListBean>> response) {
                ResponseBean<ThingDataListBean> resultBean = response.body();
                if (resultBean.isSuccess()) {
                    listener.onSuccess(resultBean.data);
                } else {
                    listener.onFail(-1, resultBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ThingDataListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 修改端点名称
     *
     * @param thingId
     * @param epNum
     * @param alias
     * @param listener
     */
    public void modifyEpName(String thingId, String epNum, String alias, final CommonApiListener<Object> listener) {
        // The body holds no uid. The user is identified only through the formatted URL.
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("epNum", epNum);
        params.put("alias", alias);
        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(String.format(ApiConstant.url_thing_modify_ep_name, AppPrefs.getInstance().getUserId()))
                .upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 变更端点绑定
     *
     * @param thingId
     * @param epNum
     * @param bindFlag
     * @param bindId
     * @param listener
     */
    public void modifyEpBind(String thingId, String epNum, int bindFlag, String bindId, final CommonApiListener<Object> listener) {
        // bindFlag is an int, so it is serialized as a JSON number, while epNum and bindId stay
        // strings.
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("epNum", epNum);
        params.put("bindFlag", bindFlag);
        params.put("bindId", bindId);
        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(String.format(ApiConstant.url_thing_modify_ep_bind, AppPrefs.getInstance().getUserId()))
                .upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 获取门锁各开锁方式开锁次数
     *
     * @param thingId
     * @param listener
     */
    public void getOpenLockTotal(String thingId, final CommonApiListener<OpenLockTotalBean> listener) {
        // Like getDeviceProperties, this uses a user-formatted URL with thingId as the only query
        // parameter.
        HashMap params = new HashMap<>();
        params.put("thingId", thingId);
        OkGo.<ResponseBean<OpenLockTotalBean>>get(String.format(ApiConstant.url_get_lock_open_total, AppPrefs.getInstance().getUserId()))
                .params(params).execute(new WApiCallback<ResponseBean<OpenLockTotalBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<OpenLockTotalBean>> response) {
                ResponseBean<OpenLockTotalBean> resultBean = response.body();
                if (resultBean.isSuccess()) {
                    listener.onSuccess(resultBean.data);
                } else {
                    listener.onFail(-1, resultBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<OpenLockTotalBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }


    /**
     * 获取设备关联服务信息
     *
     * @param thingId
     * @param thingType
     * @param listener
     */
    public void getDeviceServices(String thingId, String thingType, final CommonApiListener<DeviceServiceListBean> listener) {

        // The JSON POST body carries uid, thingId and thingType. The DeviceServiceListBean payload
        // is passed through unchanged.
        JSONObject params = new JSONObject();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);
        params.put("thingType", thingType);
        String body = params.toJSONString();
        OkGo.<ResponseBean<DeviceServiceListBean>>post(ApiConstant.url_get_device_service_list).upJson(body).execute(new WApiCallback<ResponseBean<DeviceServiceListBean>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<DeviceServiceListBean>> response) {
                ResponseBean<DeviceServiceListBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<DeviceServiceListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 订阅设备服务
     *
     * @param thingId
     * @param serviceCode
     * @param rules
     * @param listener
     */
    public void subscribeDeviceService(String thingId, String serviceCode, JSONObject rules, final CommonApiListener<Object> listener) {
        // rules goes in as a nested JSON object. If it is null, fastjson's default serialization
        // leaves the rules key out of the body.
        JSONObject params = new JSONObject();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);
        params.put("serviceCode", serviceCode);
        params.put("rules", rules);
        String body = params.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_subscribe_device_service).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> resultMsg = response.body();
                if (resultMsg.isSuccess()) {
                    listener.onSuccess(resultMsg.data);
                } else {
                    listener.onFail(-1, resultMsg.resultDesc);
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
     * 取消订阅
     *
     * @param thingId
     * @param serviceCode
     * @param listener
     */
    public void unsubscribeDeviceService(String thingId, String serviceCode, final CommonApiListener<Object> listener) {
        // The same body as subscribeDeviceService minus rules, sent to its own URL.
        JSONObject params = new JSONObject();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);
        params.put("serviceCode", serviceCode);
        String body = params.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_unsubscribe_device_service).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> resultMsg = response.body();
                if (resultMsg.isSuccess()) {
                    listener.onSuccess(resultMsg.data);
                } else {
                    listener.onFail(-1, resultMsg.resultDesc);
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
     * 获取红外转发设备子设备列表
     *
     * @param thingId
     * @param listener
     */
    public void getIRChildDevices(String thingId, final CommonApiListener<Object> listener) {
        // The body holds only thingId. This request carries no user id in the URL or the body.
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);

        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_get_ir_child_devices).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 创建红外转发设备子设备
     *
     * @param childName
     * @param irType
     * @param listener
     */
    public void createIRChildDevice(String childName, String irType, String modelName, String thingId, final CommonApiListener<Object> listener) {
        // Argument names differ from the wire keys: childName is sent as controlName, irType as
        // controlType and modelName as controlId.
        HashMap<String, Object> params = new HashMap<>();
        params.put("controlName", childName);
        params.put("controlType", irType);
        params.put("controlId", modelName);
        params.put("thingId", thingId);
        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_create_ir_child_device).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 更新红外转发子设备
     *
     * @param childName
     * @param irType
     * @param modelId
     * @param thingId
     * @param listener
     */
    public void updateIRChildDevice(String childName, String irType, String modelId, String thingId, final CommonApiListener<Object> listener) {

        // Uses the same key mapping as createIRChildDevice: childName to controlName, irType to
        // controlType and modelId to controlId. Only the target URL differs.
        HashMap<String, Object> params = new HashMap<>();
        params.put("controlName", childName);
        params.put("controlType", irType);
        params.put("controlId", modelId);
        params.put("thingId", thingId);
        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_update_ir_child_device).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 删除红外转发子设备
     *
     * @param modelId
     * @param thingId
     * @param listener
     */
    public void deleteIRChildDevice(String modelId, String thingId, final CommonApiListener<Object> listener) {
        HashMap<String, Object> params = new HashMap<>();
        // controlId is added only for a non-null, non-empty modelId. Either null or "" sends a
        // body with thingId alone.
        if (modelId != null && !modelId.isEmpty())
            params.put("controlId", modelId);
        params.put("thingId", thingId);
        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_delete_ir_child_device).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 获取转发红外设备子设备按键信息
     *
     * @param modelId
     * @param thingId
     * @param listener
     */
    public void getIRChildDeviceCodes(String modelId, String thingId, final CommonApiListener<Object> listener) {
        HashMap<String, Object> params = new HashMap<>();
        // modelId is put unconditionally. If it is null, the key is left out by fastjson's default
        // serialization rather than sent as null.
        params.put("controlId", modelId);
        params.put("thingId", thingId);
        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_get_ir_child_device_codes).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 创建转发红外设备子设备按键信息
     *
     * @param controlCode
     * @param controlId
     * @param thingId
     * @param codeName
     * @param listener
     */
    public void createIRChildDeviceCodes(String controlCode, String controlId, String thingId, String codeName, final CommonApiListener<Object> listener) {
        HashMap<String, Object> params = new HashMap<>();
        // Each argument keeps its own name as the wire key, unlike the create and update calls for
        // child devices above.
        params.put("controlCode", controlCode);
        params.put("controlId", controlId);
        params.put("thingId", thingId);
        params.put("codeName", codeName);
        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_create_ir_child_device_code).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 更新红外转发子设备按键
     *
     * @param thingId
     * @param modelId
     * @param urlCode
     * @param openCode
     * @param learnFlag
     * @param listener
     */
    public void updateIRChildDeviceCodes(String thingId, String modelId, String urlCode, String openCode, int learnFlag, final CommonApiListener<Object> listener) {
        // fastjson turns the empty map into an empty JSONObject, which is then filled directly.
        // The mapping is urlCode to codeName, openCode to controlCode and modelId to controlId.
        // learnFlag is sent as a JSON number.
        JSONObject params = (JSONObject) JSON.toJSON(new HashMap());
        params.put("thingId", thingId);
        params.put("controlId", modelId);
        params.put("codeName", urlCode);
        params.put("controlCode", openCode);
        params.put("learnFlag", learnFlag);
        String body = params.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_update_ir_child_device_code).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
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
     * 删除转发红外设备子设备按键信息
     *
     * @param modelId
     * @param codeKey
     * @param thingId
     * @param listener
     */
    public void deleteIRChildDeviceCodes(String modelId, String codeKey, String thingId, final CommonApiListener<Object> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("controlId", modelId);
        // controlCode is sent only when codeKey is non-null and non-empty, so a null or "" codeKey
        // produces a body with just controlId and thingId.
        if (codeKey != null && !codeKey.isEmpty())
            params.put("controlCode", codeKey);
        params.put("thingId", thingId);
        JSONObject head = (JSONObject) JSON.toJSON(params);
        String body = head.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_delete_ir_child_device_code).upJson(body).execute(new WApiCallback<ResponseBean<Object>>(body) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(-1, result.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }
}
