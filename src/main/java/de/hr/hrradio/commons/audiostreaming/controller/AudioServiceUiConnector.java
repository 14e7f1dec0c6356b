/*
 * Binds an Activity to AudioService through MediaBrowserCompat and, once connected, installs a
 * MediaControllerCompat on that Activity. It turns UI commands into transport-control calls and
 * custom actions such as "skip", "stepForward" and "reset". Each command and query reads the
 * controller stored on the Activity, so commands do nothing and getters return their defaults
 * until the connection has completed. Playback-state changes arrive through a controller callback,
 * are split into fields by PlaybackStateUtil, and go synchronously to the registered listeners.
 * Starting playback from a stopped state can first show a background-restriction dialog; its
 * "start anyway" button runs the same command again with the check turned off. Commands also
 * record page impressions through Tracking.
 */
package de.hr.hrradio.commons.audiostreaming.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.hr.hrradio.MyApplication;
import de.hr.hrradio.commons.audiostreaming.service.AudioService;
import de.hr.hrradio.commons.audiostreaming.service.PlaybackStateUtil;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.Tracking;
import de.hr.hrradio.commons.tracking.WandaLevel2;

import java.util.ArrayList;
import java.util.List;

public class AudioServiceUiConnector {
	private static final String LOG_TAG = AudioServiceUiConnector.class.getSimpleName();

	private final Tracking tracking;
	private final Activity context;

	private final List<AudioPlaybackController.AudioPlaybackListener> listeners = new ArrayList<>();

	/**
	 * Kept so disconnect can unregister exactly this callback.
	 */
	private MediaControllerCompat.Callback mediaControllerCallback;
	private MediaBrowserCompat.ConnectionCallback connectionCallback;
	/**
	 * Blocks a second connect while one is pending; suspension, failure and disconnect clear it,
	 * while after success isConnected() keeps connect from running again.
	 */
	private boolean isConnecting = false;

	private MediaBrowserCompat mediaBrowser;

	public AudioServiceUiConnector(Activity context) {
		this.context = context;
		tracking = ((MyApplication) context.getApplication()).getTracking();
	}

	/**
	 * Builds a new MediaBrowserCompat on each real connect, with no root hints; onConnected
	 * continues the setup in onMediaBrowserConnectionEstablished.
	 */
	public void connect() {
		if (!isConnecting && !isConnected()) {
			Log.i(LOG_TAG, "connect");
			isConnecting = true;
			connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
				@Override
				public void onConnected() {
					Log.i(LOG_TAG, "onConnected");
					onMediaBrowserConnectionEstablished();
				}

				@Override
				public void onConnectionSuspended() {
					isConnecting = false;
				}

				@Override
				public void onConnectionFailed() {
					isConnecting = false;
				}
			};

			mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, AudioService.class), connectionCallback, null);
			mediaBrowser.connect();
		}
	}

	/**
	 * The controller must be set on the Activity first, because fireCurrentState and the custom
	 * action below read it back through getMediaController(). The callback is registered before
	 * the current state is read, so a change after that read still reaches the listeners.
	 */
	private void onMediaBrowserConnectionEstablished() {
		MediaControllerCompat mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
		MediaControllerCompat.setMediaController(context, mediaController);
		mediaController.registerCallback(mediaControllerCallback = new MediaControllerCompat.Callback() {
			@Override
			public void onPlaybackStateChanged(PlaybackStateCompat state) {
				fireState(state);
			}

		});

		fireCurrentState();
		// Asks the service to start its track push receiver, which is paired with the disconnect
		// action in disconnect().
		getMediaController().getTransportControls().sendCustomAction("connectTrackPushReceiver", null);
	}

	/**
	 * Undoes the connect steps: stops the track push receiver, unregisters the callback and
	 * disconnects the browser. Clearing isConnecting lets a later connect() run again.
	 */
	public void disconnect() {
		MediaControllerCompat mediaController = getMediaController();
		if (mediaController != null) {
			mediaController.getTransportControls().sendCustomAction("disconnectTrackPushReceiver", null);
			if (mediaControllerCallback != null) {
				mediaController.unregisterCallback(mediaControllerCallback);
			}
		}

		if (mediaBrowser != null) {
			mediaBrowser.disconnect();
			isConnecting = false;
		}
	}

	public MediaControllerCompat getMediaController() {
		return MediaControllerCompat.getMediaController(context);
	}

	/**
	 * Returns true when playback may go on. From API 28, if the user preference allows it and the
	 * app is background-restricted, it shows a dialog and returns false; playback then starts only
	 * if the user picks the negative button, which calls the given listener with a null view.
	 */
	private boolean checkBackgroundRestriction(final View.OnClickListener playStreamButtonClickListener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			boolean showDialog = showBackgroundRestrictionDialogUserPreference();
			if (showDialog && activityManager != null && activityManager.isBackgroundRestricted()) {
				new AlertDialog.Builder(context)
						.setTitle("Keine Hintergrund-Berechtigung")
						.setMessage("Die App hat keine Berechtigung im Hintergrund zu laufen. Dadurch kann der Radio-Stream nach kurzer Zeit abbrechen. Öffnen Sie bitte in den App-Einstellungen den Menüpunkt Akku und erlauben die Hintergrundnutzung/Hintergrundaktivität. Sollten Sie diese Einstellung bewusst gesetzt haben, kann diese Meldung im Mehr-Bereich deaktiviert werden.")
						.setNegativeButton("Stream trotzdem starten", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								playStreamButtonClickListener.onClick(null);
							}
						})
						.setPositiveButton("App-Einstellungen öffnen", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens the system app-details screen for the package name given
								// here, where the battery and background setting can be changed.
								Intent applicationSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "de.konsole_labs.hr.android.hrinfo", null));
								context.startActivity(applicationSettingsIntent);
							}
						})
						.show();
				return false;
			}
		}
		return true;
	}

	/**
	 * The "background.restrictionCheck" preference defaults to true, so the dialog is shown until
	 * the user turns it off.
	 */
	private boolean showBackgroundRestrictionDialogUserPreference() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("background.restrictionCheck", true);
	}

	/**
	 * BUFFERING or PLAYING counts as running and stops playback; otherwise the selected station
	 * plays. The restriction check is skipped only when the state is PAUSING, so resuming a pause
	 * never shows the dialog.
	 */
	public void togglePlayPause() {
		if (isRunning()) {
			Log.i(LOG_TAG, "toggle Stop");
			stop();
			tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "stop");
		} else {
			Log.i(LOG_TAG, "toggle Play");
			play(RadioStationManager.getInstance().getSelectedStation(), getCurrentPlayerState() != PlayerDevice.State.PAUSING);
			tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "start");
		}
	}

	/**
	 * Does nothing without a controller; the station is requested by its numeric id as a string,
	 * for example id 3 is sent as "3".
	 */
	private void play(final Station station, boolean withBackgroundRestrictionCheck) {
		if (getMediaController() == null) {
			return;
		}

		if (withBackgroundRestrictionCheck) {
			boolean check = checkBackgroundRestriction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					play(station, false);
				}
			});
			if (!check) {
				return;
			}
		}

		getMediaController().getTransportControls().playFromMediaId(String.valueOf(station.getId().id), null);
	}

	public void stop() {
		if (getMediaController() == null) {
			return;
		}

		getMediaController().getTransportControls().stop();
	}

	/**
	 * The restriction check runs only when nothing is playing yet.
	 */
	public void skipToTrack(final String trackId) {
		skipToTrack(trackId, !isRunning());
	}

	public void skipToTrack(final String trackId, boolean withBackgroundRestrictionCheck) {
		if (getMediaController() == null) {
			return;
		}

		if (withBackgroundRestrictionCheck) {
			boolean check = checkBackgroundRestriction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					skipToTrack(trackId, false);
				}
			});
			if (!check) {
				return;
			}
		}

		// The target track travels in the bundle under "trackId" with the "skip" custom action.
		Bundle bundle = new Bundle();
		bundle.putString("trackId", trackId);

		getMediaController().getTransportControls().sendCustomAction("skip", bundle);
		tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "jumpInHistory");
	}

	public void playLive() {
		playLive(!isRunning());
	}

	/**
	 * A plain play() with no media id, tracked as "backToLive"; like skipToTrack, it checks
	 * restrictions only when not already running.
	 */
	public void playLive(boolean withBackgroundRestrictionCheck) {

		if (getMediaController() == null) {
			return;
		}

		if (withBackgroundRestrictionCheck) {
			boolean check = checkBackgroundRestriction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playLive(false);
				}
			});
			if (!check) {
				return;
			}
		}

		getMediaController().getTransportControls().play();
		tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "backToLive");
	}

	/**
	 * The new selection is stored in RadioStationManager first. wasRunning is read before reset,
	 * and playback restarts only if the old station was playing, without the restriction dialog.
	 */
	public void switchTo(final Station station) {
		Station.StationID oldStationId = RadioStationManager.getInstance().getSelectedStation().getId();
		RadioStationManager.getInstance().setSelectedStationIndex(RadioStationManager.getInstance().getStationIndex(station));

		boolean wasRunning = isRunning();
		reset(station);
		if (wasRunning) {
			Log.i(LOG_TAG, "Wellenwechsel während des Streamings von " + oldStationId + " nach " + station.getId());
			play(station, false);
		}
	}

	/**
	 * The "reset" action is sent, then prepareFromMediaId loads the new station without starting
	 * it.
	 */
	private void reset(Station station) {
		if (getMediaController() == null) {
			return;
		}

		getMediaController().getTransportControls().sendCustomAction("reset", null);
		getMediaController().getTransportControls().prepareFromMediaId(String.valueOf(station.getId().id), null);
	}

	/**
	 * The step size goes as an int under "seconds"; stepForward below uses the same bundle layout
	 * with its own action name.
	 */
	public void stepBackward(int seconds) {
		if (getMediaController() == null) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("seconds", seconds);

		getMediaController().getTransportControls().sendCustomAction("stepBackward", bundle);
		tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "seekInHistory");
	}

	public void stepForward(int seconds) {
		if (getMediaController() == null) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("seconds", seconds);

		getMediaController().getTransportControls().sendCustomAction("stepForward", bundle);
		tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "seekInHistory");
	}

	public boolean isConnected() {
		if (mediaBrowser != null) {
			return mediaBrowser.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * Reads the PlayerDevice.State serialized under "psm" in the playback-state extras; a null
	 * controller, state or entry counts as not running, and only BUFFERING and PLAYING count as
	 * running.
	 */
	public boolean isRunning() {
		if (getMediaController() == null || getMediaController().getPlaybackState() == null) {
			return false;
		}

		PlayerDevice.State playerState = (PlayerDevice.State) getMediaController().getPlaybackState().getExtras().getSerializable("psm");

		if (playerState == null) {
			return false;
		}

		switch (playerState) {
			case BUFFERING:
			case PLAYING:
				return true;
			default:
				return false;
		}
	}

	public void addListener(AudioPlaybackController.AudioPlaybackListener audioServiceListener) {
		listeners.add(audioServiceListener);
	}

	public void removeListener(AudioPlaybackController.AudioPlaybackListener audioServiceListener) {
		listeners.remove(audioServiceListener);
	}

	/**
	 * Sends the current controller state through the same path as callback updates, so listeners
	 * get it once right after connecting.
	 */
	private void fireCurrentState() {
		fireState(getCurrentStationGroupedTracks(), getCurrentPlayerState(), getCurrentTimeOffsetToLive(), isLive());
	}

	private void fireState(PlaybackStateCompat playbackStateCompat) {
		fireState(PlaybackStateUtil.extractStationGroupedTracks(playbackStateCompat), PlaybackStateUtil.extractPlayerState(playbackStateCompat), PlaybackStateUtil.extractTimeOffsetToLive(playbackStateCompat), PlaybackStateUtil.extractIsLiveState(playbackStateCompat));
	}

	/**
	 * Synchronous on the calling thread; each listener receives the player state first, then the
	 * tracks.
	 */
	private void fireState(final StationGroupedTracks stationGroupedTracks, final PlayerDevice.State playerState, final long timeOffsetToLive, final boolean isLive) {
		for (AudioPlaybackController.AudioPlaybackListener listener : listeners) {
			listener.onPlayerStateChanged(playerState, timeOffsetToLive, isLive);
			listener.onTracksChanged(stationGroupedTracks);
		}
	}

	/**
	 * Returns null without a controller; otherwise the tracks come from the current playback
	 * state.
	 */
	public StationGroupedTracks getCurrentStationGroupedTracks() {
		if (getMediaController() != null) {
			return PlaybackStateUtil.extractStationGroupedTracks(getMediaController().getPlaybackState());
		} else {
			return null;
		}
	}

	/**
	 * Narrows the current grouped tracks to one station; null when there are no grouped tracks.
	 */
	public TimeGroupedTracks getCurrentTrackData(Station.StationID stationID) {
		StationGroupedTracks stationGroupedTracks = getCurrentStationGroupedTracks();
		if (stationGroupedTracks != null) {
			return stationGroupedTracks.getTimeGroupedTracks(stationID);
		} else {
			return null;
		}
	}

	public PlayerDevice.State getCurrentPlayerState() {
		MediaControllerCompat mediaController = getMediaController();
		if (mediaController != null) {
			return PlaybackStateUtil.extractPlayerState(mediaController.getPlaybackState());
		} else {
			return null;
		}
	}


	/**
	 * Without a controller the offset is 0 and isLive below is true, so a disconnected player
	 * reads as live.
	 */
	public long getCurrentTimeOffsetToLive() {
		MediaControllerCompat mediaController = getMediaController();
		if (mediaController != null) {
			return PlaybackStateUtil.extractTimeOffsetToLive(mediaController.getPlaybackState());
		} else {
			return 0;
		}
	}

	public boolean isLive() {
		MediaControllerCompat mediaController = getMediaController();
		if (mediaController != null) {
			return PlaybackStateUtil.extractIsLiveState(mediaController.getPlaybackState());
		} else {
			return true;
		}
	}
}
