package de.hr.hrradio;

import de.hr.stubs.backend.BackendServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

/**
 * The backend stand-in for the start and the tests: started once per JVM on a free loopback port,
 * with the app's settings pointed at it.
 */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    public static synchronized String start() {
        if (server == null) {
            try {
                server = BackendServer.start(Paths.get("stubs/backend/data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String base = server.baseUrl();
            System.setProperty("hrradio.configUrl", base + "config.json");
            System.setProperty("appcommons.baseContext", base.substring(0, base.length() - 1));
        }
        return server.baseUrl();
    }
}
