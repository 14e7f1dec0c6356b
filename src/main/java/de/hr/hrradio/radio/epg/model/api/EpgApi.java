/*
 * Loads program-guide teasers for one station, either the general listing or the listing for a
 * chosen day, from URLs held in ServiceUrlLoader's configuration. Both methods fetch teaser groups
 * through TeaserService and flatten all groups into one list. That list keeps only
 * RadioProgramTeaser entries, in group and teaser order, and drops other teaser kinds. Fetch and
 * parse failures reach the caller as IOException or JSONException. EpgView calls getEpgForDay from
 * its background load task.
 */
package de.hr.hrradio.radio.epg.model.api;

import android.content.Context;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.sophora.service.TeaserService;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class EpgApi {

	public static List<RadioProgramTeaser> getEpg(Context context, Station.StationID stationID)
			throws IOException, JSONException {
		String url = ServiceUrlLoader.URL_CONFIG.getEpg().getForStation(stationID);
		List<TeaserGroup> radioProgramTeaser = TeaserService.getTeaser(context, url);
		List<RadioProgramTeaser> radioProgramTeaser2 = new ArrayList<>();
		for (TeaserGroup teaserGroup : radioProgramTeaser) {
			List<TeaserBase> teaserList = teaserGroup.getTeasers();
			for (TeaserBase teaser : teaserList) {
				// Groups can mix teaser kinds, so the result may be empty even when groups came
				// back.
				if (teaser instanceof RadioProgramTeaser) {
					radioProgramTeaser2.add((RadioProgramTeaser) teaser);
				}
			}
		}
		return radioProgramTeaser2;
	}

	public static List<RadioProgramTeaser> getEpgForDay(Date day, Context context, Station.StationID stationID)
			throws IOException, JSONException {
		String url = ServiceUrlLoader.URL_CONFIG.getEpgDay().getForStation(stationID);
		// The day URL carries a "{date}" placeholder, which is replaced with the day formatted as
		// year-month-day in the device's default time zone.
		String url2 = url.replace("{date}", new SimpleDateFormat("yyyy-MM-dd").format(day));
		List<TeaserGroup> radioProgramTeaser = TeaserService.getTeaser(context, url2);
		List<RadioProgramTeaser> radioProgramTeaser2 = new ArrayList<>();
		for (TeaserGroup teaserGroup : radioProgramTeaser) {
			List<TeaserBase> teaserList = teaserGroup.getTeasers();
			for (TeaserBase teaser : teaserList) {
				if (teaser instanceof RadioProgramTeaser) {
					radioProgramTeaser2.add((RadioProgramTeaser) teaser);
				}
			}
		}
		return radioProgramTeaser2;
	}
}
