/*
 * Handles plain-JSON account notices by switching on the cmd field, with no decoding step, unlike
 * the data and status listeners. A login notice for the stored user id triggers a logout on the
 * main thread. Withdrew and unbind drop one device from the cache, and share refetches the device
 * list. Other cmd values are ignored, and any exception is printed and swallowed.
 */
package com.elralio.smarthome.mqtt.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * MQTT notice消息处理
 */

public class MqttNoticeListener implements MqttMessageListener {
    @Override
    public void onMessage(String topic, String message) {
        try {
            Logger2.infoWithTag("MQTTUnit:Notice:", message);
            JSONObject args = JSON.parseObject(message);
            String cmd = args.getString("cmd");
            if ("login".equals(cmd)) {
                // 账号登录通知
                String uId = args.getString("uId");
                // TextUtils.equals also treats two nulls as equal, so a notice without uId matches
                // when no user id is stored.
                if (TextUtils.equals(AppPrefs.getInstance().getUserId(), uId)) {
                    reloadAfterLogin();
                }
            } else if ("withdrew".equals(cmd) || "unbind".equals(cmd)) {
                // 撤销设备权限通知
                String thingId = args.getString("thingId");
                removeDevice(thingId);
            } else if ("share".equals(cmd)) {
                // 分享通知，重新获取设备列表
                handleShare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前账号的登录通知
     */
    private void reloadAfterLogin() {
        // The logout is posted to the main looper rather than run on the thread that delivered the
        // notice.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 退出当前账号，并且界面通知
                MainApplication.getInstance().logoutWithReason(true, 1);
            }
        });
    }

    /**
     * 撤销设备 通知
     *
     * @param thingId 设备ID
     */
    private void removeDevice(String thingId) {
        Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
        // An unknown thing id changes nothing and posts no event.
        if (device != null) {
            MainApplication.getInstance().getDeviceCache().remove(device);
            EventBus.getDefault().post(new DeviceEvent(3, device));
        }
    }

    /**
     * 共享通知，重新获取设备列表
     */
    private void handleShare() {
        // The null argument is passed straight to fetchAllDevices, as in the data dispatcher.
        DeviceRepository.getInstance().fetchAllDevices(null);
    }
}
