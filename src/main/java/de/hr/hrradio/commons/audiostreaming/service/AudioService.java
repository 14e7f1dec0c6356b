/*
 * A media browser service that owns the local PlayerDevice, a MediaSessionCompat and the playback
 * notification. Transport controls and custom actions arriving on the media session are turned
 * into player calls. Every player state change, playback-time change and track list change ends in
 * fireCurrentState, which publishes a PlaybackStateCompat with extras and the current track
 * metadata, then refreshes the notification. The service enters the foreground while playing and
 * leaves it on INITIAL, PAUSING or ENDING. playingStation is the state shared by most methods:
 * play and onPrepareFromMediaId set it, reset clears it, and step, skip and delay handling do
 * nothing without it.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import de.hr.hrradio.commons.modules.mediaplayer.MediaPlayer;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.service.StationTracksListener;
import de.hr.hrradio.commons.playlist.service.TrackManager;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.Date;
import java.util.List;

/**
 * Audioservice managed die Playerdevices und managed zugleich die Notifications (Player Benachrichtigungen in der Statuszeile)
 */
public class AudioService extends MediaBrowserServiceCompat {
    /**
     * Custom action names handled in onCustomAction; step actions read an int "seconds" extra,
     * ACTION_SKIP reads a String "trackId" extra.
     */
    public static final String ACTION_STEP_FORWARD = "stepForward";
    public static final String ACTION_STEP_BACKWARD = "stepBackward";
    public static final String ACTION_RESET = "reset";
    public static final String ACTION_SKIP = "skip";
    public static final String ACTION_CONNECT_PLAYLIST_WEBSOCKET = "connectTrackPushReceiver";
    public static final String ACTION_DISCONNECT_PLAYLIST_WEBSOCKET = "disconnectTrackPushReceiver";
    public static final String LOG_TAG = AudioService.class.getSimpleName();
    private PlayerDevice player;
    private MediaSessionMetadataManager metadataManager;
    private TrackManager trackManager;
    private MediaSessionCompat mediaSession;
    private AudioStreamNotificationManager audioStreamNotificationManager;
    /**
     * Station currently addressed by transport controls; null after reset until a station is
     * played or prepared again.
     */
    private Station playingStation;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "AudioService created: " + this);

        // The player and track manager must exist before the media session, because
        // initMediaSession calls fireCurrentState, which reads both.
        initPlayerDevice();
        initTrackManager();
        initMediaSession();
        initAudioNotificationManager();
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification before resources are released.
        stopForeground(true);
        trackManager.releaseRessources();
        player.releaseResources();
        mediaSession.release();
        super.onDestroy();
        Log.i(LOG_TAG, "AudioService destroyed: " + this);
    }

    private void initPlayerDevice() {
        player = new PlayerDevice(this,
                new MediaPlayer.Listener() {
                    @Override
                    public void stateChange(PlayerDevice.State newState, MediaPlayer mediaPlayer) {
                        // The media session is updated first, so the notification built below
                        // reads the new playback state.
                        fireCurrentState();

                        //Foreground-Status des Service an den Playerzustand anpassen
                        switch (newState) {
                            // Leaving the foreground on pause or stop keeps the notification but
                            // lets the system stop the service.
                            case INITIAL:
                            case PAUSING:
                            case ENDING:
                                // BUFFERING matches no case and leaves the foreground status
                                // unchanged.
                                stopForegroundService();
                                break;
                            case PLAYING:
                                startAsForegroundService();
                                break;
                        }
                    }

                    @Override
                    public void currentDateTimeChange(Date currentDateTime, MediaPlayer mediaPlayer) {
                        // The player's reported playback time feeds the track manager's delay
                        // values.
                        delegateDelayToTrackManager(currentDateTime, mediaPlayer);
                    }
                });
    }

    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(this, AudioService.class.getName());
        metadataManager = new MediaSessionMetadataManager(this, mediaSession);
        setSessionToken(mediaSession.getSessionToken());

        // Lets the session receive media buttons and transport controls, which the notification's
        // Play and Stop actions rely on.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // mediaId is a numeric station id, parsed in play().
                play(mediaId);
            }

            @Override
            public void onPlay() {
                //Soll im Endeffekt in UI wie "jetzt live" erscheinen!
                stepToLive();
            }

            @Override
            public void onPrepareFromMediaId(String mediaId, Bundle extras) {
                // Only remembers the station; nothing is played until onPlay or onPlayFromMediaId.
                playingStation = RadioStationManager.getInstance().getStation(
                        Station.StationID.find(Integer.valueOf(mediaId)));
            }

            // Reached only through the ACTION_SKIP custom action below.
            public void onSkipToTrack(String trackId) {
                skipToTrack(trackId);
            }

            @Override
            public void onStop() {
                stop();
            }

            @Override
            public void onPause() {
                stop();
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                switch (action) {
                    case ACTION_STEP_FORWARD:
                        // Extras must be non-null for every custom action that reads them.
                        player.stepForward(extras.getInt("seconds"));
                        break;
                    case ACTION_STEP_BACKWARD:
                        player.stepBackward(extras.getInt("seconds"));
                        break;
                    case ACTION_RESET:
                        reset();
                        break;
                    case ACTION_SKIP:
                        onSkipToTrack(extras.getString("trackId"));
                        break;
                    case ACTION_CONNECT_PLAYLIST_WEBSOCKET:
                        trackManager.connectPushReceiver();
                        break;
                    case ACTION_DISCONNECT_PLAYLIST_WEBSOCKET:
                        trackManager.disconnectPushReceiver();
                        break;
                    default:
                        Log.w(LOG_TAG, "CustomAction nicht bekannt :" + action);
                        break;
                }
            }

            private void reset() {
                AudioService.this.reset();
            }
        });

        // Start from the station currently selected in the app so onPlay can go live without a
        // prior prepare.
        playingStation = RadioStationManager.getInstance().getSelectedStation();

        fireCurrentState();

        // The session is activated only after the callback and first playback state are set.
        mediaSession.setActive(true);
    }

    private void initAudioNotificationManager() {
        audioStreamNotificationManager = new AudioStreamNotificationManager(this, mediaSession);
    }

    private void initTrackManager() {
        trackManager = new TrackManager(this);
        trackManager.addStationTracksListener(new StationTracksListener() {
            @Override
            public void stationTracksChanged(StationGroupedTracks newTitleSetStationMapping) {
                fireCurrentState();
            }
        });
    }

    /**
     * Start der Wiedergabe eines neuen Senders
     *
     * @param mediaId ID des Senders
     */
    private void play(String mediaId) {
        Log.i(LOG_TAG, "onPlayFromMediaId " + mediaId);
        // Integer.valueOf throws NumberFormatException when the media id is not numeric.
        playingStation = RadioStationManager.getInstance().getStation(Station.StationID.find(Integer.valueOf(mediaId)));
        player.play(playingStation);
    }

    private void stepToLive() {
        // Without a station the play request is logged and ignored.
        if (playingStation == null) {
            Log.w(LOG_TAG, "Unerwarteter Zustand -> playingStation = null");
            return;
        }

        player.playLive(playingStation);
    }

    private void stop() {
        Log.i(LOG_TAG, "onStop");
        player.end();
    }

    private void skipToTrack(String trackId) {
        if (playingStation == null) {
            Log.w(LOG_TAG, "Unerwarteter Zustand -> playingStation = null");
            return;
        }

        StationGroupedTracks stationGroupedTracks = trackManager.getStationGroupedTracks();
        TimeGroupedTracks titleSet = stationGroupedTracks.getTimeGroupedTracks(playingStation.getId());
        if (titleSet != null) {
            // Finds the track in the playing station's track list; an unknown id or missing list
            // does nothing.
            Track titleRef = TrackUtil.findTrackById(titleSet.getAllTracksDesc(), trackId);
            if (titleRef != null) {
                Long skipToTimestamp = titleRef.getStart();
                // Playback jumps to the track's start time.
                player.jump(playingStation, skipToTimestamp);
            }
        }
    }

    private void reset() {
        // The station is cleared first, so the fireCurrentState below publishes no station id and
        // skips the notification update.
        playingStation = null;
        player.reset();
        trackManager.resetArtificialDelays();
        fireCurrentState();
    }

    private void startAsForegroundService() {
        // From Android O the service starts itself with startForegroundService before calling
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(getApplicationContext(), AudioService.class);
            startForegroundService(intent);
        }
        // No foreground notification is posted without a station.
        if (playingStation != null) {
            startForeground(AudioStreamNotificationManager.NOTIFICATION_ID,
                    audioStreamNotificationManager.createAudioNotification(playingStation));
        }
    }

    private void stopForegroundService() {
        // false keeps the notification visible while the service leaves the foreground.
        stopForeground(false);
    }

    private void delegateDelayToTrackManager(Date currentDateTime, MediaPlayer mediaPlayer) {
        if (playingStation == null) {
            Log.w(LOG_TAG, "Unerwarteter Zustand -> playingStation = null");
            return;
        }

        // Delay is wall-clock time minus the player's position; for example a clock of 1,000,000
        // ms and a position of 940,000 ms gives 60,000 ms.
        long delay = System.currentTimeMillis() - currentDateTime.getTime();

        // Live playback records the delay as natural and clears the artificial one; time-shifted
        // playback records it as artificial and leaves the natural delay unchanged.
        if (mediaPlayer.isLive()) {
            //Im Live-Betrieb gibt es kein künstliches Delay
            trackManager.setNaturalDelay(playingStation.getId(), delay);
            trackManager.setArtificialDelay(playingStation.getId(), null);
        } else {
            trackManager.setArtificialDelay(playingStation.getId(), delay);
        }
    }

    private void fireCurrentState() {
        Log.i(LOG_TAG, "fire " + player.getState() + ", " + player.isLive() + ": " + this);
        // Locking on the session keeps the state and metadata written by one caller together when
        // callbacks fire from several threads.
        synchronized (mediaSession) {
            mediaSession.setPlaybackState(
                    convertToPlaybackState(player.getState(), player.isLive(), player.getTimeOffsetToLive())
            );

            Track currentTrack = getActiveTrack();
            metadataManager.updateMetadataOnMediaSession(currentTrack, playingStation);
        }
        //Im Zustand INITIAL wird die Notification nicht aktualisiert.
        if (player.getState() != PlayerDevice.State.INITIAL && playingStation != null) {
            // The station title shown in the notification comes from playingStation, not from the
            // player.
            audioStreamNotificationManager.updateNotification(playingStation);
        }
    }

    /**
     * Null when no station is playing, no track data is loaded, or the station has no track list.
     */
    private Track getActiveTrack() {
        StationGroupedTracks titleSetStationMapping = trackManager.getStationGroupedTracks();

        if (playingStation != null && titleSetStationMapping != null) {
            TimeGroupedTracks timeGroupedTracks = titleSetStationMapping.getTimeGroupedTracks(playingStation.getId());
            if (timeGroupedTracks != null) {
                Track activeTrack = timeGroupedTracks.getActiveTrack();
                return activeTrack;
            }
        }
        return null;
    }

    private PlaybackStateCompat convertToPlaybackState(PlayerDevice.State state, boolean isLive, long timeOffsetToLive) {
        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
        playbackStateBuilder.setExtras(createExtras(state, isLive, timeOffsetToLive));

        switch (state) {
            case INITIAL:
                // Position and speed are always 0, so clients read the live offset from the extras
                // instead. INITIAL and PAUSING both map to STATE_PAUSED.
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 0);
                break;
            case PLAYING:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0, 0);
                break;
            case PAUSING:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 0);
                break;
            case ENDING:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0, 0);
                break;
            case BUFFERING:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, 0, 0);
                break;
            default:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 0);
                break;
        }
        // The same actions are advertised in every state.
        return playbackStateBuilder.setActions(
                PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP).build();
    }

    private Bundle createExtras(PlayerDevice.State state, boolean isLive, long timeOffsetToLive) {
        Bundle extras = new Bundle();
        // Clients read these keys back from the playback state, as AudioStreamNotificationManager
        // does through PlaybackStateUtil.
        extras.putSerializable("psm", state);
        extras.putSerializable("isLive", isLive);
        extras.putSerializable("timeOffsetToLive", timeOffsetToLive);
        if (trackManager != null) {
            extras.putSerializable("titleSetStationMapping", trackManager.getStationGroupedTracks());
        }
        if (playingStation != null) {
            extras.putSerializable("stationId", playingStation.getId());
        }
        return extras;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root with no children, so browsing shows nothing.
        return new BrowserRoot("empty_root_id", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After being killed the system does not recreate the service unless start intents are
        // pending.
        return START_NOT_STICKY;
    }
}
