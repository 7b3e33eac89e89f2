/*
 * Wraps the automation, scene, template and multi-control HTTP endpoints behind one shared object,
 * turning each call into an asynchronous OkGo request. Each method builds its parameters and sends
 * them in one of two ways: as a JSON body on a POST (from a HashMap, a fastjson JSONObject or a
 * whole bean), or as query parameters on a GET. It then passes the request to an anonymous
 * WApiCallback subclass. That callback unwraps the ResponseBean envelope: when isSuccess() holds,
 * the data payload goes to the caller's listener; otherwise the server's resultDesc is reported,
 * and transport errors are reported with a localized service-error text. Many requests include
 * whatever user id AppPrefs holds at the moment of the call, and the object keeps no other state
 * between calls.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.SceneShareInfoListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationDetailBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationTemplateDetailBean;
import com.elralio.smarthome.support.api.bean.automation.ImageListBean;
import com.elralio.smarthome.support.api.bean.automation.MultiControlBean;
import com.elralio.smarthome.support.api.bean.automation.MultiControlListBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateDetailBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.prefs.AppPrefs;

import java.util.HashMap;
import java.util.List;

public class AutomationApiUnit {
    /**
     * The lazily created shared instance; it is assigned only inside getInstance, under a null
     * check, and is not reassigned afterwards.
     */
    private static AutomationApiUnit instance;

    /**
     * Double-checked creation: the unlocked null test skips locking once the instance exists. The
     * second test, inside the class lock, stops two threads that both saw null from each building
     * their own object.
     */
    public static AutomationApiUnit getInstance() {
        if (instance == null) {
            synchronized (AutomationApiUnit.class) {
                if (instance == null) {
                    instance = new AutomationApiUnit();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to get an object; nothing needs setting up, because
     * every method builds its request from its arguments and AppPrefs.
     */
    private AutomationApiUnit() {

    }

    /**
     * 获取自动化列表
     */
    public void getAutomationList(int sceneType, final CommonApiListener<AutomationListBean> listener) {
        // Values go into an Object map so sceneType stays a JSON number: sceneType 1 is sent as
        // "sceneType":1, not "1" as the GET methods below send it after String.valueOf.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        params.put("uid", AppPrefs.getInstance().getUserId());

        // JSON.toJSON turns the map into a fastjson JSONObject, which is then written out as the
        // body string. By default fastjson leaves out null entries, so a null user id drops the
        // uid key rather than sending null.
        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // upJson puts the string in the request body as JSON; the URL constant alone selects the
        // endpoint, since the body carries no operation name.
        PostRequest<ResponseBean<AutomationListBean>> request = (PostRequest<ResponseBean<AutomationListBean>>) OkGo.<ResponseBean<AutomationListBean>>post(ApiConstant.url_get_automation_list).upJson(jsonParams);
        // execute starts the request asynchronously and returns at once, so the result reaches the
        // caller only through the listener; the same JSON string is handed to the WApiCallback
        // constructor.
        request.execute(new WApiCallback<ResponseBean<AutomationListBean>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<AutomationListBean>> response) {
                ResponseBean<AutomationListBean> data = response.body();
                // isSuccess() separates a reply the server accepted from one it rejected inside an
                // HTTP exchange that otherwise succeeded; only the accepted case forwards the
                // payload.
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    // A server-side rejection is reported with code -1 and the server's own
                    // resultDesc. The transport-error path below also uses -1, so callers can tell
                    // the two apart only by the message.
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AutomationListBean>> response) {
                // super.onError runs first, so whatever handling the base callback does happens
                // before the caller is told of the failure.
                super.onError(response);
                // The message is read from app resources through the application instance, so it
                // follows the device language and needs no Context from the caller.
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取系统模板列表
     * @param sceneType 为 -1 时不传 sceneType
     */
    public void getTemplateList(int sceneType, final CommonApiListener<TemplateListBean> listener) {
        // A String map is used because GET parameters travel in the query string, where every
        // value is text.
        HashMap<String, String> params = new HashMap<>();
        // Worked case: sceneType 2 adds sceneType=2 to the query string, while -1 leaves the map
        // empty and the request goes out with no query parameter at all.
        if(sceneType != -1) {
            params.put("sceneType", String.valueOf(sceneType));
        }

        // params(map) appends each entry to the URL as a query parameter; nothing is sent in a
        // body.
        GetRequest<ResponseBean<TemplateListBean>> request = (GetRequest<ResponseBean<TemplateListBean>>) OkGo.<ResponseBean<TemplateListBean>>get(ApiConstant.url_get_template_list).params(params);
        // Unlike the POST methods, this callback is built with the parameter map itself rather
        // than a JSON string.
        request.execute(new WApiCallback<ResponseBean<TemplateListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<TemplateListBean>> response) {
                ResponseBean<TemplateListBean> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<TemplateListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }


    /**
     * 获取模板详情
     */
    public void getTemplateDetail(String templateSceneId, int sceneType, final CommonApiListener<TemplateDetailBean> listener) {
        // uid, id and sceneType all go into the query string. The caller's templateSceneId is sent
        // under the key id, and sceneType 3 is sent as the text "3".
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("id", templateSceneId);
        params.put("sceneType", String.valueOf(sceneType));

        // This endpoint differs from url_get_template_detail_info, which the templateCode overload
        // of getAutomationTemplateDetail further down calls.
        GetRequest<ResponseBean<TemplateDetailBean>> request = (GetRequest<ResponseBean<TemplateDetailBean>>) OkGo.<ResponseBean<TemplateDetailBean>>get(ApiConstant.url_get_template_detail).params(params);
        request.execute(new WApiCallback<ResponseBean<TemplateDetailBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<TemplateDetailBean>> response) {
                ResponseBean<TemplateDetailBean> data = response.body();
                // The payload is typed as TemplateDetailBean here, a different type from the
                // AutomationDetailBean that the saved-template lookup below returns.
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<TemplateDetailBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }


    /**
     * 取用户保存的自动化模板详情
     */
    public void getAutomationTemplateDetail(String templateSceneId, final CommonApiListener<AutomationDetailBean> listener) {
        // Only the id is sent, with no uid or sceneType, unlike getTemplateDetail; the reply is
        // typed as AutomationDetailBean, the same type that getAutomationDetail returns.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", templateSceneId);

        // This overload takes two arguments. The overload with a templateCode and sceneType calls
        // a different endpoint and returns AutomationTemplateDetailBean, so the arguments passed
        // decide which endpoint is used.
        GetRequest<ResponseBean<AutomationDetailBean>> request = (GetRequest<ResponseBean<AutomationDetailBean>>) OkGo.<ResponseBean<AutomationDetailBean>>get(ApiConstant.url_get_template_task_detail).params(params);
        request.execute(new WApiCallback<ResponseBean<AutomationDetailBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<AutomationDetailBean>> response) {
                ResponseBean<AutomationDetailBean> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AutomationDetailBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取自动化详情
     */
    public void getAutomationDetail(String sceneId, final CommonApiListener<AutomationDetailBean> listener) {
        // The single string still goes out as a JSON body on a POST, so the request body is
        // {"sceneId":"<id>"} and the URL carries no parameters.
        HashMap<String, String> params = new HashMap<>();
        params.put("sceneId", sceneId);

        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<AutomationDetailBean>> request = (PostRequest<ResponseBean<AutomationDetailBean>>) OkGo.<ResponseBean<AutomationDetailBean>>post(ApiConstant.url_get_automation_detail).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<AutomationDetailBean>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<AutomationDetailBean>> response) {
                ResponseBean<AutomationDetailBean> data = response.body();
                if (data.isSuccess()) {
                    // On acceptance the caller gets the AutomationDetailBean that
                    // postAutomationAdd and postAutomationUpdate accept as input.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AutomationDetailBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 保存自动化
     */
    public void postAutomationAdd(AutomationDetailBean data, final CommonApiListener<Object> listener) {
        // The whole bean is serialized by fastjson, so the body's keys follow the bean's
        // serialized properties, and null fields are left out by default.
        String jsonParams = JSON.toJSONString(data);

        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_get_automation_scene_add).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    // The reply payload is typed only as Object; whatever the data field holds is
                    // passed on as parsed, and it may be null when the server returns no data.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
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
     * 更新自动化详情
     */
    public void postAutomationUpdate(AutomationDetailBean data, final CommonApiListener<Object> listener) {
        // The serialization is the same as in postAutomationAdd; the two methods differ only in
        // the endpoint they post to.
        String jsonParams = JSON.toJSONString(data);

        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_get_automation_scene_update).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    // Callers of add and update share the same success and failure handling, so
                    // one listener implementation can serve both.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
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
     * 获取设备的行动能力，请求中的 type 固定为 2
     */
    public void getDeviceActionAbility(String thingId, int type, final CommonApiListener<ActionAbilityListBean> listener) {
        // This request and getDeviceTriggerAbility post to the same endpoint, and only the type
        // value in the body differs between them. Here the reply is typed as an action ability
        // list.
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("type", 2);

        // For a thingId "t1" the body written here is {"thingId":"t1","type":2}, with type as a
        // JSON number because the map holds Object values.
        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<ActionAbilityListBean>> request = (PostRequest<ResponseBean<ActionAbilityListBean>>) OkGo.<ResponseBean<ActionAbilityListBean>>post(ApiConstant.url_get_automation_device_ability).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<ActionAbilityListBean>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<ActionAbilityListBean>> response) {
                ResponseBean<ActionAbilityListBean> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ActionAbilityListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取设备的触发器能力，请求中的 type 固定为 0
     */
    public void getDeviceTriggerAbility(String thingId, int type, final CommonApiListener<TriggerAbilityListBean> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        // The body has the same shape as the action-ability request but with type 0, e.g.
        // {"thingId":"t1","type":0}; the reply is typed as a trigger ability list.
        params.put("type", 0);

        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<TriggerAbilityListBean>> request = (PostRequest<ResponseBean<TriggerAbilityListBean>>) OkGo.<ResponseBean<TriggerAbilityListBean>>post(ApiConstant.url_get_automation_device_ability).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<TriggerAbilityListBean>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<TriggerAbilityListBean>> response) {
                ResponseBean<TriggerAbilityListBean> data = response.body();
                if (data.isSuccess()) {
                    // Only the reply's typing differs from the action-ability callback; both are
                    // unwrapped the same way.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<TriggerAbilityListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 执行场景
     */
    public void postAutomationExecute(String sceneId, final CommonApiListener<Object> listener) {
        // Only sceneId is sent. onSuccess means the server accepted the request, and any data it
        // returns is passed through untyped.
        HashMap<String, String> params = new HashMap<>();
        params.put("sceneId", sceneId);

        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_get_automation_scene_execute).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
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
     * 开启/关闭 自动化/场景
     */
    public void postAutomationEnable(String sceneId, int enable, final CommonApiListener<Object> listener) {
        // The Object map keeps enable numeric: enable 1 is sent as "enable":1 and enable 0 as
        // "enable":0. The int is passed through as given, with no range check here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sceneId", sceneId);
        params.put("enable", enable);

        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_get_automation_scene_enable).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    // On acceptance the caller is expected to update its own view of the scene;
                    // this class stores no copy of the enable state.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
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
     * 删除自动化/场景
     */
    public void postAutomationDelete(String sceneId, final CommonApiListener<Object> listener) {
        // The body {"sceneId":"<id>"} has the same shape as the one postAutomationExecute sends,
        // so only the endpoint decides whether the scene is run or deleted.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sceneId", sceneId);

        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_get_automation_scene_delete).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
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
     * 获取自动化/情景图片列表
     */
    public void getSceneImageList(String type, final CommonApiListener<ImageListBean> listener) {
        // type is already a String here and goes into the query string unchanged, so a value "1"
        // produces type=1 in the URL.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);

        GetRequest<ResponseBean<ImageListBean>> request = (GetRequest<ResponseBean<ImageListBean>>) OkGo.<ResponseBean<ImageListBean>>get(ApiConstant.url_get_scene_image_list).params(params);
        request.execute(new WApiCallback<ResponseBean<ImageListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<ImageListBean>> response) {
                ResponseBean<ImageListBean> data = response.body();
                if (data.isSuccess()) {
                    // The payload is typed as ImageListBean; on rejection the caller gets
                    // resultDesc, as with every other method in this class.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ImageListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 修改位置
     */
    public void postAutomationUpdateIndex(String sceneId, int sceneIndex, int sceneType, final CommonApiListener<Object> listener) {
        // uid, sceneId, sceneIndex and sceneType all go in one JSON body; sceneIndex 0 with
        // sceneType 1 is sent as "sceneIndex":0,"sceneType":1, both numbers.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("sceneId", sceneId);
        params.put("sceneIndex", sceneIndex);
        params.put("sceneType", sceneType);

        // The index is sent for one scene per call, so reordering several scenes takes one request
        // per moved scene, each answered on its own listener callback.
        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_get_automation_update_index).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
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
     * 获取通用自动化/情景列表
     */
    public void getCommonAutomationList(int sceneType, final CommonApiListener<AutomationListBean> listener) {
        // The body has the same shape as getAutomationList's but goes to a different endpoint, so
        // changing the parameters of one request does not change the other.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        params.put("uid", AppPrefs.getInstance().getUserId());

        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<AutomationListBean>> request = (PostRequest<ResponseBean<AutomationListBean>>) OkGo.<ResponseBean<AutomationListBean>>post(ApiConstant.url_get_common_automation_list).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<AutomationListBean>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<AutomationListBean>> response) {
                ResponseBean<AutomationListBean> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AutomationListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     *  设置通用自动化/情景列表
     */
    public void setCommonAutomationList(List<String> sceneIdList, final CommonApiListener<Object> listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The list goes under the key sceneId and is written as a JSON array: ids "a" and "b" give
        // "sceneId":["a","b"], an empty list gives "sceneId":[], and a null list drops the key.
        params.put("sceneId", sceneIdList);
        params.put("uid", AppPrefs.getInstance().getUserId());

        // HashMap gives no key order, so the order of sceneId and uid in the body can vary, which
        // does not change the JSON meaning.
        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_set_common_automation_list).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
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
     * 获取带分享信息的自动化/情景列表
     */
    public void getScenesWithShareInfo(int sceneType, final CommonApiListener<SceneShareInfoListBean> listener) {
        // The JSONObject is built directly instead of converting a HashMap, which gives the same
        // kind of body; getSharedAutomationList sends the same two keys to a different endpoint.
        JSONObject j = new JSONObject();
        j.put("uid", AppPrefs.getInstance().getUserId());
        j.put("sceneType", sceneType);

        String jsonParams = j.toJSONString();
        PostRequest<ResponseBean<SceneShareInfoListBean>> request = (PostRequest<ResponseBean<SceneShareInfoListBean>>) OkGo.<ResponseBean<SceneShareInfoListBean>>post(ApiConstant.url_get_share_automation_list).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<SceneShareInfoListBean>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<SceneShareInfoListBean>> response) {
                ResponseBean<SceneShareInfoListBean> data = response.body();
                if (data.isSuccess()) {
                    // The payload is typed as SceneShareInfoListBean, the same type that
                    // getSharedAutomationList returns, so both lists can go through one display
                    // path.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<SceneShareInfoListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /** 获取共享的自动化/情景列表 */
    public void getSharedAutomationList(int sceneType, final CommonApiListener<SceneShareInfoListBean> listener) {
        // The body has the same uid and sceneType keys as getScenesWithShareInfo, but the endpoint
        // is url_get_shared_automation_list.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        params.put("uid", AppPrefs.getInstance().getUserId());

        String jsonParams = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest<ResponseBean<SceneShareInfoListBean>> request = (PostRequest<ResponseBean<SceneShareInfoListBean>>) OkGo.<ResponseBean<SceneShareInfoListBean>>post(ApiConstant.url_get_shared_automation_list).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<SceneShareInfoListBean>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<SceneShareInfoListBean>> response) {
                ResponseBean<SceneShareInfoListBean> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<SceneShareInfoListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }


    /**
     * 获取模板详细信息
     */
    public void getAutomationTemplateDetail(String templateCode, int sceneType, final CommonApiListener<AutomationTemplateDetailBean> listener) {
        // templateCode, uid and sceneType go into the query string; sceneType is turned into text,
        // so 2 is sent as sceneType=2.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("templateCode", templateCode);
        params.put("sceneType", String.valueOf(sceneType));

        // The reply is typed as AutomationTemplateDetailBean, the same type that
        // saveAutomationTemplateDetail takes, so a fetched detail can be edited and sent back.
        GetRequest<ResponseBean<AutomationTemplateDetailBean>> request = (GetRequest<ResponseBean<AutomationTemplateDetailBean>>) OkGo.<ResponseBean<AutomationTemplateDetailBean>>get(ApiConstant.url_get_template_detail_info).params(params);
        request.execute(new WApiCallback<ResponseBean<AutomationTemplateDetailBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<AutomationTemplateDetailBean>> response) {
                ResponseBean<AutomationTemplateDetailBean> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AutomationTemplateDetailBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });

    }


    /**
     * 保存 模板详细信息
     */
    public void saveAutomationTemplateDetail(AutomationTemplateDetailBean detail, final CommonApiListener<Object> listener) {
        // toJSON turns the bean's properties into a JSONObject, which is then written out as the
        // body; the cast relies on toJSON returning a JSONObject for a plain bean.
        String jsonParams = ((JSONObject) JSON.toJSON(detail)).toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_save_template_detail_info).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    // Saving reports only acceptance; the payload is untyped and is passed on as
                    // parsed.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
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
     * 获取多联控制器列表
     */
    public void getMultiControlList(final CommonApiListener<MultiControlListBean> listener) {
        JSONObject j = new JSONObject();
        // controllerType is fixed at 0 here, while addMultiControl and updateMultiControl send the
        // bean's own controllerType, so this list request asks only for type 0.
        j.put("controllerType", 0);
        j.put("uid", AppPrefs.getInstance().getUserId());

        String jsonParams = j.toJSONString();
        PostRequest<ResponseBean<MultiControlListBean>> request = (PostRequest<ResponseBean<MultiControlListBean>>) OkGo.<ResponseBean<MultiControlListBean>>post(ApiConstant.url_get_multi_control_list).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<MultiControlListBean>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<MultiControlListBean>> response) {
                ResponseBean<MultiControlListBean> data = response.body();
                if (data.isSuccess()) {
                    // The payload is typed as MultiControlListBean; on rejection the server text
                    // is passed on with code -1.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MultiControlListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 删除多联控制器
     */
    public void deleteMultiControl(String controllerId, final CommonApiListener<Object> listener) {
        // Only controllerId is sent, e.g. {"controllerId":"c1"}; nothing is checked locally before
        // the request goes out.
        JSONObject j = new JSONObject();
        j.put("controllerId", controllerId);

        String jsonParams = j.toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_delete_multi_control).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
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
     * 添加多联控制器
     */
    public void addMultiControl(MultiControlBean multiControlBean, final CommonApiListener<MultiControlBean> listener) {
        // Chosen fields are copied instead of serializing the whole bean. controllerId is not
        // sent, which is what separates this body from updateMultiControl's.
        JSONObject j = new JSONObject();
        j.put("name", multiControlBean.name);
        j.put("icon", multiControlBean.icon);
        // enable is written as the constant 1 rather than taken from the bean, so every controller
        // added through this method is sent as enabled.
        j.put("enable", 1);
        j.put("detail", multiControlBean.detail);
        j.put("controllerType", multiControlBean.controllerType);

        String jsonParams = j.toJSONString();
        PostRequest<ResponseBean<MultiControlBean>> request = (PostRequest<ResponseBean<MultiControlBean>>) OkGo.<ResponseBean<MultiControlBean>>post(ApiConstant.url_add_multi_control).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<MultiControlBean>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<MultiControlBean>> response) {
                ResponseBean<MultiControlBean> data = response.body();
                if (data.isSuccess()) {
                    // The reply is typed as MultiControlBean, so the caller gets back the
                    // controller object the server returns, not the one it passed in.
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MultiControlBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 更新多联控制器
     */
    public void updateMultiControl(MultiControlBean multiControlBean, final CommonApiListener<Object> listener) {
        // controllerId comes first to name the controller being changed. The remaining fields
        // match addMultiControl, including the constant enable 1, so each update through this
        // method also sends enable 1.
        JSONObject j = new JSONObject();
        j.put("controllerId", multiControlBean.controllerId);
        j.put("name", multiControlBean.name);
        j.put("icon", multiControlBean.icon);
        j.put("enable", 1);
        j.put("detail", multiControlBean.detail);
        j.put("controllerType", multiControlBean.controllerType);

        // detail and icon are put in as the bean holds them; fastjson writes nested values as JSON
        // and drops null ones by default.
        String jsonParams = j.toJSONString();
        PostRequest<ResponseBean<Object>> request = (PostRequest<ResponseBean<Object>>) OkGo.<ResponseBean<Object>>post(ApiConstant.url_update_multi_control).upJson(jsonParams);
        request.execute(new WApiCallback<ResponseBean<Object>>(jsonParams) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> data = response.body();
                if (data.isSuccess()) {
                    listener.onSuccess(data.data);
                } else {
                    listener.onFail(-1, data.resultDesc);
                }
            }
            // Failure handling matches the other methods: the base callback runs first, then the
            // listener gets -1 with the localized service-error text.
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

}
