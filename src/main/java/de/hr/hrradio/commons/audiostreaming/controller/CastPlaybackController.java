/*
 * Connects playback to a Google Cast receiver and reports the receiver's player state to
 * registered AudioPlaybackController listeners. connect() adds a session listener to the shared
 * CastContext. When a session starts or resumes, that listener attaches a RemoteMediaClient
 * callback, which turns each status update into a PlayerDevice.State for every listener. Playback
 * calls (play, stop, switchTo, togglePlayPause) look up the current cast session on every call and
 * do nothing when there is none. Station selection is shared with RadioStationManager.
 */
package de.hr.hrradio.commons.audiostreaming.controller;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.List;

public class CastPlaybackController {
    //Aktueller Context
    private final Context context;
    //Liste aller AudioPlaybackListener die über Änderungen am Player informiert werden sollen.
    private final List<AudioPlaybackController.AudioPlaybackListener> listeners = new ArrayList<>();
    //Implementation des SessionMaangerListeners um über Änderungen des Verbindungzustandes
    //informiert zu werden.
    private CastPlaybackController.SessionManagerListenerImpl sessionManagerListener;

    public CastPlaybackController(Context context) {
        this.context = context;
        init();
    }

    private void init() {

    }

    /**
     * Registrierung des SessionManagerListeners um über Änderungen am Session-Status informiert zu werden.
     */
    public void connect() {
        sessionManagerListener = new SessionManagerListenerImpl();
        CastContext.getSharedInstance(context)
                .getSessionManager()
                .addSessionManagerListener(sessionManagerListener);
    }

    /**
     * SessionManagerListener wird abgemeldet
     */
    public void disconnect() {
        CastContext.getSharedInstance(context)
                .getSessionManager()
                .removeSessionManagerListener(sessionManagerListener);
    }

    /**
     * Umschalten zwischen Play / Stop
     */
    public void togglePlayPause() {
        // Paused or idle receivers count as not running, so this branch starts the selected
        // station again rather than resuming.
        if (isRunning()) {
            stop();
        } else {
            // Plays whatever RadioStationManager holds as selected, so switchTo must have updated
            // the selection beforehand.
            play(RadioStationManager.getInstance().getSelectedStation());
        }
    }

    /**
     * Start der Wiedergabe der Station.
     *
     * @param station Station die abgespielt werden soll.
     */
    public void play(Station station) {
        CastSession castSession = CastContext.getSharedInstance(context)
                .getSessionManager()
                .getCurrentCastSession();

        // Without an active cast session the call is silently ignored.
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient == null) {
                return;
            }

            // Only the station title goes into the metadata; the receiver shows no artwork or
            // artist.
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, station.getTitle());
            // The stream address is looked up by station id in the loaded URL configuration, not
            // taken from the Station object.
            String url = ServiceUrlLoader.URL_CONFIG.getStreams().getForStation(station.getId());

            // The stream is sent as an HLS playlist with buffered stream type; a new load replaces
            // whatever the receiver was playing, which is how switchTo changes stations.
            remoteMediaClient.load(new MediaInfo.Builder(url)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("application/vnd.apple.mpegurl")
                    .setMetadata(mediaMetadata)
                    .build());
        }
    }

    /**
     * Stoppt die Wiedergabe
     */
    public void stop() {
        CastSession castSession = CastContext.getSharedInstance(context)
                .getSessionManager()
                .getCurrentCastSession();
        stop(castSession);
    }

    /**
     * Stoppt die Wiedergabe auf der übergeben {@link CastSession}
     *
     * @param castSession Session der gestoppt werden soll
     */
    public void stop(CastSession castSession) {
        // Both the session and its media client may be null; either case means there is nothing to
        // stop.
        if (castSession != null && castSession.getRemoteMediaClient() != null) {
            castSession.getRemoteMediaClient().stop();
        }
    }

    /**
     * Wechselt auf die übergebene Station.
     *
     * @param station Station auf die gewechselt werden soll.
     */
    public void switchTo(Station station) {
        // The selection is stored first so a later togglePlayPause plays the new station even when
        // nothing is running now.
        RadioStationManager.getInstance().setSelectedStationIndex(
                RadioStationManager.getInstance().getStationIndex(station));
        // A stopped receiver only gets the new selection; it does not start playing.
        if (isRunning()) {
            play(station);
        }
    }

    /**
     * Prüft ob die Wiedergabe läuft.
     *
     * @return true falls ja, sonst false
     */
    public boolean isRunning() {
        CastSession session = CastContext.getSharedInstance(context)
                .getSessionManager()
                .getCurrentCastSession();
        boolean running = false;
        if (session != null) {
            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
            // Buffering counts as running so a toggle during loading stops playback instead of
            // loading the stream a second time.
            running = remoteMediaClient != null
                    && (remoteMediaClient.isPlaying() || remoteMediaClient.isBuffering());
        }
        return running;
    }

    /**
     * Prüft ob ein chromecast verbunden ist.
     *
     * @return true falls ja, sonst false
     */
    public boolean isActive() {
        // True as soon as a cast session exists, whether or not anything is playing.
        return CastContext.getSharedInstance(context)
                .getSessionManager()
                .getCurrentCastSession() != null;
    }

    public void addListener(AudioPlaybackController.AudioPlaybackListener audioServiceListener) {
        listeners.add(audioServiceListener);
    }

    public void removeListener(AudioPlaybackController.AudioPlaybackListener audioServiceListener) {
        listeners.remove(audioServiceListener);
    }

    /**
     * Maps receiver states: IDLE to INITIAL, PLAYING to PLAYING, PAUSED to PAUSING, BUFFERING and
     * LOADING to BUFFERING. For example a LOADING status is reported as BUFFERING. A null status
     * or any other state value falls through to INITIAL.
     */
    private PlayerDevice.State converToPlayerDeviceState(MediaStatus mediaStatus) {
        if (mediaStatus != null) {
            int playerState = mediaStatus.getPlayerState();
            if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
                return PlayerDevice.State.INITIAL;
            } else if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                return PlayerDevice.State.PLAYING;
            } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                return PlayerDevice.State.PAUSING;
            } else if (playerState == MediaStatus.PLAYER_STATE_BUFFERING ||
                    playerState == MediaStatus.PLAYER_STATE_LOADING) {
                return PlayerDevice.State.BUFFERING;
            }
        }
        return PlayerDevice.State.INITIAL;
    }

    private void firePlayerStateChanged(PlayerDevice.State state, Boolean isLive) {
        for (AudioPlaybackController.AudioPlaybackListener listener : listeners) {
            // The cast path has no time offset, so every listener receives 0 as the second
            // argument.
            listener.onPlayerStateChanged(state, 0L, isLive);
        }
    }

    /**
     * Eigene Umsetzung des {@link SessionManagerListener}, damit der Wiedergabe-Status ausgelesen
     * und per Callback an die registrierten Listener weitergereicht werden kann.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {
        /**
         * Held so onSessionEnding can unregister the same callback object; null means no callback
         * is attached.
         */
        private RemoteMediaClient.Callback callback;


        @Override
        public void onSessionStarting(Session session) {
            //Not needed
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            // The callback is attached before stopping so the resulting status update already
            // reaches the listeners.
            registerCallback(session);
            // A freshly started session stops whatever the receiver is playing, so casting begins
            // in a stopped state until play is called.
            stop((CastSession) session);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            //Not needed
        }

        @Override
        public void onSessionEnding(Session session) {
            // Listeners hear ENDING before the callback is detached, because no further status
            // updates will arrive afterwards.
            firePlayerStateChanged(PlayerDevice.State.ENDING, true);
            if (callback != null) {
                ((CastSession) session).getRemoteMediaClient().unregisterCallback(callback);
                callback = null;
            }
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            //Not needed
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            //Not needed
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            // A resume can follow a session that still has a callback attached; the null check
            // prevents attaching a second one.
            if (callback == null) {
                registerCallback(session);
            }
        }

        private void registerCallback(final Session session) {
            final RemoteMediaClient remoteMediaClient = ((CastSession) session).getRemoteMediaClient();
            // The assignment inside the call stores the callback in the field, so it can be
            // removed later.
            remoteMediaClient.registerCallback(callback = new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    // Cast playback is always reported as live; the state comes from the media
                    // client's current status on each update.
                    firePlayerStateChanged(converToPlayerDeviceState(remoteMediaClient.getMediaStatus()), true);
                }
            });
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            //Not needed
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            //Not needed
        }
    }
}
