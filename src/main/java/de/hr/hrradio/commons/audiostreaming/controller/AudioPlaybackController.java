/*
 * Puts one front over two playback backends: the local media-service connector and the cast
 * controller. Each command goes to the cast controller while a cast session is active and to the
 * local connector otherwise; seeking, track jumps and live play only work locally. Both backends
 * report through private listeners that drop updates from the side not in use. They then post to
 * the main thread and fan out to this class's own listener list. A newly added listener is sent
 * the current local state right away, and the backToLive flag turns one playLive call into a
 * single backToLive callback once a running live state arrives.
 */
package de.hr.hrradio.commons.audiostreaming.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioPlaybackController implements Serializable {

	public interface AudioPlaybackListener {
		void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean isLive);

		void onTracksChanged(StationGroupedTracks stationGroupedTracks);

		void backToLive();
	}

	/**
	 * UI listeners; the fire methods read this list only inside runnables posted to the main
	 * looper.
	 */
	private final List<AudioPlaybackListener> listeners = new ArrayList<>();

	private AudioServiceUiConnector audioServiceUiConnector;
	private CastPlaybackController castPlaybackController;

	private SessionManagerListener<Session> sessionManagerListener;

	/**
	 * Set by playLive and cleared by togglePlayPause, jumpToTrack or after backToLive has been
	 * sent once; transient, so it is not serialized with the controller.
	 */
	private transient boolean backToLive = false;

	private final Activity context;

	public AudioPlaybackController(Activity context) {
		this.context = context;
		initAudioServiceUiConnector(context);
		initCastPlaybackController(context);
	}

	/**
	 * Local player states are passed on only while no cast session is active and the state is
	 * non-null; tracks are passed on even during casting.
	 */
	private void initAudioServiceUiConnector(Activity context) {
		audioServiceUiConnector = new AudioServiceUiConnector(context);
		audioServiceUiConnector.addListener(new AudioPlaybackListener() {
			@Override
			public void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean isLive) {
				if (!isCastActive() && playerState != null) {
					firePlayerStateChanged(playerState, timeOffsetToLive, isLive);
				}
			}

			@Override
			public void onTracksChanged(StationGroupedTracks stationGroupedTracks) {
				firePlaylistItemChanged(stationGroupedTracks);
			}

			@Override
			public void backToLive() {
				// nothing
			}
		});
	}

	/**
	 * Cast player states are passed on only while casting; track updates from cast are dropped, so
	 * the playlist always comes from the local connector.
	 */
	private void initCastPlaybackController(Context context) {
		castPlaybackController = new CastPlaybackController(context);
		castPlaybackController.addListener(new AudioPlaybackListener() {
			@Override
			public void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean isLive) {
				// fire info from cast only if cast is active
				if (isCastActive()) {
					firePlayerStateChanged(playerState, timeOffsetToLive, isLive);
				}
			}

			@Override
			public void backToLive() {
				// nothing
			}

			@Override
			public void onTracksChanged(StationGroupedTracks stationGroupedTracks) {

			}
		});
	}

	/**
	 * Both backends connect only when the local connector is not yet connected, so repeated calls
	 * while connected do nothing, and the cast controller follows the local connector's state.
	 */
	public void connect() {
		if (!audioServiceUiConnector.isConnected()) {
			audioServiceUiConnector.connect();
			castPlaybackController.connect();
		}
	}

	/**
	 * Disconnects both backends unconditionally, whatever the state.
	 */
	public void disconnect() {
		audioServiceUiConnector.disconnect();
		castPlaybackController.disconnect();
	}

	public void switchTo(Station station) {
		if (isCastActive()) {
			castPlaybackController.switchTo(station);
		} else {
			audioServiceUiConnector.switchTo(station);
		}
	}

	public void togglePlayPause() {
		backToLive = false;
		if (isCastActive()) {
			castPlaybackController.togglePlayPause();
		} else {
			audioServiceUiConnector.togglePlayPause();
		}
	}

	/**
	 * Jumping, live play and stepping do nothing while casting, because they only go to the local
	 * connector.
	 */
	public void jumpToTrack(String id) {
		backToLive = false;
		if (!isCastActive()) {
			audioServiceUiConnector.skipToTrack(id);
		}
	}

	public void playLive() {
		// Armed before the command so that the next live, running state update fires backToLive on
		// the listeners.
		backToLive = true;
		if (!isCastActive()) {
			audioServiceUiConnector.playLive();
		}
	}

	public void stepForward(int seconds) {
		if (!isCastActive()) {
			audioServiceUiConnector.stepForward(seconds);
		}
	}

	public void stepBackward(int seconds) {
		if (!isCastActive()) {
			audioServiceUiConnector.stepBackward(seconds);
		}
	}


	/**
	 * True if either backend reports running; used to gate the backToLive callback.
	 */
	private boolean isRunning() {
		return audioServiceUiConnector.isRunning() || castPlaybackController.isRunning();
	}

	private boolean isCastActive() {
		return castPlaybackController.isActive();
	}

	/**
	 * After registering, the current local state is sent synchronously to this one listener on the
	 * calling thread, unlike the fire methods, which post. The player state is skipped while
	 * casting or when it is null, and tracks are sent whenever the connector has them.
	 */
	public void addListener(AudioPlaybackListener audioServiceListener) {
		listeners.add(audioServiceListener);

		if (!isCastActive()) {
			// init state from audio service
			PlayerDevice.State currentPlayerState = audioServiceUiConnector.getCurrentPlayerState();
			long currentTimeOffsetToLive = audioServiceUiConnector.getCurrentTimeOffsetToLive();
			boolean isLive = audioServiceUiConnector.isLive();
			if (currentPlayerState != null) {
				audioServiceListener.onPlayerStateChanged(currentPlayerState, currentTimeOffsetToLive, isLive);
			}
		}

		// always init playlist item from audio service
		StationGroupedTracks currentStationGroupedTracks = audioServiceUiConnector.getCurrentStationGroupedTracks();
		if (currentStationGroupedTracks != null) {
			audioServiceListener.onTracksChanged(currentStationGroupedTracks);
		}
	}

	public void removeListener(AudioPlaybackListener audioServiceListener) {
		listeners.remove(audioServiceListener);
	}

	/**
	 * Posting to the main looper runs listeners on the UI thread whatever thread the backend
	 * reported on; the copy lets a listener remove itself while being notified.
	 */
	private void firePlayerStateChanged(final PlayerDevice.State playerState, final long timeOffsetToLive, final boolean isLive) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AudioPlaybackListener listener : new ArrayList<>(listeners)) {
					listener.onPlayerStateChanged(playerState, timeOffsetToLive, isLive);
				}

				// Checked only after all state callbacks, and only when the flag is armed, the
				// state is live and a backend is running; clearing the flag limits it to one
				// backToLive per playLive.
				if (backToLive && isLive && isRunning()) {
					for (AudioPlaybackListener listener : listeners) {
						listener.backToLive();
					}
					backToLive = false;
				}
			}
		});
	}

	/**
	 * Posted to the main thread like state changes, but loops over the list itself rather than a
	 * copy.
	 */
	private void firePlaylistItemChanged(final StationGroupedTracks stationGroupedTracks) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AudioPlaybackController.AudioPlaybackListener listener : listeners) {
					listener.onTracksChanged(stationGroupedTracks);
				}
			}
		});
	}

	public AudioServiceUiConnector getAudioServiceUiConnector() {
		return audioServiceUiConnector;
	}
}
