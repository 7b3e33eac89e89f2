package com.elralio.smarthome.command;

import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;

import java.util.List;

import b.a.a.a_2;
import b.a.a.b_2;
import b.a.a.e_2;

public class MqttCommands {

    /**
     * Unlike the device commands below, this carries only the token, with no thingId or
     * identifier.
     */
    public static String tokenCommand(String token) {
        e_2 args = new e_2();
        args.put("token", token);
        return args.toString();
    }

    //请求子设备列表
    public static String requestChildThingsCommand(String thingId) {
        // Every device command puts thingId and identifier at the top level and, when it has
        // parameters, nests them under "args".
        e_2 args = new e_2();
        args.put("thingId", thingId);
        args.put("identifier", "requestChildThings");
        return args.toString();
    }

    //配网
    public static String accessNetworkCommand(String thingId) {
        // Validity window sent as validTime. The number itself is given no unit here.
        int time = 60;
        e_2 args = new e_2();
        args.put("thingId", thingId);
        args.put("identifier", "accessNetwork");
        e_2 child = new e_2();
        child.put("thingId", thingId);
        // The gateway thingId is repeated inside args alongside the top-level one.
        child.put("validTime", time);
        args.put("args", child);

        return args.toString();
    }

    //删除子设备
    public static String deleteChildThingCommand(String thingId, String childId) {
        e_2 args = new e_2();
        args.put("thingId", thingId);
        args.put("identifier", "deleteChildThing");
        e_2 child = new e_2();
        // The child is named by the key childThingId, not id.
        child.put("childThingId", childId);
        args.put("args", child);
        return args.toString();
    }

    //获取控制组信息
    public static String getControlGroupCommand(String thingId, String id) {
        e_2 args = new e_2();
        args.put("thingId", thingId);
        args.put("identifier", "getControlGroup");
        e_2 child = new e_2();
        child.put("id", id);
        args.put("args", child);
        return args.toString();
    }

    //删除控制组
    public static String deleteControlGroupCommand(String thingId, String id) {
        e_2 args = new e_2();
        args.put("thingId", thingId);
        args.put("identifier", "deleteControlGroup");
        e_2 child = new e_2();
        child.put("id", id);
        args.put("args", child);
        return args.toString();
    }

    //添加控制组
    public static String addControlGroupCommand(String thingId, String id, List<MultiControlTaskBean> things) {
        e_2 args = new e_2();
        args.put("thingId", thingId);
        args.put("identifier", "addControlGroup");
        e_2 child = new e_2();
        child.put("id", id);
        b_2 list = new b_2();
        // A null things list throws here; an empty list sends an empty "things" list.
        for (MultiControlTaskBean bean : things) {
            list.add(a_2.v(bean));
        }
        child.put("things", list);
        args.put("args", child);

        return args.toString();
    }

    //设置控制组
    public static String setControlGroupCommand(String thingId, String id, List<MultiControlTaskBean> things) {
        // Same layout as addControlGroupCommand; only the identifier differs.
        e_2 args = new e_2();
        args.put("thingId", thingId);
        args.put("identifier", "setControlGroup");
        e_2 child = new e_2();
        child.put("id", id);
        b_2 list = new b_2();
        for (MultiControlTaskBean bean : things) {
            list.add(a_2.v(bean));
        }
        child.put("things", list);
        args.put("args", child);

        return args.toString();
    }
}
