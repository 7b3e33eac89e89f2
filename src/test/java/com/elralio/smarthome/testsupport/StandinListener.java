package com.elralio.smarthome.testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the cloud stand-in before any test class loads the app, so that ApiUrls (whose URLs are
 * built once, at class init) reads the stand-in's address whatever test runs first.
 * Registered in the surefire configuration as a JUnit listener.
 */
public class StandinListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Standin.start();
    }
}
