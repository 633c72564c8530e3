package net.telretec;

import net.telretec.standin.StandInServer;
import net.telretec.web_service.ServerSetting;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server stand-in on a free loopback port before any test (and before the app of any test starts), and
 * points the app's base URLs at it.
 */
public class StandInListener extends RunListener {

    private StandInServer server;

    /**
     * Runs once, before the first test, so the property is set before any test's application reads
     * its base URL.
     */
    @Override
    public void testRunStarted(Description description) {
        server = StandInServer.start();
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
    }

    @Override
    public void testRunFinished(Result result) {
        // Stops the server once, after the last test of the run.
        server.stop();
    }
}
