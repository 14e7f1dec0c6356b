package de.hr.appcommonslibrary.networking.service;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Opens a connection with the given request method; the caller connects, reads and disconnects.
     */
    public static HttpURLConnection createHttpURLConnection(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
