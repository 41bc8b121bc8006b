package com.lantador.hulavpn;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside of mvn test: runs AppRun under Robolectric with JUnitCore.
 * Usage: mvn -q test-compile exec:exec@run-app
 */
public class LaunchApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppRun.class, "launch"));
        for (Failure f : result.getFailures()) {
            System.err.println("FAILED " + f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
