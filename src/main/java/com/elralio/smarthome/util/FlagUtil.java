package com.elralio.smarthome.util;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;

public class FlagUtil {

    private static int appVersionCode = MainApplication.getInstance().getLocalInfo().appVersionCode;

    public static boolean hasFlag(int flag) {
        // No int is greater than Integer.MAX_VALUE, so this holds only at exactly that version
        // code.
        if(appVersionCode >= Integer.MAX_VALUE) {
            return true;
        }
        return (flag & AppPrefs.getInstance().getNewFlagsData()) != 0;
    }

    public static void setFlag(int flag, boolean isNew) {
        AppPrefs appPrefs = AppPrefs.getInstance();
        // With isNew true the bits are ORed in; with isNew false an existing bit is cleared.
        appPrefs.setNewFlagsData(isNew ? (appPrefs.getNewFlagsData() | flag) : (appPrefs.getNewFlagsData() & ~flag));
    }
}
