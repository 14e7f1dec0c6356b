/*
 * Keeps the EPG program list of each station in memory and reloads it from EpgApi once the stored
 * copy is missing or five minutes old. getEPG may go to the network and stores each result with
 * its fetch time, while getCachedEPG only reads what is stored.
 */
package de.hr.hrradio.commons.playlist.service;

import android.content.Context;
import android.util.Log;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.radio.epg.model.api.EpgApi;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EpgCache {

	private static final int EPG_CACHE_INVALIDATE_TIME_MINUTES = 5;

	private final Context context;
	/**
	 * Wrapped as a synchronized map, so single get and put calls from different threads do not
	 * interfere.
	 */
	private final Map<Station.StationID, EpgCacheEntry> epgCache = Collections.synchronizedMap(new HashMap<>());

	public EpgCache(Context context) {
		this.context = context;
	}


	public List<RadioProgramTeaser> getEPG(Station.StationID stationId) throws IOException, JSONException {
		EpgCacheEntry e = epgCache.get(stationId);

		// check memory cache
		if(e != null && System.currentTimeMillis() - e.date.getTime() < EPG_CACHE_INVALIDATE_TIME_MINUTES * 60 * 1000 ) {
			Log.i(EpgCache.class.getName(), "EPG from Memory-Cache");
			return e.radioProgramTeasers;
		}

		// get live
		Log.i(DummyTrackFiller.class.getName(), "EPG from network");

		List<RadioProgramTeaser> epg = EpgApi.getEpg(context, stationId);
		epgCache.put(stationId, new EpgCacheEntry(new Date(), epg));

		return epg;
	}

	public List<RadioProgramTeaser> getCachedEPG(Station.StationID stationId) {
		EpgCacheEntry e = epgCache.get(stationId);
		// Never fetches and ignores age: returns the stored list however old it is, or an empty
		// list when the station was never loaded.
		return e != null ? e.radioProgramTeasers : Collections.emptyList();
	}

	class EpgCacheEntry {
		Date date;
		List<RadioProgramTeaser> radioProgramTeasers;

		public EpgCacheEntry(Date date, List<RadioProgramTeaser> radioProgramTeasers) {
			this.date = date;
			this.radioProgramTeasers = radioProgramTeasers;
		}
	}

}
