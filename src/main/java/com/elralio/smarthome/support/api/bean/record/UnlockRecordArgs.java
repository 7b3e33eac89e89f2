package com.elralio.smarthome.support.api.bean.record;

/**
 * Field names are capitalised to match JSON keys, so don't rename them.
 */
public class UnlockRecordArgs {
    public int KeyType;
    //1 密码, 2 指纹, 3 IC卡, 4机械钥匙, 5遥控钥匙, 6防劫持指纹
    public String KeyID;
    //0: 未知, >0: MemberId
    public String userName;
    public String userAvatar;
}
