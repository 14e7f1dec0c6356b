/*
 * Loads the teaser groups for a station's today view: the station ID picks a URL from the service
 * URL config, and TeaserService fetches that URL.
 */
package de.hr.hrradio.radio.today.model.api;

import android.content.Context;

import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.sophora.service.TeaserService;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class TodayApi {

    /**
     * Network and parse failures are not caught here; they reach the caller as IOException or
     * JSONException.
     */
    public static List<TeaserGroup> getTodayTeasers(Context context, Station.StationID stationID) throws IOException, JSONException {
        final String url = ServiceUrlLoader.URL_CONFIG.getToday().getForStation(stationID);
        return TeaserService.getTeaser(context, url);
    }

}
