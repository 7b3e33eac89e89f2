/*
 * Describes one remote-control brand with id, English and Chinese names, initial and pinyin, plus
 * a list item type that is not serialized.
 */
package com.elralio.smarthome.support.api.bean.remotecontrol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BrandBean implements Serializable {
    public int brandid;
    public String ename;
    public String cname;
    public String initial;
    public String pinyin;

    @JSONField(serialize = false)
    public int itemType = 0; // 0 - item, 1 - header.

    /**
     * Replaces a null pinyin with an empty string in place, so callers that sort or compare by it
     * never see null.
     */
    public String getPinyin() {
        if (pinyin == null) {
            pinyin = "";
        }
        return pinyin;
    }
}
