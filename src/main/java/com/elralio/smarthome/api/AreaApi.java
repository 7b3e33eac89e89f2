/*
 * Wraps the server's room (area) endpoints: each method sends the current user id plus its own
 * fields, either as a JSON POST body or as GET query parameters. Each reply is checked with
 * isSuccess and handed to a ResultCallback. A failure always carries code -1, with either the
 * server's resultDesc or the localized Service_Error text. getAreaList rebuilds the flat area list
 * into a tree of up to three levels before the caller sees it. deleteArea and updateArea also
 * patch the in-memory device cache and post EventBus events. syncAreas uses getAreaList to replace
 * what DbManager holds.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import android.text.TextUtils;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.api.bean.area.AreaListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.AreaEvent;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class AreaApi {

    /**
     * Holds the one shared instance, created lazily by getInstance.
     */
    private static AreaApi instance;

    /**
     * Private so that instances can only come from getInstance.
     */
    private AreaApi() {
    }

    public static AreaApi getInstance(){
        // The outer check avoids taking the lock once the instance exists; the inner check, made
        // under the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null){
            synchronized (AreaApi.class){
                if (instance == null){
                    instance = new AreaApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取房间列表
     */
    public void getAreaList(final ResultCallback<AreaListBean> callback){
        // The body carries the user id and a code entry set to null; the same serialized string is
        // also given to the BaseResponseCallback constructor.
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("code", null);
        final String content = args.toJSONString();

        ((PostRequest) OkGo.post(ApiUrls.areaInfoUrl).upJson(content))
                .execute(new BaseResponseCallback<ResponseBean<AreaListBean>>(content) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ResponseBean<AreaListBean>> response) {
                        final ResponseBean<AreaListBean> resp = response.body();
                        // A reply that arrives but is not marked successful is reported as failure
                        // -1 with the server's own description.
                        if (resp.isSuccess()){
                            callback.onSuccess(resp.data);
                        }else {
                            callback.onFailure(-1,resp.resultDesc);
                        }
                    }
                    @Override
                    public void onError(com.lzy.okgo.model.Response<ResponseBean<AreaListBean>> response) {
                        // The base handling runs first, then the caller gets -1 with the generic
                        // Service_Error string instead of any server text.
                        super.onError(response);
                        callback.onFailure(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    // OkGo calls convertResponse to produce the body before onSuccess receives it,
                    // so the tree is already built when the caller's callback runs.
                    @Override
                    public ResponseBean<AreaListBean> convertResponse(Response response) throws Throwable {
                        final ResponseBean<AreaListBean> body =
                                (ResponseBean<AreaListBean>) super.convertResponse(response);
                        // A failed or empty reply is returned untouched; onSuccess then checks
                        // isSuccess again and reports the failure.
                        if (body.isSuccess()){
                            if (body.data !=null && body.data.areas != null){
                                // areasMap indexes every area of every level by code, filled
                                // before any entry is removed from the list.
                                body.data.areasMap = new HashMap<>();

                                // 按层级组装成树，只保留第一级房间作为根
                                final HashMap<String, AreaBean> areas1 = new HashMap<>();
                                final HashMap<String, AreaBean> areas2 = new HashMap<>();
                                final List<AreaBean> areaList = body.data.areas;

                                // Walking from the end lets remove(i) drop items without shifting
                                // the ones not yet visited; for [A(level 1), B(level 2), C(level
                                // 1)], i=2 removes C, i=1 keeps B, i=0 removes A, leaving [B].
                                for (int i = areaList.size()-1 ; i>=0 ; i--){
                                    final AreaBean areaBean = areaList.get(i);
                                    // With duplicate codes, the later put wins; because the walk
                                    // runs backwards, that is the entry nearest the front of the
                                    // server list.
                                    body.data.areasMap.put(areaBean.code,areaBean);
                                    if (areaBean.level == 1){
                                        areas1.put(areaBean.code, areaBean);
                                        areaList.remove(i);
                                    }
                                }
                                // This pass sees only entries that are not level 1; each level-2
                                // entry is attached to its level-1 parent and removed, so the
                                // third pass sees only the rest.
                                for (int i = areaList.size()-1 ; i>=0 ; i--){
                                    final AreaBean areaBean = areaList.get(i);
                                    if (areaBean.level == 2){
                                        // A level-2 area with no parentCode, or whose parent is
                                        // absent from areas1, is still indexed in areas2. It ends
                                        // up in no tree, so it reaches the caller only through
                                        // areasMap.
                                        if (areaBean.parentCode != null){
                                            final AreaBean parentArea = areas1.get(areaBean.parentCode);
                                            if (parentArea != null){
                                                if (parentArea.child == null){
                                                    parentArea.child = new ArrayList<>();
                                                }
                                                // Children are appended in reverse server order
                                                // because of the backward walk: if the server lists
                                                // K1 then K2 under P, P.child becomes [K2, K1].
                                                parentArea.child.add(areaBean);
                                            }
                                        }

                                        // areas2 lets the next pass find level-2 parents by code.
                                        areas2.put(areaBean.code, areaBean);
                                        areaList.remove(i);
                                    }
                                }
                                // Level-3 entries are attached under their level-2 parents but not
                                // removed; that makes no difference, because the list is replaced
                                // right after. Entries of any other level appear only in areasMap.
                                for (int i = areaList.size()-1 ; i>=0 ; i--){
                                    final AreaBean areaBean = areaList.get(i);
                                    if (areaBean.level == 3){
                                        if (areaBean.parentCode != null){
                                            final AreaBean parentArea = areas2.get(areaBean.parentCode);
                                            if (parentArea != null){
                                                if (parentArea.child == null){
                                                    parentArea.child = new ArrayList<>();
                                                }
                                                parentArea.child.add(areaBean);
                                            }
                                        }
                                    }
                                }
                                // Only level-1 roots stay in areas, and their order follows
                                // HashMap iteration rather than the order the server sent.
                                body.data.areas = new ArrayList<AreaBean>(areas1.values());

                            }
                        }
                        // The same body object is returned whether or not it was restructured.
                        return body;
                    }
                });
    }

    /**
     * 添加房间
     */
    public void addArea(String name, int level, String parentCode,final ResultCallback<AreaBean> callback){
        // The body holds the user id, name, level and parentCode. The AreaBean the server returns
        // is passed straight to the caller; no cache or event is touched here.
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("name", name);
        args.put("level", level);
        args.put("parentCode", parentCode);
        final String content = args.toJSONString();

        ((PostRequest) OkGo.post(ApiUrls.areaAddUrl).upJson(content))
                .execute(new BaseResponseCallback<ResponseBean<AreaBean>>(content) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ResponseBean<AreaBean>> response) {
                        final ResponseBean<AreaBean> resp = response.body();
                        if (resp.isSuccess()){
                            callback.onSuccess(resp.data);
                        }else {
                            callback.onFailure(-1,resp.resultDesc);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<ResponseBean<AreaBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * 删除房间
     */
    public void deleteArea(final AreaBean area,final ResultCallback<Object> callback){
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        // The area is identified to the server by its code alone.
        args.put("code", area.code);
        final String content = args.toJSONString();

        ((PostRequest) OkGo.post(ApiUrls.areaDeleteUrl).upJson(content))
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ResponseBean<Object>> response) {
                        final ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()){
                            // The AreaEvent carrying 3 and the deleted area is posted first. Next,
                            // every cached device that pointed at this area loses its area code
                            // and name. A DeviceEvent with 0 and null follows, and the caller's
                            // callback runs last, after listeners have been told.
                            EventBus.getDefault().post(new AreaEvent(3,area));
                            for (Device device : MainApplication.getInstance().getDeviceCache().getDevices()){
                                // TextUtils.equals accepts null on either side, so devices with no
                                // area match only when area.code is itself null.
                                if (TextUtils.equals(area.code,device.areaCode)){
                                    device.areaCode = null;
                                    device.areaName = null;
                                }
                            }
                            // One DeviceEvent is posted after the loop, not one per device, even
                            // when no device changed.
                            EventBus.getDefault().post(new DeviceEvent(
                                    0,null));
                            callback.onSuccess(resp.data);
                        }else {
                            callback.onFailure(-1,resp.resultDesc);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        // A failed request leaves both the device cache and the events untouched.
                        callback.onFailure(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * 更新房间
     */
    public void updateArea(final AreaBean area,final ResultCallback<Object> callback){
        // The area argument carries the new name; only the code and that name are sent.
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("code", area.code);
        args.put("name", area.name);
        final String content = args.toJSONString();

        ((PostRequest) OkGo.post(ApiUrls.areaModifyUrl).upJson(content))
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ResponseBean<Object>> response) {
                        final ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()){
                            // The stored copy in DbManager is looked up by code and renamed in
                            // place, and only when it is found is the AreaEvent carrying 1 posted
                            // with that stored object.
                            AreaBean areaBean = MainApplication.getInstance().getDbManager().findArea(area.code);
                            if (areaBean != null){
                                areaBean.name = area.name;
                                EventBus.getDefault().post(new AreaEvent(1,areaBean));
                            }

                            // Cached devices are renamed whether or not DbManager held the area,
                            // so the device list stays consistent even without a stored copy.
                            for (Device device : MainApplication.getInstance().getDeviceCache().getDevices()){
                                if (TextUtils.equals(area.code,device.areaCode)){
                                    device.areaName = area.name;
                                }
                            }
                            EventBus.getDefault().post(new DeviceEvent(
                                    0,null));

                            // As in deleteArea, the callback runs after both events have been
                            // posted.
                            callback.onSuccess(resp.data);
                        }else {
                            callback.onFailure(-1,resp.resultDesc);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                });
    }

    /**
     * 绑定设备到房间
     */
    public void bindDevicesToArea(String areaCode, List<String> ids, final ResultCallback<Object> callback){
        // The whole id list goes to the server in one request as thingIds; neither the local
        // device cache nor DbManager is updated here.
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("code", areaCode);
        args.put("thingIds",ids);
        final String content = args.toJSONString();

        ((PostRequest) OkGo.post(ApiUrls.areaAddBatchThingsUrl).upJson(content))
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ResponseBean<Object>> response) {
                        final ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()){
                            callback.onSuccess(resp.data);
                        }else {
                            callback.onFailure(-1,resp.resultDesc);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * 从房间移除设备
     */
    public void removeDeviceFromArea(String areaCode, String deviceId, final ResultCallback<Object> callback){
        // Sends a single thingId together with the area code to areaAddThingUrl; the local cache
        // is left as it is.
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("code", areaCode);
        args.put("thingId",deviceId);
        final String content = args.toJSONString();

        ((PostRequest) OkGo.post(ApiUrls.areaAddThingUrl).upJson(content))
                .execute(new BaseResponseCallback<ResponseBean<Object>>(content) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ResponseBean<Object>> response) {
                        final ResponseBean<Object> resp = response.body();
                        if (resp.isSuccess()){
                            callback.onSuccess(resp.data);
                        }else {
                            callback.onFailure(-1,resp.resultDesc);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * 获取房间设备列表
     */
    public void getAreaDevices(String areaCode,final ResultCallback<DeviceListBean> callback){
        // This is a GET, so uid and code travel as query parameters, and the parameter map rather
        // than a JSON string is given to the callback constructor.
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("code", areaCode);

        ((GetRequest) OkGo.get(ApiUrls.areaThingsUrl).params(params))
                .execute(new BaseResponseCallback<ResponseBean<DeviceListBean>>(params) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ResponseBean<DeviceListBean>> response) {
                        final ResponseBean<DeviceListBean> resp = response.body();
                        if (resp.isSuccess()){
                            callback.onSuccess(resp.data);
                        }else {
                            callback.onFailure(-1,resp.resultDesc);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    public void getAllDevices(final ResultCallback<DeviceListBean> callback){
        // Only the user id is sent, to areaOutThingsUrl; the result is passed through without any
        // local processing.
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());

        ((GetRequest) OkGo.get(ApiUrls.areaOutThingsUrl).params(params))
                .execute(new BaseResponseCallback<ResponseBean<DeviceListBean>>(params) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ResponseBean<DeviceListBean>> response) {
                        final ResponseBean<DeviceListBean> resp = response.body();
                        if (resp.isSuccess()){
                            callback.onSuccess(resp.data);
                        }else {
                            callback.onFailure(-1,resp.resultDesc);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }


    /**
     * callback may be null here, unlike in the other methods, and each branch checks it before
     * use.
     */
    public void syncAreas(final ResultCallback<AreaListBean> callback){
        getAreaList(new ResultCallback<AreaListBean>() {
            @Override
            public void onFailure(int code, String error) {
                if (callback != null){
                    callback.onFailure(code, error);
                }
            }

            @Override
            public void onSuccess(AreaListBean areaList) {
                // DbManager is cleared before the data is checked, so a successful reply with no
                // areas leaves it empty rather than stale.
                MainApplication.getInstance().getDbManager().clearAll();
                if (areaList != null && areaList.areas != null){
                    // The stored list holds only the level-1 roots built in convertResponse, with
                    // deeper levels reachable through child; the map holds every level by code.
                    MainApplication.getInstance().getDbManager().setAreas(areaList.areas);
                    MainApplication.getInstance().getDbManager().setAreasMap(areaList.areasMap);
                }
                // The AreaEvent carrying 0 and null is posted after every successful fetch,
                // including an empty one, and before the caller's callback runs.
                EventBus.getDefault().post(new AreaEvent(0,null));
                if (callback != null){
                    callback.onSuccess(areaList);
                }
            }
        });
    }
}
