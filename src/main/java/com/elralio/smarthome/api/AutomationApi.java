/*
 * Wraps the server's automation, template, share-list and multi-control endpoints as asynchronous
 * OkGo requests. Each method builds its arguments and sends them in one of two ways: as a JSON
 * body for a POST through upJson, or as query parameters for a GET. The same arguments are handed
 * to a BaseResponseCallback. When a reply arrives, the ResponseBean envelope is unwrapped: on
 * success its data goes to the caller's ResultCallback, otherwise the server's resultDesc becomes
 * the failure message. Transport errors report a localized Service_Error string instead. Every
 * failure path uses code -1, so callers can tell the two failure kinds apart only by the message.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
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
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state apart from the lazily created singleton. Each method returns as soon as the
 * request is queued, and results reach the caller only through the ResultCallback.
 */
public class AutomationApi {
    /**
     * Null until the first getInstance call creates it; after that the same object is returned
     * every time.
     */
    private static AutomationApi instance;

    private AutomationApi() {
    }

    /**
     * Double-checked lazy creation. The outer null test skips locking once the instance exists.
     * The inner test, made while holding the class lock, stops two threads that both passed the
     * outer test from each creating an instance.
     */
    public static AutomationApi getInstance() {
        if (instance == null) {
            synchronized (AutomationApi.class) {
                if (instance == null) {
                    instance = new AutomationApi();
                }
            }
        }
        return instance;
    }

    /**
     * 增加家庭控制
     */
    public void addMultiControl(MultiControlBean controllerBean, final ResultCallback<MultiControlBean> resultCallback) {
        // Builds the body field by field rather than serializing the whole bean, so only these
        // five fields are sent. controllerId is left out here, unlike in updateMultiControl, which
        // adds it to pick the controller to change.
        JSONObject args = new JSONObject();
        args.put("name", controllerBean.name);
        args.put("icon", controllerBean.icon);
        // enable is fixed at 1 rather than read from the bean.
        args.put("enable", 1);
        args.put("detail", controllerBean.detail);
        args.put("controllerType", controllerBean.controllerType);
        String params = args.toJSONString();
        // upJson makes the string the request body, sent as JSON.
        PostRequest request = OkGo.post(ApiUrls.addSceneCtrUrl).upJson(params);
        // The raw JSON string is also passed to the base callback. The reply's generic type makes
        // it parse as a ResponseBean wrapping a MultiControlBean, which is what reaches the caller
        // on success.
        request.execute(new BaseResponseCallback<ResponseBean<MultiControlBean>>(params) {
            @Override
            public void onError(Response<ResponseBean<MultiControlBean>> response) {
                // The base callback's own onError runs first. Only then does the caller get -1
                // with the localized Service_Error text; no reply body is consulted on this path.
                super.onError(response);

                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<MultiControlBean>> response) {
                ResponseBean<MultiControlBean> m2bRespBean = response.body();
                // A reply that arrives but whose envelope does not report success still ends in
                // onFailure with -1, carrying the server's resultDesc as the message. The caller
                // gets exactly one of onSuccess or onFailure from this branch.
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 删除家庭控制
     */
    public void removeMultiControl(String controllerId, final ResultCallback<Object> resultCallback) {
        // Only the controller id goes in the body. On success the envelope's data is passed
        // through untyped as Object, and callers of delete-style methods are free to ignore it.
        JSONObject args = new JSONObject();
        args.put("controllerId", controllerId);
        String params = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.deleteSceneCtrUrl).upJson(params);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 获取自动化详情
     */
    public void getAutomationDetail(String sceneId, final ResultCallback<AutomationDetailBean> resultCallback) {
        // Builds a Map and lets fastjson convert it. JSON.toJSON turns a Map into a JSONObject,
        // which is why the cast holds. For sceneId "s1" the body is {"sceneId":"s1"}.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneId", sceneId);
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.sceneDetailInfoUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<AutomationDetailBean>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<AutomationDetailBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<AutomationDetailBean>> response) {
                ResponseBean<AutomationDetailBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 获取自动化列表（根据类型）
     */
    public void getAutomationList(int sceneType, final ResultCallback<AutomationListBean> resultCallback) {
        // The body carries sceneType and the stored user id. For sceneType 1 and uid "u1", both
        // keys appear in the posted JSON object.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        // The user id is read from AppPrefs at call time, so the list belongs to whichever user is
        // stored when the request is built.
        params.put("uid", AppPrefs.getInstance().getUserId());
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.sceneListUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<AutomationListBean>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<AutomationListBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<AutomationListBean>> response) {
                ResponseBean<AutomationListBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 获取模板详情
     */
    public void getAutomationTemplateDetail(String templateCode, int sceneType, final ResultCallback<AutomationTemplateDetailBean> resultCallback) {
        // A GET whose String-valued map becomes query parameters. For that reason sceneType is
        // converted with String.valueOf, so 2 is sent as "2". The base callback receives this map
        // rather than a JSON string.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("templateCode", templateCode);
        params.put("sceneType", String.valueOf(sceneType));
        // params on a GetRequest appends the map entries to the URL instead of sending a body.
        GetRequest request = OkGo.get(ApiUrls.sceneTemplateDetailInfoUrl).params(params);
        request.execute(new BaseResponseCallback<ResponseBean<AutomationTemplateDetailBean>>(params) {
            @Override
            public void onError(Response<ResponseBean<AutomationTemplateDetailBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<AutomationTemplateDetailBean>> response) {
                ResponseBean<AutomationTemplateDetailBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * Fetches by id with a GET to the template task detail URL. The reply is parsed as an
     * AutomationDetailBean, the same type getAutomationDetail gets back from its POST.
     */
    public void getAutomationById(String id, final ResultCallback<AutomationDetailBean> resultCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        GetRequest request = OkGo.get(ApiUrls.sceneTemplateTaskDetailUrl).params(params);
        request.execute(new BaseResponseCallback<ResponseBean<AutomationDetailBean>>(params) {
            @Override
            public void onError(Response<ResponseBean<AutomationDetailBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<AutomationDetailBean>> response) {
                ResponseBean<AutomationDetailBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 获取用户自动化列表（已安装）
     */
    public void getUserAutomationList(int sceneType, final ResultCallback<AutomationListBean> resultCallback) {
        // Same body shape as getAutomationList, sceneType plus the stored user id, but posted to
        // the common-scenes list URL.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        params.put("uid", AppPrefs.getInstance().getUserId());
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.commonScenesListUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<AutomationListBean>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<AutomationListBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<AutomationListBean>> response) {
                ResponseBean<AutomationListBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 获得能力列表（动作）
     */
    public void getActionAbilities(String thingId, int type, final ResultCallback<ActionAbilityListBean> resultCallback) {
        // Shares the ability-list URL with getTriggerAbilities. The only body difference between
        // the two is the constant type value: 2 here and 0 there. The reply here is parsed as
        // ActionAbilityListBean.
        Map<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        // The value 2 is a literal, so every call from this method posts type 2 together with the
        // given thing id.
        params.put("type", 2);
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.sceneAbilityListUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<ActionAbilityListBean>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<ActionAbilityListBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<ActionAbilityListBean>> response) {
                ResponseBean<ActionAbilityListBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 智感能力列表（条件）
     */
    public void getTriggerAbilities(String thingId, int type, final ResultCallback<TriggerAbilityListBean> resultCallback) {
        // Posts the thing id with type 0 to the same ability-list URL as getActionAbilities, and
        // parses the reply as TriggerAbilityListBean instead.
        Map<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("type", 0);
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.sceneAbilityListUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<TriggerAbilityListBean>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<TriggerAbilityListBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<TriggerAbilityListBean>> response) {
                ResponseBean<TriggerAbilityListBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 查询多控列表
     */
    public void getMultiControlList(final ResultCallback<MultiControlListBean> resultCallback) {
        // Takes no filter from the caller. controllerType is fixed at 0 and uid comes from
        // AppPrefs, so the list is for whichever user is stored at call time.
        JSONObject args = new JSONObject();
        args.put("controllerType", 0);
        args.put("uid", AppPrefs.getInstance().getUserId());
        String params = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.sceneCtrListUrl).upJson(params);
        request.execute(new BaseResponseCallback<ResponseBean<MultiControlListBean>>(params) {
            @Override
            public void onError(Response<ResponseBean<MultiControlListBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<MultiControlListBean>> response) {
                ResponseBean<MultiControlListBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 获取图片列表（自动化列表图标）
     */
    public void getImageList(String type, final ResultCallback<ImageListBean> resultCallback) {
        // A GET whose only query parameter is the caller's type string. The reply is parsed as
        // ImageListBean.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        GetRequest request = OkGo.get(ApiUrls.scenePicListUrl).params(params);
        request.execute(new BaseResponseCallback<ResponseBean<ImageListBean>>(params) {
            @Override
            public void onError(Response<ResponseBean<ImageListBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<ImageListBean>> response) {
                ResponseBean<ImageListBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * Builds the JSONObject directly rather than going through a Map. It posts the stored user id
     * and sceneType to the share-list URL and parses the reply as SceneShareInfoListBean.
     */
    public void getSceneShareList(int sceneType, final ResultCallback<SceneShareInfoListBean> resultCallback) {
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("sceneType", sceneType);
        String params = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.shareListUrl).upJson(params);
        request.execute(new BaseResponseCallback<ResponseBean<SceneShareInfoListBean>>(params) {
            @Override
            public void onError(Response<ResponseBean<SceneShareInfoListBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<SceneShareInfoListBean>> response) {
                ResponseBean<SceneShareInfoListBean> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * Differs from getAutomationTemplateDetail in three ways: it sends the template's id rather
     * than a templateCode, it uses a different URL, and it returns TemplateDetailBean. The
     * callback parameter is not declared final, but it is never reassigned, so the anonymous
     * callback can still capture it.
     */
    public void getTemplateDetail(String id, int sceneType, ResultCallback<TemplateDetailBean> resultCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("id", id);
        params.put("sceneType", String.valueOf(sceneType));
        GetRequest request = OkGo.get(ApiUrls.sceneTemplateDetailUrl).params(params);
        request.execute(new BaseResponseCallback<ResponseBean<TemplateDetailBean>>(params) {
            @Override
            public void onError(Response<ResponseBean<TemplateDetailBean>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<TemplateDetailBean>> response) {
                ResponseBean<TemplateDetailBean> responseBean = response.body();
                if (responseBean.isSuccess()) {
                    resultCallback.onSuccess(responseBean.data);
                } else {
                    resultCallback.onFailure(-1, responseBean.resultDesc);
                }
            }
        });
    }

    /**
     * 添加自动化
     */
    public void addAutomation(AutomationDetailBean automationDetailBean, final ResultCallback<Object> resultCallback) {
        // The whole bean is serialized by fastjson, so the body mirrors the bean's properties. By
        // default fastjson leaves out fields whose value is null, so unset properties are absent
        // rather than sent as null.
        String params = JSON.toJSONString(automationDetailBean);
        PostRequest request = OkGo.post(ApiUrls.addSceneUrl).upJson(params);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 删除自动化
     */
    public void deleteAutomation(String sceneId, final ResultCallback<Object> resultCallback) {
        // Deletes one scene by its id. removeAutomations, by contrast, posts a list of ids to the
        // set-common-scenes URL.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneId", sceneId);
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.deleteSceneUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 修改自动化使能状态
     */
    public void setAutomationEnabled(String sceneId, int enable, final ResultCallback<Object> resultCallback) {
        // The caller chooses the enable value, and it is sent as given, unlike the multi-control
        // calls, which fix enable at 1.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneId", sceneId);
        params.put("enable", enable);
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.enableSceneUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 执行自动化
     */
    public void runAutomation(String sceneId, final ResultCallback<Object> resultCallback) {
        // Asks the server to execute the scene with this id. Success carries whatever data the
        // envelope holds, typed as Object.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneId", sceneId);
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.executeSceneUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 修改自动化
     */
    public void updateAutomation(AutomationDetailBean automationDetailBean, final ResultCallback<Object> resultCallback) {
        // Uses the same whole-bean serialization as addAutomation, but posts to the update URL.
        String params = JSON.toJSONString(automationDetailBean);
        PostRequest request = OkGo.post(ApiUrls.updateSceneUrl).upJson(params);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 修改自动化排序
     */
    public void updateSceneIndex(String sceneId, int sceneIndex, int sceneType, final ResultCallback<Object> resultCallback) {
        // Sends the new position together with the scene type and the stored user id. Moving scene
        // "s1" to index 3 within type 1 posts sceneId "s1", sceneIndex 3, sceneType 1 and the
        // current uid.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("sceneId", sceneId);
        params.put("sceneIndex", sceneIndex);
        params.put("sceneType", sceneType);
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.updateSceneIndexUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    public void saveAutomationTemplate(AutomationTemplateDetailBean detailBean, final ResultCallback<Object> resultCallback) {
        // Converts the bean to a JSONObject and then to a string, giving the same kind of body
        // that JSON.toJSONString gives in addAutomation. The cast holds because fastjson turns a
        // bean into a JSONObject.
        String params = ((JSONObject) JSON.toJSON(detailBean)).toJSONString();
        PostRequest request = OkGo.post(ApiUrls.saveTemplateSceneUrl).upJson(params);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    public void removeAutomations(List<String> sceneIds, final ResultCallback<Object> resultCallback) {
        // The list is stored under the singular key sceneId and serializes as a JSON array, so ids
        // "a" and "b" give "sceneId":["a","b"]. An empty list posts an empty array.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneId", sceneIds);
        // Posted along with the stored user id to the set-common-scenes URL.
        params.put("uid", AppPrefs.getInstance().getUserId());
        JSONObject args = (JSONObject) JSON.toJSON(params);
        String paramsStr = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.setCommonScenesUrl).upJson(paramsStr);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(paramsStr) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }

    /**
     * 更新家庭控制
     */
    public void updateMultiControl(MultiControlBean controllerBean, final ResultCallback<Object> resultCallback) {
        // Sends the same fields as addMultiControl plus controllerId. enable is again fixed at 1,
        // and on success the reply's data arrives as Object, not as a MultiControlBean.
        JSONObject args = new JSONObject();
        args.put("controllerId", controllerBean.controllerId);
        args.put("name", controllerBean.name);
        args.put("icon", controllerBean.icon);
        args.put("enable", 1);
        args.put("detail", controllerBean.detail);
        args.put("controllerType", controllerBean.controllerType);
        String params = args.toJSONString();
        PostRequest request = OkGo.post(ApiUrls.updateSceneCtrUrl).upJson(params);
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);

                resultCallback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> m2bRespBean = response.body();
                if (m2bRespBean.isSuccess()) {
                    resultCallback.onSuccess(m2bRespBean.data);
                } else {
                    resultCallback.onFailure(-1, m2bRespBean.resultDesc);
                }
            }
        });
    }
}
