/*
 * Serves one canned EPG response from a MockWebServer on the loopback address at a free port. The
 * static ServiceUrlLoader.URL_CONFIG is pointed at a day-URL template whose {date} part
 * getEpgForDay fills in. The response holds a story and a programme, so the test checks both the
 * date written into the request path and that only the programme comes back.
 */
package de.hr.hrradio.radio.epg.model.api;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.base.service.ServiceUrlConfig;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.radiostations.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class EpgApiTest {

    @Test
    public void dayIsWrittenIntoTheUrlAndOnlyProgrammesAreKept() throws Exception {
        MockWebServer server = new MockWebServer();
        // Single quotes keep the JSON readable in Java and are turned into double quotes before
        // the body is set.
        server.enqueue(new MockResponse().setBody(("{'teasers':[{'jcr:primaryType':'hr-nt:story','hr:title':'Sturm'},"
                + "{'jcr:primaryType':'hr-epg-nt:program','hr:title':'Die Nacht','startingMsUtc':1,'endingMsUtc':2}]}").replace('\'', '"')));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            String url = "http://127.0.0.1:" + server.getPort() + "/epgDay/hr3/{date}.json";
            ServiceUrlLoader.URL_CONFIG = new ObjectMapper().readValue("{\"epgDay\":{\"hr3\":\"" + url + "\"}}", ServiceUrlConfig.class);
            Calendar day = Calendar.getInstance();
            // A day whose week-based year is already the next one.
            day.set(2024, Calendar.DECEMBER, 30, 12, 0, 0);

            List<RadioProgramTeaser> programmes = EpgApi.getEpgForDay(day.getTime(), RuntimeEnvironment.getApplication(), Station.StationID.HR3);

            // The path must carry the calendar year of the chosen day, not its week-based year.
            assertEquals("/epgDay/hr3/2024-12-30.json", server.takeRequest().getPath());
            assertEquals(1, programmes.size());
            assertEquals("Die Nacht", programmes.get(0).getTitle());
        } finally {
            server.shutdown();
        }
    }
}
