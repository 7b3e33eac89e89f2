/*
 * Describes one lock key: its id, owning thing and user, name, type, role, validity window and
 * avatar. It also carries list-display fields that fastjson leaves out when serializing.
 */
package com.elralio.smarthome.support.api.bean.lock;

import androidx.annotation.IntDef;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LockKeyBean implements Serializable {

    /**
     * KeyType limits annotated ints to the six constants below; with SOURCE retention it is
     * checked only by tooling at compile time and is gone at runtime.
     */
    @IntDef({KEY_TYPE_PASSWORD, KEY_TYPE_FINGERPRINT, KEY_TYPE_CARD, KEY_TYPE_REALKEY, KEY_TYPE_REMOTE, KEY_TYPE_FASTENER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyType {}
    public static final int KEY_TYPE_PASSWORD = 1;
    public static final int KEY_TYPE_FINGERPRINT = 2;
    public static final int KEY_TYPE_CARD = 3;
    public static final int KEY_TYPE_REALKEY = 4;
    public static final int KEY_TYPE_REMOTE = 5;
    public static final int KEY_TYPE_FASTENER = 6;

    public String keyId;
    public String thingId;
    public String userId;
    public String name;
    /**
     * Values 1 to 6 match the KEY_TYPE constants, from password through fastener.
     */
    public int keyType;
    public int keyRole;
    public long startTime;
    public long endTime;
    public String avatar;

    /**
     * Fields marked serialize = false are display state only and are never written to JSON output.
     */
    @JSONField(serialize = false)
    public int itemType = 0; // 0 - item, 1 - header, 2-autolockHeader, 3-autoLockItem.
    @JSONField(serialize = false)
    public boolean showUnderline = true;
    @JSONField(serialize = false)
    public String keyName;
    @JSONField(serialize = false)
    public boolean showNoData = false; //普通成员无管理员记录时 显示“暂无门锁音响记录”
}
