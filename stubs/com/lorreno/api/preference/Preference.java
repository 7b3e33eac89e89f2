// Stand-in for the camera cloud SDK's token store (com.lorreno.api.preference): the access token in SharedPreferences.
package com.lorreno.api.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.lorreno.api.entity.AccessTokenBean;

public class Preference {
    private final SharedPreferences preferences;

    private Preference(Context context) {
        preferences = context.getSharedPreferences("lorreno_api", Context.MODE_PRIVATE);
    }

    public static Preference getPreferences(Context context) {
        return new Preference(context.getApplicationContext());
    }

    public AccessTokenBean getAccessToken() {
        String json = preferences.getString("access_token", null);
        return json == null ? new AccessTokenBean() : JSON.parseObject(json, AccessTokenBean.class);
    }

    public void saveAccessToken(AccessTokenBean bean) {
        preferences.edit().putString("access_token", JSON.toJSONString(bean)).apply();
    }
}
