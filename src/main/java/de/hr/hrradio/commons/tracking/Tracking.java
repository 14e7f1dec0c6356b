/*
 * Sends page views to two services: AT Internet trackers, one per station and keyed by station ID,
 * and an INFOnline SZM session. This only happens once the user has accepted tracking, which is a
 * boolean in the default shared preferences. The constructor registers a station-change listener
 * and tries to start both sessions. Without consent nothing starts, and trackPageImpression or
 * allowTracking start them later. initState records the lifecycle: after terminateSessions, the
 * next start restarts the existing INFOnline session instead of initializing it again.
 */
package de.hr.hrradio.commons.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;

import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionPrivacySetting;
import de.infonline.lib.IOLSessionType;
import de.infonline.lib.IOLViewEvent;

import java.util.HashMap;
import java.util.Map;

public class Tracking {

	/**
	 * NOT_INITIALIZED until both inits succeed, INITIALIZED afterwards, and TERMINATED after
	 * terminateSessions.
	 */
	enum InitState {
		NOT_INITIALIZED, INITIALIZED, TERMINATED;
	}

	private static final String TAG = Tracking.class.getName();
	private final Context context;

	public static String ATI_TRACKING_HOST = "logc187";
	public static String ATI_TRACKING_HOST_SSL = "logs1187";
	/**
	 * Filled by initWanda from each station's AT Internet site ID. It is replaced by an empty map
	 * on terminate, so Wanda tracking is skipped until the sessions start again.
	 */
	private Map<Station.StationID, Tracker> wandaTrackerMap = new HashMap<>();
	private InitState initState = InitState.NOT_INITIALIZED;
	private Station currentStation;
	/**
	 * Stays true until the first impression is tracked without an exception, so only that first
	 * INFOnline event is sent at once.
	 */
	private boolean firstTrack = true;

	public Tracking(Context context) {
		this.context = context;
		initRadioStationListener();
		startSessions();
	}

	private void initRadioStationListener() {

		RadioStationManager.getInstance().addListener(
				new RadioStationManager.RadioStationManagerListener() {

					@Override
					public void onStationChange(Station newStation) {
						// The first callback only records the station, because currentStation is
						// still null. A later switch to a different ID, say from A to B, logs a
						// "Dial" impression whose page is "A->B". A switch to the same ID logs
						// nothing.
						if (currentStation != null
								&& !newStation.getId().equals(
										currentStation.getId())) {
							String comment = currentStation.getTitle() + "->"
									+ newStation.getTitle();
							trackPageImpression(
									WandaLevel2.RADIO.getLevel2Value(),
									"Dial", newStation.getTitle(), comment);
						}
						currentStation = newStation;
					}
				});
	}

	public void startSessions() {
		// If consent is missing or either init throws, initState is not set to INITIALIZED. The
		// next trackPageImpression then tries again.
		if (isTrackingAllowed()) {
			try {
				initWanda(context);
				initIvw(context);
				initState = InitState.INITIALIZED;
			} catch (Exception e) {
				Log.e(TAG, "Tracking konnte nicht initialisiert werden", e);
			}
		}
	}

	private void initWanda(Context context) {

		// Trackers exist only for the stations listed at this moment, and later lookups for other
		// stations return null.
		for (final Station station : RadioStationManager.getInstance()
				.getStations()) {

			wandaTrackerMap.put(station.getId(),
					new Tracker(context, new HashMap<String, Object>() {
						{
							put("log", ATI_TRACKING_HOST);
							put("logSSL", ATI_TRACKING_HOST_SSL);
							put("domain", "xiti.com");
							put("pixelPath", "/hit.xiti");
							put("site",
									String.valueOf(station
											.getAtInternetSiteId()));
							put("secure", true);
							put("enableCrashDetection", true);
							put("storage", "never");
							put("hashUserId", false);
							put("persistIdentifiedVisitor", true);
							put("tvtVisitDuration", 10);
							put("campaignLastPersistence", false);
							put("campaignLifetime", 30);
							put("sessionBackgroundDuration", 60);
						}
					}));
		}
	}

	private void initIvw(Context context) {
		// A terminated session is restarted rather than initialized a second time.
		if (initState == InitState.TERMINATED) {
			IOLSession.getSessionForType(IOLSessionType.SZM).startSession();
		} else {
			Log.i(Tracking.class.getName(), "Infonline Debug-Mode = " + false);
			IOLSession.getSessionForType(IOLSessionType.SZM).initIOLSession(
					context, "YOUR_IVW_OFFER_ID", false, IOLSessionPrivacySetting.PIO);
		}
	}

	public void terminateSessions() {
		IOLSession.getSessionForType(IOLSessionType.SZM).terminateSession();
		wandaTrackerMap = new HashMap<>();
		initState = InitState.TERMINATED;
	}

	public void onActivityResumed() {
		if (isTrackingAllowed() && initState != InitState.INITIALIZED) {
		}
	}

	public void onActivityPaused() {
		if (isTrackingAllowed() && initState != InitState.INITIALIZED) {
		}
	}

	public void trackPageImpression(int level2, String chapter1,
			String chapter2, String page) {
		try {
			if (isTrackingAllowed()) {
				// Sessions start lazily here, for example when consent was given after
				// construction.
				if (initState != InitState.INITIALIZED) {
					startSessions();
				}

				trackViaWanda(level2, chapter1, chapter2, page);
				trackViaIvw();
				firstTrack = false;
			}
		} catch (final Exception e) {
			Log.e(TAG, "pageImpression konnte nicht getrackt werden", e);
		}
	}

	private void trackViaWanda(int level2, String chapter1, String chapter2,
			String page) {
		Station currentStation = RadioStationManager.getInstance()
				.getSelectedStation();
		// Uses the manager's selected station, not the listener's currentStation field. If there
		// is no tracker for it, nothing is sent to AT Internet.
		Tracker wandaTracker = wandaTrackerMap.get(currentStation.getId());
		if (wandaTracker == null) {
			return;
		}
		Screen screen = null;

		// Without chapter1 no screen is built and nothing is sent; without chapter2 the
		// two-argument add is used.
		if (chapter1 != null && chapter2 != null) {
			screen = wandaTracker.Screens().add(page, chapter1, chapter2);
		} else if (chapter1 != null) {
			screen = wandaTracker.Screens().add(page, chapter1);
		}

		if (screen != null) {
			screen.setLevel2(level2);
			screen.sendView();
		}
	}

	private void trackViaIvw() {
		Station currentStation = RadioStationManager.getInstance()
				.getSelectedStation();
		String ivwCategory = currentStation.getIvwCategory();
		IOLSession.getSessionForType(IOLSessionType.SZM).logEvent(
				new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, ivwCategory, ""));
		// Only the first impression sends the logged events right away; later events are only
		// logged here.
		if (this.firstTrack) {
			IOLSession.getSessionForType(IOLSessionType.SZM).sendLoggedEvents();
		}
	}

	public boolean isTrackingAllowed() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("tracking.userAccepted", false);
	}

	public void allowTracking() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("tracking.userAccepted", true);
		// apply writes the value to memory at once, so the isTrackingAllowed check inside
		// startSessions already sees true.
		edit.apply();
		startSessions();
	}

}
