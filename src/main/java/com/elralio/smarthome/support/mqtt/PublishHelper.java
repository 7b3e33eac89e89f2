package com.elralio.smarthome.support.mqtt;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttManager;
import com.elralio.smarthome.core.codec.DataCodec;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;

/**
 * Sends app requests to the per-user request topic.
 */
public class PublishHelper {
    public static boolean publishRequest(String message){
        MqttManager mqttManager = MainApplication.getInstance().getAppService();

        Logger2.info("发送mqtt req消息：" + message);
        String requestTopic = "biz/user/xinqiHome_app/" + AppPrefs.getInstance().getUserId() + "/req";
        // The message is wrapped by DataCodec.encode before sending; returns the
        // publish result, which only means it was queued.
        boolean success = mqttManager.publish(requestTopic, DataCodec.encode(message));
        return success;
    }
}
