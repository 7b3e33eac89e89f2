/*
 * EventBus payload that reports the outcome of one MQTT connect, subscribe or disconnect step.
 */
package com.elralio.smarthome.ui.device.gateway.add.router;

public class ConnectStatusEvent {
    //    连接的内容，断开为0，mqtt连接为1，订阅为2
    public int type;
    //    结果，0成功，-1失败
    public int code;

    public ConnectStatusEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }
}
