/*
 * Lifecycle module that acts only on logout, where it stores an empty string as the Tc account
 * info in the AppPrefs singleton; its other four callbacks are empty.
 */
package com.elralio.smarthome.lifecycle.module;

import android.app.Application;

import com.elralio.smarthome.lifecycle.IAppLifecycle;
import com.elralio.smarthome.prefs.AppPrefs;

public class TcModule implements IAppLifecycle {
    @Override
    public void onApplicationCreated(Application app) {

    }

    @Override
    public void onAppStart(Application application) {

    }

    @Override
    public void onAppStop(Application application) {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLogout() {
        AppPrefs.getInstance().setTcAccountInfo("");
    }
}
