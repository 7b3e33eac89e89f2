/*
 * Handles notice messages sent as plain JSON, which are not decoded like data messages. The cmd
 * field picks the action. A login by the stored user id logs this app out. Withdrew or unbind
 * removes the thing from the shared device cache and posts an event, and share refreshes the
 * device list from the network. Unknown commands do nothing, and failures are printed and
 * swallowed.
 */
package com.elralio.smarthome.support.mqtt.parser;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;

import org.greenrobot.eventbus.EventBus;

public class NoticeMessageParser implements IMQTTMessageParser {
    @Override
    public void parseMessage(String topic, String messageBody) {
        try{
            Logger2.infoWithTag("MQTTUnit:Notice:", messageBody);
            JSONObject msg = JSON.parseObject(messageBody);
            String cmd = msg.getString("cmd");
            if("login".equals(cmd)){//登录
                String loginUid = msg.getString("uId");//哪个账号登录
                // TextUtils.equals tolerates nulls; a login by any other account is ignored.
                if(TextUtils.equals(AppPrefs.getInstance().getUserId(), loginUid)){
                    onAccountLoginOtherPhone();
                }
            }else if("withdrew".equals(cmd) || "unbind".equals(cmd)){//解绑
                String unbindThingId = msg.getString("thingId");
                onDeviceUnbind(unbindThingId);
            }else if("share".equals(cmd)){//共享
                refreshDeviceList();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 刷新设备列表
     */
    private void refreshDeviceList() {
        DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
    }

    /**
     * 同一个账号在其他的手机登录
     */
    private void onAccountLoginOtherPhone() {
        // Posted to the main looper so logoutWithReason runs on the UI thread, not on the thread
        // that delivered the message.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainApplication.getInstance().logoutWithReason(true, 1);
            }
        });
    }

    /**
     * 设备被解绑
     */
    private void onDeviceUnbind(String thingId) {
        Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
        // An uncached thingId, for example one already removed, produces no event.
        if(device != null){
            // 移除缓存
            MainApplication.getInstance().getDeviceCache().remove(device);
            // 发送移除事件
            EventBus.getDefault().post(new DeviceEvent(3, device));
        }
    }
}
