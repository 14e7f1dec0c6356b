/*
 * Stand-in for the broadcaster's backend servers, for local runs and tests; not part of the app.
 * One HTTP server on a free loopback port serves what the app's servers would: the config, files
 * from a data folder, EPG teaser feeds, live HLS streams and the playlist websocket. Every URL it
 * hands out points back at itself: "{base}" and "{ws}" in served text become its http and ws root.
 */
package de.hr.stubs.backend;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class BackendServer {

    /** The station keys of the config's per-station blocks. */
    static final List<String> STATIONS = List.of("hr1", "hr2", "hr3", "hr4", "hrinfo", "youfm");

    private static final Logger MOCK_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final Pattern EPG = Pattern.compile("/epg/(\\w+)\\.json");
    private static final Pattern EPG_DAY = Pattern.compile("/epgDay/(\\w+)/([\\d-]+)\\.json");
    private static final Pattern LIVE = Pattern.compile("/live/(\\w+)/(master\\.m3u8|media\\.m3u8|\\d+\\.aac)");
    /** The web viewer asks for pages with its tracking settings written into the file name. */
    private static final Pattern TRACKING_SUFFIX = Pattern.compile("_atiSiteId-\\d+_atiSecondLevel-\\d+_atiTrackingHost-[^/]*\\.html$");
    private static final Map<String, String> TYPES = Map.of("json", "application/json; charset=utf-8",
            "html", "text/html; charset=utf-8", "css", "text/css; charset=utf-8", "js", "application/javascript; charset=utf-8",
            "txt", "text/plain; charset=utf-8", "png", "image/png", "jpg", "image/jpeg", "svg", "image/svg+xml",
            "aac", "audio/aac", "m3u8", "application/vnd.apple.mpegurl");

    private final MockWebServer server = new MockWebServer();
    private final Path dataDir;
    private final EpgFeed epg;
    private final LiveStream live;
    private final PlaylistSocket playlist;

    private BackendServer(Path dataDir) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        this.dataDir = dataDir;
        epg = new EpgFeed(mapper, dataDir.resolve("schedules/epg.json"));
        live = new LiveStream(dataDir.resolve("live/segment.aac"));
        playlist = new PlaylistSocket(mapper, dataDir.resolve("schedules/tracks.json"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return BackendServer.this.dispatch(request);
                } catch (IOException | RuntimeException e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
    }

    /** Starts a server on a free port of 127.0.0.1 that serves from the given data folder. */
    public static BackendServer start(Path dataDir) throws IOException {
        MOCK_SERVER_LOG.setLevel(Level.WARNING);
        BackendServer backend = new BackendServer(dataDir.toAbsolutePath().normalize());
        backend.server.start(InetAddress.getByName("127.0.0.1"), 0);
        return backend;
    }

    /** The server's root, for example http://127.0.0.1:40123/ ; the config is at baseUrl() + "config.json". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void stop() throws IOException {
        playlist.close();
        server.shutdown();
    }

    /** Starts the server on the data folder given as argument, else the project's stubs/backend/data. */
    public static void main(String[] args) throws Exception {
        Path data = args.length > 0 ? Paths.get(args[0]) : Paths.get(System.getProperty("user.dir"), "stubs", "backend", "data");
        BackendServer backend = start(data);
        System.out.println(backend.baseUrl());
        Thread.currentThread().join();
    }

    private MockResponse dispatch(RecordedRequest request) throws IOException {
        String host = request.getHeader("Host") != null ? request.getHeader("Host") : "127.0.0.1:" + server.getPort();
        String base = "http://" + host + "/";
        String path = URLDecoder.decode(request.getPath().replaceFirst("[?#].*", ""), StandardCharsets.UTF_8);
        long now = System.currentTimeMillis();

        if ("/playlist".equals(path) && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(playlist.listener(base));
        }
        Matcher m;
        if ((m = EPG.matcher(path)).matches() && STATIONS.contains(m.group(1))) {
            return text(epg.around(m.group(1), now), "json", base);
        }
        if ((m = EPG_DAY.matcher(path)).matches() && STATIONS.contains(m.group(1))) {
            try {
                return text(epg.day(m.group(1), LocalDate.parse(m.group(2))), "json", base);
            } catch (DateTimeParseException e) {
                return new MockResponse().setResponseCode(404);
            }
        }
        if ((m = LIVE.matcher(path)).matches() && STATIONS.contains(m.group(1))) {
            switch (m.group(2)) {
                case "master.m3u8": return text(live.master(), "m3u8", base);
                case "media.m3u8": return text(live.media(now), "m3u8", base);
                default: return bytes(live.segment(Long.parseLong(m.group(2).replace(".aac", ""))), "aac");
            }
        }
        return file(TRACKING_SUFFIX.matcher(path).replaceFirst(".html"), base);
    }

    /** A file of the data folder by its path; text files get the server's own URLs filled in. */
    private MockResponse file(String path, String base) throws IOException {
        Path file = dataDir.resolve(path.substring(1)).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            return new MockResponse().setResponseCode(404);
        }
        String ext = file.getFileName().toString().replaceFirst(".*\\.", "");
        byte[] content = Files.readAllBytes(file);
        String type = TYPES.getOrDefault(ext, "application/octet-stream");
        return type.contains("charset") || ext.equals("m3u8")
                ? text(new String(content, StandardCharsets.UTF_8), ext, base) : bytes(content, ext);
    }

    private static MockResponse text(String body, String ext, String base) {
        String filled = body.replace("{base}", base).replace("{ws}", "ws" + base.substring(4));
        return new MockResponse().setHeader("Content-Type", TYPES.get(ext)).setBody(filled);
    }

    private static MockResponse bytes(byte[] body, String ext) {
        return new MockResponse().setHeader("Content-Type", TYPES.getOrDefault(ext, "application/octet-stream"))
                .setBody(new Buffer().write(body));
    }
}
