/*
 * Wraps the app's private SharedPreferences file named preference in a lazily created singleton,
 * with typed getters and setters for login state, account data, tokens, keys and a flags integer.
 * Getters return a fixed default when a key is absent: an empty string, {} for account info, 0 or
 * false. Each setter writes through one shared Editor and calls commit, so the value is written to
 * disk before the setter returns. The cloud AES key is stored as a string by shifting each byte by
 * 128 into a char, and is read back by the reverse shift.
 */
package com.elralio.smarthome.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.elralio.smarthome.base.MainApplication;

public class AppPrefs {
    /**
     * The constructor reads MainApplication.getInstance(), so the first getInstance call needs
     * that application object to exist.
     */
    private static AppPrefs instance;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * One Editor is reused by all setters, and each setter commits its own put right away.
     */
    private final SharedPreferences.Editor editor;

    private AppPrefs() {
        context = MainApplication.getInstance();
        prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    // region getter
    public String getAppToken() {
        return prefs.getString("app_token", "");
    }

    /**
     * Reverses setCloudAesKey. Each stored char c becomes the byte (c - 128) & 0xff, so char 0
     * gives -128, char 128 gives 0 and char 255 gives 127. If the key is absent, the result is an
     * empty array.
     */
    public byte[] getCloudAesKey() {
        String keyData = prefs.getString("cloud_aes_key", "");
        char[] key = keyData.toCharArray();
        byte[] data = new byte[key.length];
        for (int i =0; i < key.length; ++i) {
            data[i] = (byte) ((key[i]-128) & 0xff);
        }
        return data;
    }

    public String getCloudSecretKey() {
        return prefs.getString("cloud_secret_key", "");
    }

    /**
     * 返回当前帐号的ID，默认为空
     */
    public String getCurrentAccountId() {
        return prefs.getString("current_account_id", "");
    }

    /**
     * 返回当前帐号对应的信息，默认为{}
     */
    public String getCurrentAccountInfo() {
        return prefs.getString("current_account_info", "{}");
    }

    public String getKeyDeviceId() {
        return prefs.getString("key_device_id", "");
    }

    /**
     * Any key not yet written reads as 0.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public int getNewFlagsData() {
        return prefs.getInt("new_flags_data", 0);
    }

    public String getTerminalId() {
        return prefs.getString("terminal_Id", "");
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public Boolean isLogin() {
        return prefs.getBoolean("is_login", false);
    }
    // endregion

    // region setter
    public void setAppToken(String token) {
        editor.putString("app_token", token).commit();
    }

    public void setAutoLogin(boolean isAutoLogin) {
        editor.putBoolean("P_KEY_AUTO_LOGIN", isAutoLogin).commit();
    }

    public void setPush(boolean isPush) {
        editor.putBoolean("P_KEY_PUSH", isPush).commit();
    }

    /**
     * Adding 128 moves each signed byte into 0..255: byte -128 becomes char 0, byte 0 becomes char
     * 128 and byte 127 becomes char 255. A null array leaves the stored key unchanged.
     */
    public void setCloudAesKey(byte[] keyData) {
        if (keyData != null) {
            char[] key = new char[keyData.length];
            for (int i = 0; i < keyData.length; ++i) {
                key[i] = (char) (keyData[i] + 128);
            }
            String aesKey = new String(key);
            editor.putString("cloud_aes_key", aesKey).commit();
        }
    }

    public void setCloudSecretKey(String secretKey) {
        editor.putString("cloud_secret_key", secretKey).commit();
    }

    public void setCurrentAccountId(String accountId) {
        editor.putString("current_account_id", accountId).commit();
    }

    public void setCurrentAccountInfo(String accountInfo) {
        editor.putString("current_account_info", accountInfo).commit();
    }

    public void setKeyDeviceId(String deviceId) {
        editor.putString("key_device_id", deviceId).commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public void setLogin(boolean isLogin) {
        editor.putBoolean("is_login", isLogin).commit();
    }

    public void setNewFlagsData(int data) {
        editor.putInt("new_flags_data", data).commit();
    }

    public void setTcAccountInfo(String accountInfo) {
        editor.putString("tc_account_info", accountInfo).commit();
    }

    public void setTerminalId(String terminalId) {
        editor.putString("terminal_Id", terminalId).commit();
    }

    public void setThirdPartyLogin(boolean isThirdPartyLogin) {
        editor.putBoolean("P_KEY_THIRD_PARTY_LOGIN", isThirdPartyLogin).commit();
    }

    public void setThirdPartyType(int type) {
        editor.putInt("P_KEY_THIRD_PARTY_TYPE", type).commit();
    }

    public void setThirdPartyUid(String uid) {
        editor.putString("P_KEY_THIRD_PARTY_UID", uid).commit();
    }

    public void setUserId(String userId) {
        editor.putString("user_id", userId).commit();
    }
    // endregion
}
