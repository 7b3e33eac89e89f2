/*
 * Publishes an encoded command string to the signed-in user's request topic through the
 * application's shared MqttManager.
 */
package com.elralio.smarthome.command;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.core.codec.DataCodec;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;

//mqtt发送请求
public class MqttRequests {

    public static boolean sendRequest(String cmd) {
        MqttManager service = MainApplication.getInstance().getAppService();
        Logger2.info("发送mqtt req消息：" + cmd);

        // The topic is a fixed prefix, then the user ID, then /req. The log above shows cmd before
        // DataCodec encodes it for the payload.
        String topic = "biz/user/xinqiHome_app/" + AppPrefs.getInstance().getUserId() + "/req";

        return service.publish(topic, DataCodec.encode(cmd));
    }
}
