/*
 * Lifecycle hooks that ModuleLauncher calls on each registered module.
 */
package com.elralio.smarthome.lifecycle;

import android.app.Application;

public interface AppModule {
    void onInit(Application app);
    void onInitDeferred(Application app);
    void onStart();
    void onStop();
}
