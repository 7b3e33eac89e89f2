/*
 * Lifecycle module whose five callbacks are all empty, so each application or session event it
 * receives returns at once with no effect.
 */
package com.elralio.smarthome.lifecycle.module;

import android.app.Application;

import com.elralio.smarthome.lifecycle.IAppLifecycle;

public class EquesModule implements IAppLifecycle {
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

    }
}
