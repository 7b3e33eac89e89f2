/*
 * Serializable third-party account profile; the fixed serialVersionUID of 1 keeps stored instances
 * readable while field changes stay compatible.
 */
package com.elralio.smarthome.support.api.bean.sso;

import java.io.Serializable;

public class ThirdPartyInfoBean implements Serializable {
    public static final long serialVersionUID = 1L;

    public String nick;
    public String gender;
    public String avatar;
    public String unionId;
    public String openId;
    public String thirdType;
}
