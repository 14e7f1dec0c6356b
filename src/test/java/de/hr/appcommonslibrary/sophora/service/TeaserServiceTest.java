/*
 * Robolectric tests of how TeaserService.getTeaser turns a feed into TeaserGroups. A loopback
 * HttpServer serves each body from a map keyed by request path. The JSON fixtures use single
 * quotes and are turned into double quotes before sending. The tests cover both feed shapes: an
 * hr:columnGroup array of columns and a plain teasers list.
 */
package de.hr.appcommonslibrary.sophora.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.hr.appcommonslibrary.sophora.model.teaser.AudioTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.LinkTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeaserServiceTest {

    /**
     * Each fixture is typed by jcr:primaryType. UNKNOWN carries a type the tests expect the
     * service to drop.
     */
    private static final String STORY = "{'jcr:primaryType':'hr-nt:story','hr:title':'Sturm','sophora:contentType':'article'}";
    private static final String LINK = "{'jcr:primaryType':'hr-nt:link','hr:title':'Extern','url':'https://example.org/x'}";
    private static final String AUDIO = "{'jcr:primaryType':'hr-nt:audio','hr:title':'Podcast','mediaUrl':'https://example.org/a.mp3'}";
    private static final String PROGRAM = "{'jcr:primaryType':'hr-epg-nt:program','hr:title':'Morgen','startingMsUtc':1000,'endingMsUtc':2000}";
    private static final String UNKNOWN = "{'jcr:primaryType':'hr-nt:somethingElse','hr:title':'?'}";

    /**
     * The handler looks up the body by request path, so a path must be put into this map before it
     * is requested.
     */
    private final Map<String, String> bodies = new HashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every single quote becomes a double quote, so a fixture cannot contain a literal
            // apostrophe.
            byte[] body = bodies.get(exchange.getRequestURI().getPath()).replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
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

    /**
     * Registers the body under its path and fetches it at once. Each test uses its own paths so
     * bodies do not overwrite each other.
     */
    private List<TeaserGroup> get(String path, String json) throws Exception {
        bodies.put(path, json);
        return TeaserService.getTeaser(RuntimeEnvironment.getApplication(), base + path);
    }

    @Test
    public void columnGroupsKeepTheirTeasersByTypeAndDropNullAndEmptyGroups() throws Exception {
        // There are five columns. Aktuell holds story, null, unknown and link, leaving story and
        // link. Leer holds only null and is dropped. Unbekannt holds only an unknown teaser and is
        // dropped. Ohne has no teasers key and is dropped. The last column has no title but holds
        // an audio teaser and is kept.
        List<TeaserGroup> groups = get("/news.json", "{'hr:columnGroup':["
                + "{'jcr:primaryType':'hr:column','title':'Aktuell','teasers':[" + STORY + ",null," + UNKNOWN + "," + LINK + "]},"
                + "{'jcr:primaryType':'hr:column','title':'Leer','teasers':[null]},"
                + "{'jcr:primaryType':'hr:column','title':'Unbekannt','teasers':[" + UNKNOWN + "]},"
                + "{'jcr:primaryType':'hr:column','title':'Ohne'},"
                + "{'jcr:primaryType':'hr:column','teasers':[" + AUDIO + "]}]}");

        // Aktuell and the untitled audio column are left, in feed order.
        assertEquals(2, groups.size());
        assertEquals("Aktuell", groups.get(0).getTitle());
        List<TeaserBase> teasers = groups.get(0).getTeasers();
        // The null and the unknown entry are removed, and story then link keep their order.
        assertEquals(2, teasers.size());
        assertTrue(teasers.get(0) instanceof StoryTeaser);
        assertEquals("Sturm", teasers.get(0).getTitle());
        assertEquals("https://example.org/x", ((LinkTeaser) teasers.get(1)).getUrl());
        // A column without a title is still kept as long as it has a known teaser.
        assertTrue(groups.get(1).getTeasers().get(0) instanceof AudioTeaser);
    }

    @Test
    public void plainTeaserListBecomesOneGroupWithoutNullOrUnknownEntries() throws Exception {
        // Without hr:columnGroup the list is wrapped into a single group. Here null and UNKNOWN
        // are removed, leaving the program then the audio teaser.
        List<TeaserGroup> groups = get("/today.json", "{'teasers':[null," + PROGRAM + "," + UNKNOWN + "," + AUDIO + "]}");

        assertEquals(1, groups.size());
        List<TeaserBase> teasers = groups.get(0).getTeasers();
        assertEquals(2, teasers.size());
        // startingMsUtc 1000 in the feed reaches getStartingMs as a Long of 1000.
        assertEquals(1000L, ((RadioProgramTeaser) teasers.get(0)).getStartingMs().longValue());
        assertTrue(teasers.get(1) instanceof AudioTeaser);
    }

    @Test
    public void plainListWithoutKnownTeasersGivesNoGroup() throws Exception {
        // A list with only null, a list with only an unknown type and a feed with no teasers key
        // all give an empty result, not one empty group.
        assertTrue(get("/epg-null.json", "{'teasers':[null]}").isEmpty());
        assertTrue(get("/epg-unknown.json", "{'teasers':[" + UNKNOWN + "]}").isEmpty());
        assertTrue(get("/epg-none.json", "{}").isEmpty());
    }
}
