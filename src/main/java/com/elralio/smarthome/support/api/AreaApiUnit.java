/*
 * Client for the user's area hierarchy: it fetches, creates, renames and deletes areas and assigns
 * devices to them, and every request carries the stored user id. getAreaInfo reshapes the flat
 * server list into a tree of up to three levels before delivering it. refreshAreaCacheNet stores
 * that tree and its code index in the application's DB manager. After a server success, rename and
 * delete also patch the shared device cache and post AreaEvent and DeviceEvent on the default
 * EventBus so listening screens refresh. Every server or transport failure in this class reaches
 * the listener with code -1.
 */
package com.elralio.smarthome.support.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.api.bean.area.AreaListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.AreaEvent;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AreaApiUnit {
    private static AreaApiUnit instance;

    /**
     * Lazily creates the single instance, testing the field again under the class lock so that
     * concurrent first calls build only one.
     */
    public static AreaApiUnit getInstance() {
        if (instance == null) {
            synchronized (AreaApiUnit.class) {
                if (instance == null) {
                    instance = new AreaApiUnit();
                }
            }
        }
        return instance;
    }

    private AreaApiUnit() {
    }

    /**
     * 获取所有区域及其子级区域
     */
    public void getAreaInfo(final CommonApiListener<AreaListBean> listener) {
        // Requests all areas for the user, with "code" set to null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppPrefs.getInstance().getUserId());
        jsonObject.put("code", null);
        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<AreaListBean>>post(ApiConstant.url_area_info)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<AreaListBean>>(json) {
                    @Override
                    public ResponseBean<AreaListBean> convertResponse(okhttp3.Response response) throws Throwable {
                        ResponseBean<AreaListBean> res = super.convertResponse(response);
                        if (res.isSuccess() && res.data != null && res.data.areas != null) {
                            res.data.areasMap = new HashMap<>();
                            HashMap<String, AreaBean> areaMap1 = new HashMap<>();
                            HashMap<String, AreaBean> areaMap2 = new HashMap<>();
                            List<AreaBean> areas = res.data.areas;
                            // Pass one walks backwards so remove(i) never shifts an element that
                            // has not been visited yet. Every area of any level enters areasMap by
                            // code. With duplicate codes, the entry nearer the front of the list
                            // wins, because it is put last. Level-1 areas are moved out of the
                            // list into areaMap1.
                            for (int i = areas.size() - 1; i >= 0; i--) {
                                AreaBean bean = areas.get(i);
                                res.data.areasMap.put(bean.code, bean);
                                if (bean.level == 1) {
                                    areaMap1.put(bean.code, bean);
                                    areas.remove(i);
                                }
                            }
                            // Pass two attaches each level-2 area to its level-1 parent's child
                            // list, creating the list on first use. Since the walk is backwards,
                            // children end up in reverse of server order.
                            for (int i = areas.size() - 1; i >= 0; i--) {
                                AreaBean bean = areas.get(i);
                                if (bean.level == 2) {
                                    if (bean.parentCode != null) {
                                        AreaBean parent = areaMap1.get(bean.parentCode);
                                        if (parent != null) {
                                            if (parent.child == null) {
                                                parent.child = new ArrayList<>();
                                            }
                                            parent.child.add(bean);
                                        }
                                    }
                                    // A level-2 area is indexed and removed even when its parent
                                    // is missing or unknown. It then drops out of the tree, but
                                    // its level-3 children can still attach to it.
                                    areaMap2.put(bean.code, bean);
                                    areas.remove(i);
                                }
                            }
                            // Pass three attaches level-3 areas to level-2 parents. These are not
                            // removed from the list, because the list is discarded next. Areas of
                            // any other level appear only in areasMap.
                            for (int i = areas.size() - 1; i >= 0; i--) {
                                AreaBean bean = areas.get(i);
                                if (bean.level == 3) {
                                    if (bean.parentCode != null) {
                                        AreaBean amt2Parent = areaMap2.get(bean.parentCode);
                                        if (amt2Parent != null) {
                                            if (amt2Parent.child == null) {
                                                amt2Parent.child = new ArrayList<>();
                                            }
                                            amt2Parent.child.add(bean);
                                        }
                                    }
                                }
                            }
                            // The top level becomes the values of a HashMap, so the order of root
                            // areas follows hash iteration, not the server's order.
                            res.data.areas = new ArrayList<>(areaMap1.values());
                        }
                        return res;
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<AreaListBean>> response) {
                        // The tree built in convertResponse arrives here already assembled in
                        // res.data.
                        ResponseBean<AreaListBean> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            listener.onFail(-1, res.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<AreaListBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Fetches the area tree and replaces the local area store with it. The listener may be null;
     * on failure it receives getAreaInfo's code, which is always -1.
     */
    public void refreshAreaCacheNet(final CommonApiListener<AreaListBean> listener) {
        getAreaInfo(new CommonApiListener<AreaListBean>() {
            @Override
            public void onSuccess(AreaListBean data) {
                // clearAll runs on every successful fetch before anything is stored. If the
                // response has no area list, the store is left cleared.
                MainApplication.getInstance().getDbManager().clearAll();
                if (data != null && data.areas != null) {
                    MainApplication.getInstance().getDbManager().setAreas(data.areas);
                    MainApplication.getInstance().getDbManager().setAreasMap(data.areasMap);
                }
                // The AreaEvent with code 0 and no payload is posted even when nothing was stored,
                // so observers re-read the store after every successful refresh.
                EventBus.getDefault().post(new AreaEvent(0, null));
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onFail(int resultCode, String resultDesc) {
                if (listener != null) {
                    listener.onFail(resultCode, resultDesc);
                }
            }
        });
    }

    /**
     * 添加区域
     */
    public void addArea(String name, int level, String parentCode, final CommonApiListener<AreaBean> listener) {
        // Creates an area at the given level under parentCode. The new AreaBean from the server
        // goes to the listener, and the local store is not touched here.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppPrefs.getInstance().getUserId());
        jsonObject.put("name", name);
        jsonObject.put("level", level);
        jsonObject.put("parentCode", parentCode);
        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<AreaBean>>post(ApiConstant.url_area_add)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<AreaBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<AreaBean>> response) {
                        ResponseBean<AreaBean> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            listener.onFail(-1, res.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<AreaBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * 修改区域信息
     */
    public void modifyAreaInfo(final AreaBean areaBean, final CommonApiListener<Object> listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppPrefs.getInstance().getUserId());
        jsonObject.put("code", areaBean.code);
        jsonObject.put("name", areaBean.name);
        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_area_modify)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> res = response.body();
                        if (res.isSuccess()) {
                            // Local state changes only after the server confirms. If the area is
                            // found in the DB manager, it is renamed in place and an AreaEvent
                            // with code 1 carries that cached bean.
                            AreaBean cache = MainApplication.getInstance().getDbManager().findArea(areaBean.code);
                            if (cache != null) {
                                cache.name = areaBean.name;
                                EventBus.getDefault().post(new AreaEvent(1, cache));
                            }
                            // Every cached device whose areaCode matches gets the new name.
                            // TextUtils.equals treats two nulls as equal, so a null area code
                            // would match devices that have no area.
                            for (Device device : MainApplication.getInstance().getDeviceCache().getDevices()) {
                                if (TextUtils.equals(areaBean.code, device.areaCode)) {
                                    device.areaName = areaBean.name;
                                }
                            }
                            // The DeviceEvent is posted whether or not any device matched, and
                            // before the listener is told of success.
                            EventBus.getDefault().post(new DeviceEvent(0, null));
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
     * 删除区域
     */
    public void deleteArea(final AreaBean areaBean, final CommonApiListener<Object> listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppPrefs.getInstance().getUserId());
        jsonObject.put("code", areaBean.code);
        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_area_delete)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> res = response.body();
                        if (res.isSuccess()) {
                            // The AreaEvent with code 3 carries the caller's bean and goes out
                            // before the device cache is updated. Observers that read devices at
                            // this moment still see the old area fields.
                            EventBus.getDefault().post(new AreaEvent(3, areaBean));
                            // Devices that were in the deleted area are left with no area by
                            // nulling both their code and their name.
                            for (Device device : MainApplication.getInstance().getDeviceCache().getDevices()) {
                                if (TextUtils.equals(areaBean.code, device.areaCode)) {
                                    device.areaCode = null;
                                    device.areaName = null;
                                }
                            }
                            EventBus.getDefault().post(new DeviceEvent(0, null));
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
     * 修改区域中的设备列表
     */
    public void modifyThingArea(String code, String thingId, final CommonApiListener<Object> listener) {
        // Assigns one device to the area with this code. Only the listener is notified, and no
        // local cache or event is updated.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppPrefs.getInstance().getUserId());
        jsonObject.put("code", code);
        jsonObject.put("thingId", thingId);
        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_area_add_thing)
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
     * 批量修改区域中的设备列表
     */
    public void batchModifyThingArea(String code, List<String> thingIds, final CommonApiListener<Object> listener) {
        // Same as modifyThingArea but for a list of device ids sent under "thingIds", in one
        // request.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppPrefs.getInstance().getUserId());
        jsonObject.put("code", code);
        jsonObject.put("thingIds", thingIds);
        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_area_add_batch_things)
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
     * 获取该区域下所有设备列表
     */
    public void getAreaDevices(String code, final CommonApiListener<DeviceListBean> listener) {
        // GET with uid and area code as query parameters. The device list is returned as-is.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("code", code);
        OkGo.<ResponseBean<DeviceListBean>>get(ApiConstant.url_area_things)
                .params(params)
                .execute(new WApiCallback<ResponseBean<DeviceListBean>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        ResponseBean<DeviceListBean> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            listener.onFail(-1, res.resultDesc);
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
     * 获取不在区域中的设备列表
     */
    public void getOutAreaDevices(final CommonApiListener<DeviceListBean> listener) {
        // GET with only the uid, for devices not assigned to any area.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        OkGo.<ResponseBean<DeviceListBean>>get(ApiConstant.url_area_outArea_things)
                .params(params)
                .execute(new WApiCallback<ResponseBean<DeviceListBean>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        ResponseBean<DeviceListBean> res = response.body();
                        if (res.isSuccess()) {
                            listener.onSuccess(res.data);
                        } else {
                            listener.onFail(-1, res.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }
}
