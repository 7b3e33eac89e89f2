/*
 * Keeps boolean flags as single bits of one integer in AppPrefs: setFlag reads, changes and writes
 * back the whole integer, and getFlag tests one bit of it.
 */
package com.elralio.smarthome.support.util;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;

/**
 * 此类中flag建议用二进制 2^0、2^1、2^2、2^3、2^4 等表示，简单明了
 */
public class FlagsTool {

    /**
     * Each mask is a distinct power of two, so flags share one stored integer.
     */
    public static final int NEW_RC_ORTV_INSTRUCTION = 1;
    public static final int NEW_RC_ORAC_INSTRUCTION = 1 << 1;

    public static final int FLAG_HAS_AGREED_PRIVACY_AGREEMENT = 1 << 2;

    private static final int EFFECT_MAX_VERSIONCODE = Integer.MAX_VALUE;//有效期code，那些标记数据都基于此版本（含）以下

    /**
     * Read once at class load, so MainApplication must be ready by then.
     */
    private static int version_code = MainApplication.getInstance().getLocalInfo().appVersionCode;

    public static void setFlag(int mask, boolean value) {
        AppPrefs preference = AppPrefs.getInstance();
        int oldFlags = preference.getNewFlagsData();
        if (value) {// 取true
            // & binds before |, and & -1 keeps every bit, so 0b001 with mask 0b100 gives 0b101.
            int newFlags = oldFlags & -1 | mask;
            preference.setNewFlagsData(newFlags);
        } else {// 取false
            int newFlags = oldFlags & ~mask;
            preference.setNewFlagsData(newFlags);
        }
    }

    public static boolean getFlag(int mask) {
        // With the limit at Integer.MAX_VALUE, true is returned here only when the version code
        // equals it; otherwise the stored bit decides.
        if (EFFECT_MAX_VERSIONCODE <= version_code) {
            return true;
        } else {
            int flags = AppPrefs.getInstance().getNewFlagsData();
            return (flags & mask) != 0;
        }
    }
}
