/*
 * Passes each application lifecycle step to every AppModule in the modules array, one at a time in
 * array order.
 */
package com.elralio.smarthome.lifecycle;

import android.app.Application;

public class ModuleLauncher {
    /**
     * The array is empty, so every loop runs zero times and each launcher method returns without
     * doing anything.
     */
    private static final AppModule[] modules = new AppModule[]{};

    public static void initModules(Application application) {
        for (AppModule module : modules)
            module.onInit(application);
    }

    public static void initDeferredModules(Application application) {
        for (AppModule module : modules)
            module.onInitDeferred(application);
    }

    public static void stopModules() {
        for (AppModule module : modules)
            module.onStop();
    }

    public static void startModules() {
        for (AppModule module : modules)
            module.onStart();
    }
}
