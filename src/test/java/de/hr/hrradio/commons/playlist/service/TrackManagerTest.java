/*
 * Runs TrackManager against a local MockWebServer that stands in for both back ends. Requests
 * under /epg get one fixed EPG document; every other request is upgraded to a websocket that sends
 * one playlist message when it opens. connect builds both JSON bodies from offsets to the test's
 * creation time, points ServiceUrlLoader.URL_CONFIG at the server, and only then creates the
 * manager and opens its push receiver. The tests read HR1's grouped tracks through awaitCurrent,
 * which keeps idling the main looper until the wanted track is current. release frees the manager
 * before shutting down the server.
 */
package de.hr.hrradio.commons.playlist.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.hrradio.base.service.ServiceUrlConfig;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One playlist message for HR1 pushed over the websocket, the EPG served beside it; TrackManager
 * as AudioService builds it (25 s listening delay). "Lied B" ends and "Lied C" starts 2 s before
 * the push, so 25 s behind the live edge B still plays.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {

    /**
     * Milliseconds: MIN = 60000 and HOUR = 3600000.
     */
    private static final long MIN = 60 * 1000, HOUR = 60 * MIN;

    /**
     * Taken once per instance, and every time is an offset from it, so the expected timestamps are
     * exact; for example "Mittag" starts at now - HOUR.
     */
    private final long now = System.currentTimeMillis();
    private final MockWebServer server = new MockWebServer();
    private TrackManager trackManager;

    @Before
    public void connect() throws Exception {
        // Nacht runs -4 h..-2 h and has no song titles; Morgen runs -2 h..-1 h, Mittag -1 h..+1 h
        // and Abend +1 h..+3 h.
        final String epg = json("{'teasers':[" + programme("Nacht", -4 * HOUR, -2 * HOUR, false) + ","
                + programme("Morgen", -2 * HOUR, -HOUR, true) + "," + programme("Mittag", -HOUR, HOUR, true) + ","
                + programme("Abend", HOUR, 3 * HOUR, true) + "]}");
        // Versteckt lies at -3 h inside Nacht. Lied A runs -90..-80 min, B runs -30 min..-2 s, C
        // runs -2 s..+3 min, and D follows C.
        final String playlist = json("{'type':'playlist','channel':'HR1','previous':[" + track("Versteckt", -3 * HOUR, -3 * HOUR + 3 * MIN)
                + "," + track("Lied A", -90 * MIN, -80 * MIN) + "," + track("Lied B", -30 * MIN, -2000) + "],'current':"
                + track("Lied C", -2000, 3 * MIN) + ",'next':[" + track("Lied D", 3 * MIN, 6 * MIN) + "]}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every station's EPG URL begins with /epg, so each station gets this same body.
                if (request.getPath().startsWith("/epg")) {
                    return new MockResponse().setBody(epg);
                }
                // Every other path, /playlist included, becomes a websocket that pushes the
                // playlist once as soon as it opens.
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        webSocket.send(playlist);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        // Answers the client's close frame with a normal close code, 1000, so the
                        // closing handshake completes.
                        webSocket.close(1000, null);
                    }
                });
            }
        });
        // Port 0 lets the system choose a free port, and that port then goes into every URL below.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = "127.0.0.1:" + server.getPort() + "/";
        // json() swaps the quotes before Jackson reads the config, which holds the websocket URL
        // and six EPG URLs on separate paths.
        ServiceUrlLoader.URL_CONFIG = new ObjectMapper().readValue(json("{'playlistWSv2':'ws://" + base + "playlist','epg':{"
                + "'hr1':'http://" + base + "epg/1','hr2':'http://" + base + "epg/2','hr3':'http://" + base + "epg/3',"
                + "'hr4':'http://" + base + "epg/4','hrinfo':'http://" + base + "epg/5','youfm':'http://" + base + "epg/6'}}"), ServiceUrlConfig.class);

        trackManager = new TrackManager(RuntimeEnvironment.getApplication());
        // Connects only after URL_CONFIG points at the server, because the websocket URL comes
        // from that config.
        trackManager.connectPushReceiver();
    }

    @After
    public void release() throws Exception {
        trackManager.releaseRessources();
        server.shutdown();
    }

    @Test
    public void pushedTracksReachTheirStationAndTheActiveTrackFollowsTheListeningDelay() throws Exception {
        // With the 25 s delay, the listening time is now - 25 s. That is before B ends at now - 2
        // s, so B is current even though C is live.
        TimeGroupedTracks hr1 = awaitCurrent("Lied B");
        assertTrue(hr1.getCurrent().isActive());
        // Upcoming tracks come latest first, so C, the nearest, is the last entry and D comes
        // before it.
        assertEquals("Lied C", hr1.getNextDesc().get(hr1.getNextDesc().size() - 1).getTitle());

        // With no delay the listening time is now, which falls inside C (-2 s..+3 min).
        trackManager.setNaturalDelay(Station.StationID.HR1, 0);
        assertTrue(awaitCurrent("Lied C").getCurrent().isActive());
    }

    @Test
    public void hiddenTracksGoAndGapsAndEmptyProgrammesAreFilledFromTheEpg() throws Exception {
        List<String> titles = new ArrayList<>();
        List<Track> previous = awaitCurrent("Lied B").getPreviousDesc();
        for (Track t : previous) {
            titles.add(t.getTitle());
        }
        // The gap A..B is split where "Mittag" starts; "Nacht" shows no song titles, so it is one EPG entry.
        assertEquals(Arrays.asList("Mittag", "Morgen", "Lied A", "Morgen", "Nacht"), titles);
        // The Mittag piece runs from Mittag's start up to one millisecond before B starts.
        assertEquals(Track.Type.EPG, previous.get(0).getType());
        assertEquals(now - HOUR, previous.get(0).getStart().longValue());
        // B starts at now - 30 min, so the gap ends at now - 30 min - 1.
        assertEquals(now - 30 * MIN - 1, previous.get(0).getEnd().longValue());
        // Nacht keeps its programme start, now - 4 h, and Versteckt inside it is gone.
        assertEquals(now - 4 * HOUR, previous.get(4).getStart().longValue());
    }

    /**
     * Polls every 20 ms for up to 15 s and idles the main looper on each pass so that posted work
     * runs. Past the deadline it fails with the title in the message.
     */
    private TimeGroupedTracks awaitCurrent(String title) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            TimeGroupedTracks gt = trackManager.getStationGroupedTracks().getTimeGroupedTracks(Station.StationID.HR1);
            if (gt != null && gt.getCurrent() != null && title.equals(gt.getCurrent().getTitle())) {
                return gt;
            }
            assertTrue("HR1 never reached current track " + title, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private String programme(String title, long start, long end, boolean songTitles) {
        // EPG entry whose title also serves as its id; start and end are offsets from now.
        return "{'jcr:primaryType':'hr-epg-nt:program','sophora:id':'" + title + "','hr:title':'" + title + "','startingMsUtc':"
                + (now + start) + ",'endingMsUtc':" + (now + end) + ",'hr-epg:hasSongTitle':" + songTitles + "}";
    }

    private String track(String title, long start, long end) {
        // The duration is whole seconds, e.g. Lied A: (-80 min - -90 min) / 1000 = 600.
        return "{'id':'" + title + "','type':'MUSIC','title':'" + title + "','start':" + (now + start) + ",'end':" + (now + end)
                + ",'duration':" + (end - start) / 1000 + "}";
    }

    private static String json(String s) {
        // Lets the JSON be written with single quotes, so titles must not contain an apostrophe.
        return s.replace('\'', '"');
    }
}
