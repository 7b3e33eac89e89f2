package com.elralio.smarthome.support.mqtt;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.cipher.CipherUtil;
import com.elralio.smarthome.support.log.WLog;
import com.elralio.smarthome.support.preference.Preference;

/**
 * Sends app requests to the per-user request topic.
 */
public class PublishHelper {
    public static boolean publishRequest(String message){
        MQTTManager mqttManager = MainApplication.getInstance().getMqttManager();

        WLog.i("发送mqtt req消息：" + message);
        String requestTopic = "biz/user/xinqiHome_app/" + Preference.getPreferences().getUserID() + "/req";
        // The message is wrapped by CipherUtil.createCloudMessage before sending; returns the
        // publish result, which only means it was queued.
        boolean success = mqttManager.publish(requestTopic, CipherUtil.createCloudMessage(message));
        return success;
    }
}
