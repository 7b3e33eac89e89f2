/*
 * Parses one remote-control button record from a JSON string into public fields. It uses the
 * org.json opt getters, so a missing key becomes 0 or an empty string instead of raising an error.
 */
package com.elralio.smarthome.ui.device.remotecontrol.data;

import android.util.Log;

import org.json.JSONObject;

public class IRRCButtonData {
    private static final String TAG = "IRRCButtonBean";
    public int id;
    public String thingId;
    public String codeName;
    public String controlCode;
    public String controlId;
    public int learnFlag;
    public long createTime;
    public long updateTime;

    public IRRCButtonData(String json) {
        // If the text is null or not valid JSON, the constructor only logs and returns. Every
        // field then keeps its default value (0 or null), so callers still get an object for bad
        // input.
        try {
            JSONObject jsonObject = new JSONObject(json);
            createTime = jsonObject.optLong("createTime");
            updateTime = jsonObject.optLong("updateTime");
            thingId = jsonObject.optString("thingId");
            codeName = jsonObject.optString("codeName");
            controlCode = jsonObject.optString("controlCode");
            controlId = jsonObject.optString("controlId");
            learnFlag = jsonObject.optInt("learnFlag");
            id = jsonObject.optInt("id");
        } catch (Exception e) {
            Log.e(TAG, "data error!");
        }
    }
}
