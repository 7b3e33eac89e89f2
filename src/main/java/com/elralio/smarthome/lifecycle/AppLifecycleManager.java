/*
 * Sends application and session lifecycle events to every IAppLifecycle in a static array, one
 * module at a time in array order, on the caller's thread. If one module throws, the loop ends and
 * later modules do not get that event.
 */
package com.elralio.smarthome.lifecycle;

import android.app.Application;

public class AppLifecycleManager {
    /**
     * The array reference is final and set at class load, so its order sets the call order.
     */
    private static final IAppLifecycle[] modules = new IAppLifecycle[]{
    };

    public static void onApplicationCreated(Application application) {
        for (IAppLifecycle module : modules) {
            module.onApplicationCreated(application);
        }
    }

    public static void onAppStart(Application application) {
        for (IAppLifecycle module : modules) {
            module.onAppStart(application);
        }
    }

    public static void onAppStop(Application application) {
        for (IAppLifecycle module : modules) {
            module.onAppStop(application);
        }
    }

    public static void onLoginSuccess() {
        for (IAppLifecycle module : modules) {
            module.onLoginSuccess();
        }
    }

    public static void onLogout() {
        for (IAppLifecycle module : modules) {
            module.onLogout();
        }
    }
}
