/*
 * Serves a messages feed from a local MockWebServer and runs it through TransportApi and
 * TransportUtil. Before each test, start points the service URL configuration at that server, and
 * each test queues one response through serve. The first test checks the sorting of messages,
 * their grouping by source and the order of the sources. The second checks which messages the
 * favourite routes select when route identifiers differ in fill characters.
 */
package de.hr.hrradio.traffic.util;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.hrradio.base.service.ServiceUrlConfig;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;
import de.hr.hrradio.traffic.model.api.TransportApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Messages from the feed, through TransportApi and TransportUtil as TransportMessagesView joins them. */
@RunWith(RobolectricTestRunner.class)
public class TransportUtilTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, read back through getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // URL_CONFIG is static, so TransportApi sees the replacement without being handed it. Only
        // transport.messages is set.
        ServiceUrlLoader.URL_CONFIG = new ObjectMapper().readValue("{\"transport\":{\"messages\":\"http://127.0.0.1:"
                + server.getPort() + "/messages.json\"}}", ServiceUrlConfig.class);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void messagesSortBySourceTypeAndNumberAndGroupBySourceInSourceOrder() throws Exception {
        // The input is unordered on purpose: the NVV message comes first but must end in the last
        // group.
        serve(message("RT4", "RT4", "TRAM_TRAIN", "PUBLIC_TRANSPORT_NVV"), message("S10", "S10", "LOCAL_TRAIN", "PUBLIC_TRANSPORT_RMV"),
                message("B3", "3", "NATIONWIDE_ROAD", "PRIVATE_TRANSPORT"), message("S2", "S2", "LOCAL_TRAIN", "PUBLIC_TRANSPORT_RMV"),
                message("A66", "66", "FREEWAY", "PRIVATE_TRANSPORT"), message("RE30", "RE30", "REGIONAL_EXPRESS_TRAIN", "PUBLIC_TRANSPORT_RMV"),
                "{'title':'ohne Strecke'}");

        // Sorting happens before grouping, so each group keeps the sorted order. The routeless
        // message must not form a group, since exactly three sources are expected.
        List<TransportMessage> sorted = TransportUtil.sortTransportMessages(TransportApi.getAllTransportMessages(RuntimeEnvironment.getApplication()));
        Map<TransportSource, List<TransportMessage>> grouped = TransportUtil.groupMessagesBySource(sorted);
        List<TransportSource> sources = TransportUtil.sortTransportSources(grouped.keySet());

        // Road traffic first, then RMV, then NVV, whatever order the feed used.
        assertEquals(Arrays.asList(TransportSource.PRIVATE_TRANSPORT, TransportSource.PUBLIC_TRANSPORT_RMV, TransportSource.PUBLIC_TRANSPORT_NVV), sources);
        // Within a source the order goes by type, then number. A66 (FREEWAY) precedes B3
        // (NATIONWIDE_ROAD) although 66 > 3. S2 precedes S10, so numbers compare as numbers, not
        // as text.
        assertEquals(Arrays.asList("A66", "B3"), titles(grouped.get(TransportSource.PRIVATE_TRANSPORT)));
        assertEquals(Arrays.asList("RE30", "S2", "S10"), titles(grouped.get(TransportSource.PUBLIC_TRANSPORT_RMV)));
        assertEquals(Arrays.asList("RT4"), titles(grouped.get(TransportSource.PUBLIC_TRANSPORT_NVV)));
    }

    @Test
    public void favouriteRoutesKeepTheirMessagesWhateverTheFillCharacters() throws Exception {
        serve(message("A5", "5", "FREEWAY", "PRIVATE_TRANSPORT"), message("A7", "7", "FREEWAY", "PRIVATE_TRANSPORT"),
                message("B5", "5", "NATIONWIDE_ROAD", "PRIVATE_TRANSPORT"), message("S1 RMV", "S-1", "LOCAL_TRAIN", "PUBLIC_TRANSPORT_RMV"),
                message("S1 NVV", "S1", "LOCAL_TRAIN", "PUBLIC_TRANSPORT_NVV"));
        List<TransportRoute> favourites = Arrays.asList(new TransportRoute(TransportType.FREEWAY, TransportSource.PRIVATE_TRANSPORT, "5", "a5", null),
                new TransportRoute(TransportType.LOCAL_TRAIN, TransportSource.PUBLIC_TRANSPORT_RMV, "S 1", "s1", null));

        List<TransportMessage> messages = TransportApi.getTransportMessagesForListOfRoutes(RuntimeEnvironment.getApplication(), favourites);

        // A5 matches the freeway with identifier 5. B5 shares "5" but is a NATIONWIDE_ROAD, so it
        // is left out. RMV's "S-1" matches "S 1". The NVV S1 has a different source, and A7
        // matches no favourite.
        assertEquals(Arrays.asList("A5", "S1 RMV"), titles(messages));
    }

    private void serve(String... messages) {
        // Single quotes spare escaping and become double quotes before serving, so a title
        // containing a single quote would break the JSON.
        server.enqueue(new MockResponse().setBody(("{'messages':[" + String.join(",", messages) + "]}").replace('\'', '"')));
    }

    private static String message(String title, String route, String type, String source) {
        // One message with a title and a route of identifier, type and source, the fields the
        // sorting and filtering read.
        return "{'title':'" + title + "','route':{'routeIdentifier':'" + route + "','type':'" + type + "','source':'" + source + "'}}";
    }

    private static List<String> titles(Collection<TransportMessage> messages) {
        List<String> titles = new ArrayList<>();
        for (TransportMessage m : messages) {
            titles.add(m.getTitle());
        }
        return titles;
    }
}
