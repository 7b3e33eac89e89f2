/*
 * Parses one remote-control record, with its name, type, id and code count, from a JSON string
 * into public fields. Missing keys default to 0 or an empty string through the opt getters.
 */
package com.elralio.smarthome.ui.device.remotecontrol.data;

import android.util.Log;

import org.json.JSONObject;

public class IRRCData {
    private static final String TAG = "IRRCBean";
    public int id;
    public String thingId;
    public String controlName;
    public String controlId;
    public String controlType;
    public int controlCodeNum;
    public long createTime;
    public long updateTime;

    public IRRCData(String json) {
        // Any parse failure, including a null or malformed string, is caught and only logged. The
        // object then keeps null strings and zero numbers instead of throwing.
        try {
            JSONObject jsonObject = new JSONObject(json);
            createTime = jsonObject.optLong("createTime");
            updateTime = jsonObject.optLong("updateTime");
            thingId = jsonObject.optString("thingId");
            controlType = jsonObject.optString("controlType");
            controlName = jsonObject.optString("controlName");
            controlId = jsonObject.optString("controlId");
            // optInt also accepts a numeric string or a double, so both "3" and 3.0 give 3.
            controlCodeNum = jsonObject.optInt("controlCodeNum");
            id = jsonObject.optInt("id");
        } catch (Exception e) {
            Log.e(TAG, "data error!");
        }
    }
}
