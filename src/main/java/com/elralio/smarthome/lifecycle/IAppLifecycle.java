/*
 * Callbacks that a module implements to receive application creation, app start, app stop, login
 * and logout events.
 */
package com.elralio.smarthome.lifecycle;

import android.app.Application;

public interface IAppLifecycle {
    void onApplicationCreated(Application app);

    void onAppStart(Application app);

    void onAppStop(Application application);

    void onLoginSuccess();

    void onLogout();
}
