/*
 * Ties the push receiver, the EPG cache, dummy filling and one time-shifted notifier per station
 * together. Every track set for a station goes through initTrackNotifier, whether it was pushed
 * over the socket, pre-created empty at connect time or re-requested by a timer. There UNKNOWN
 * tracks are dropped, the EPG is loaded in the background and dummies are added. The station's
 * timer is then re-armed and the tracks are handed to its notifier. The notifier reports the
 * delayed tracks back; they are stored per station on the main thread and passed to every
 * StationTracksListener.
 */
package de.hr.hrradio.commons.playlist.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TimeShiftedTrackNotifier;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.radio.timeline.util.RadioProgramUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stellt fertig konfigurierte {@link TimeShiftedTrackNotifier}s und die evtl noch zu füllenden Dummys bereit.
 * Es werden keine Trackdaten hier gefüllt, nur EPG-Daten
 *
 */
public class TrackManager {

	/**
	 * Five minutes, 300000 ms, used when the EPG offers no program end to wait for.
	 */
	private static final long NO_TRACK_DATA_EVENT_DEFAULT_DELAY_MS = 5 * 60 * 1000;

	private final Context context;
	private final EpgCache epgCache;
	private final List<StationTracksListener> stationTracksListeners = new ArrayList<>();
	private final TrackPushReceiver trackPushReceiver = new TrackPushReceiver();

	/**
	 * Filled lazily on the first EPG result per station and reused afterwards; the delay setters
	 * do nothing for stations not yet in here.
	 */
	private final Map<Station.StationID, TimeShiftedTrackNotifier> trackNotifier = new HashMap<>();
	private final StationGroupedTracks stationGroupedTracks = new StationGroupedTracks();
	/**
	 * Holds at most one pending timer per station; a new timer cancels and replaces the old one.
	 */
	private final Map<Station.StationID, Timer> noTrackDataEventTimer = new HashMap<>();

	public TrackManager(Context context) {
		this.epgCache = new EpgCache(context);
		this.context = context;
		// Registering here puts the listener in place before connectPushReceiver opens the socket.
		init();
	}

	public void connectPushReceiver() {
		// Notifiers are prepared before connecting, so every station gets EPG dummies even before
		// its first push message.
		preInitTrackNotifier();
		trackPushReceiver.connect();
	}

	/**
	 * Vorbereiten der Track-Notifier für alle Stationen
	 */
	private void preInitTrackNotifier() {
		for (Station station : RadioStationManager.getInstance().getStations()) {
			TimeGroupedTracks gt = new TimeGroupedTracks();
			gt.setChannel(station.getId().websocketChannelName);
			initTrackNotifier(gt);
		}
	}

	public void disconnectPushReceiver() {
		trackPushReceiver.disconnect();
	}

	private void init() {
		trackPushReceiver.addTimeGroupedTracksListener(new TimeGroupedTracksListener() {
			@Override
			public void tracksChanged(TimeGroupedTracks gt) {
				// Called for every playlist message the receiver fires, and on registration for
				// each station the receiver already holds.
				initTrackNotifier(gt);
			}
		});
	}

	/**
	 * 1. EPG aus dem Cache besorgen oder neu vom Server holen
	 * 2. Dummies für EPG erstellen
	 * 3. NoTrackDataEventTimer aktualisieren.
	 * 4. TimeShiftedTrackNotifier .. mit den grouped tracks füttern
	 */
	private void initTrackNotifier(final TimeGroupedTracks gt) {

		final Station station = gt.getStation();
		final Station.StationID stationID = station.getId();

		// Tracks vom Typ UNKNOWN entfernen
		gt.remove(Arrays.asList(Track.Type.UNKNOWN));

		new BaseAsyncTask<Void, Void, List<RadioProgramTeaser>>() {

			@Override
			protected List<RadioProgramTeaser> doInBackgroundImpl(Void aVoid) throws Exception {
				// May go to the network when the cache entry is missing or five minutes old, which
				// is why this runs in the background.
				List<RadioProgramTeaser> epg = epgCache.getEPG(station.getId());
				return epg;
			}

			@Override
			protected void onSuccess(List<RadioProgramTeaser> epg) {
				// A failure while filling is only logged: the timer is still re-armed and the
				// tracks are still handed on, without the dummies that were not added.
				try {
					// epg Dummys für unbefüllte Layer erzeugen
					DummyTrackFiller dummyTrackFiller = new DummyTrackFiller(context, epg, station);
					dummyTrackFiller.fillWithDummyTracks(gt);
				} catch (Exception e) {
					Log.e(TrackManager.class.getName(), "Es konnten keine Dummy-Einträge erzeugt werden", e);
				}

				queueNoTrackDataEvent(station.getId());

				if(trackNotifier.get(stationID) == null) {
					trackNotifier.put(stationID, createTimeShiftedTrackNotifier(stationID));
				}

				// Each call replaces the notifier's tracks with this set, dummies included.
				trackNotifier.get(stationID).setTimeGroupedTracks(gt);
			}

			@Override
			protected DataLoadingManager getDataReloadableManager() {
				return null;
			}
		}.execute();

	}


	private static final String LOG_TAG = "TrackManager";
	private static final long DEFAULT_DELAY = 1000 * 25;

	private TimeShiftedTrackNotifier createTimeShiftedTrackNotifier(final Station.StationID stationID) {
		// Every notifier starts with a delay of 25000 ms.
		final TimeShiftedTrackNotifier notifier = new TimeShiftedTrackNotifier(DEFAULT_DELAY);
		Log.d(LOG_TAG, "TimeShiftedTrackNotifier für " + stationID + " mit Delay " + DEFAULT_DELAY + " erzeugt.");
		notifier.addTimeGroupedTracksListener(new TimeGroupedTracksListener() {
			@Override
			public void tracksChanged(final TimeGroupedTracks timeShiftedTimeGroupedTracks) {
				// Notifier callbacks are moved to the main thread, so along this path
				// stationGroupedTracks and the StationTracksListeners are only touched there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						stationGroupedTracks.put(stationID, timeShiftedTimeGroupedTracks);
						firePlaylistChangeEvent();
					}
				});
			}
		});
		return notifier;
	}

	private void queueNoTrackDataEvent(final Station.StationID stationID) {
		// Cancelling first keeps a single pending re-init per station, however often tracks
		// arrive.
		cancelNoTrackDataEvent(stationID);

		Timer t = new Timer();

		long delay = calcNoTrackDataEventDelay(stationID);

		t.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.i(TrackManager.class.getName(), stationID + ": reinit TimeShiftedTrackNotifier via NoTrackDataEvent");
				// Re-runs the whole pipeline with the receiver's last tracks for the station, so
				// dummies follow the EPG even when no push arrives.
				initTrackNotifier(trackPushReceiver.getTimeGroupedTracks(stationID));
			}
		}, delay);

		noTrackDataEventTimer.put(stationID,t);
		Log.i(TrackManager.class.getName(), stationID + ": NoTrackDataEvent queued for in " + delay + "ms");
	}

	/**
	 * Example: if the program found by findLastAvailableFuture ends 40 minutes from now, the delay
	 * is 2400000 ms; without it the live program's end is used, and with neither the default.
	 */
	private long calcNoTrackDataEventDelay(Station.StationID stationID) {

		// Reads only the cached list, which getEPG has just stored or confirmed for this station
		// before onSuccess ran.
		List<RadioProgramTeaser> epg = epgCache.getCachedEPG(stationID);

		// Zeit bis die letzte verfügbare künftige Sendung endet, warten wir erstmal
		RadioProgramTeaser lastAvailableFuture = RadioProgramUtil.findLastAvailableFuture(epg);
		if(lastAvailableFuture != null && lastAvailableFuture.getEndingMs() != null) {
			return lastAvailableFuture.getEndingMs() - System.currentTimeMillis();
		}

		// Zeit bis Live Sendung endet, war warten wir erstmal
		RadioProgramTeaser liveSendung = RadioProgramUtil.findLive(epg);
		if(liveSendung != null && liveSendung.getEndingMs() != null) {
			return liveSendung.getEndingMs() - System.currentTimeMillis();
		}

		// default wenn nix sinnvolles gefunden wurde
		return NO_TRACK_DATA_EVENT_DEFAULT_DELAY_MS;

	}

	private void cancelNoTrackDataEvent(Station.StationID stationID) {
		Timer t = noTrackDataEventTimer.get(stationID);

		if(t != null) {
			t.cancel();
			// Removed after cancelling, so a later lookup does not find a cancelled timer.
			noTrackDataEventTimer.remove(stationID);
		}
	}


	private void firePlaylistChangeEvent() {
		for (StationTracksListener s : stationTracksListeners) {
			s.stationTracksChanged(stationGroupedTracks);
		}
	}


	public void addStationTracksListener(StationTracksListener listener) {
		stationTracksListeners.add(listener);
	}

	public StationGroupedTracks getStationGroupedTracks() {
		return stationGroupedTracks;
	}

	/**
	 * Does nothing until the station's notifier exists.
	 */
	public void setNaturalDelay(Station.StationID stationID, long delayInMs) {
		TimeShiftedTrackNotifier notifier = trackNotifier.get(stationID);

		if (notifier != null) {
			Log.d(LOG_TAG, "natural " + stationID + "-Delay " + delayInMs + " ms");
			notifier.setNaturalDelay(delayInMs);
		}
	}

	public void setArtificialDelay(Station.StationID stationID, Long delayInMs) {
		TimeShiftedTrackNotifier notifier = trackNotifier.get(stationID);

		if (notifier != null) {
			Log.d(LOG_TAG, "artificial " + stationID + "-Delay " + delayInMs + " ms");
			notifier.setArtificialDelay(delayInMs);
		}
	}

	/**
	 * Passes null as the artificial delay to every notifier created so far.
	 */
	public void resetArtificialDelays() {
		for (TimeShiftedTrackNotifier notifier : trackNotifier.values()) {
			notifier.setArtificialDelay(null);
		}
	}

	public void releaseRessources() {
		disconnectPushReceiver();

		// The keys are copied because cancelNoTrackDataEvent removes entries from the map being
		// iterated.
		for(Station.StationID i : new ArrayList<>(noTrackDataEventTimer.keySet())) {
			cancelNoTrackDataEvent(i);
		}

		for(TimeShiftedTrackNotifier t : new ArrayList<>(trackNotifier.values())) {
			t.cancelQueuedEvent();
		}
	}

}
