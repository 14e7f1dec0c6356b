/*
 * Robolectric tests that run HttpJsonClient against a real HttpServer on the loopback address,
 * started fresh for each test. The handler counts every request and answers with that count as
 * JSON. For the path /missing it answers 404.
 */
package de.hr.appcommonslibrary.networking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpJsonClientTest {

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Each response carries its request number, so two identical bodies show that the
            // server answered only once.
            byte[] body = ("{\"n\":" + requests.get() + "}").getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the bytes written. The 404 response still carries a
            // body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void secondGetWithinAMinuteIsAnsweredFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // trim makes the check ignore whitespace around the returned text.
        assertEquals("{\"n\":1}", HttpJsonClient.get(context, base + "/config.json").trim());
        assertEquals("{\"n\":1}", HttpJsonClient.get(context, base + "/config.json").trim());
        // One request for two get calls means the second result did not come from the server.
        assertEquals(1, requests.get());
    }

    @Test
    public void notFoundBecomesHttpExceptionWithItsStatus() throws Exception {
        try {
            HttpJsonClient.get(RuntimeEnvironment.getApplication(), base + "/missing");
            // Reached only if no exception was thrown.
            fail();
        } catch (HttpException e) {
            // The status code is an Integer, so the expected value is boxed to compare equal.
            assertEquals(Integer.valueOf(404), e.getHttpStatusCode());
        }
    }
}
