/*
 * Wraps a SimpleExoPlayer whose constructor builds the player with fixed buffer durations, hands
 * it to a TransportService that carries play, pause, seek and step, and keeps the screen on while
 * the context is an Activity. prepare picks a media source by the content type inferred from the
 * URL and, for progressive media only, merges in a WebVTT subtitle source. ExoPlayer callbacks are
 * mapped onto PlayerDevice.State, and each real change is pushed to the registered listeners,
 * together with a wall-clock time derived from HLS playlists. Reaching the ended state, or going
 * idle after end(), releases the player and clears the keep-screen-on flag.
 */
package de.hr.hrradio.commons.modules.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.audiostreaming.service.TransportService;
import de.hr.hrradio.commons.modules.mediaplayer.monitor.PlayerMonitoring;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Ein Wrapper um den ExoPlayer, um dessen Benutzung zu kapseln.
 */
public class MediaPlayer implements Player.EventListener {

    private static final String LOG_TAG = MediaPlayer.class.getSimpleName();
    private Uri mediaUri;
    private Uri subtitleUri;

    private SimpleExoPlayer exoPlayer;
    private DefaultBandwidthMeter bandwidthMeter;
    private DefaultTrackSelector trackSelector;
    private TransportService transport;
    private LoadControl loadControl;
    private PlayerView simpleExoPlayerView;

    private Context context;

    private PlayerDevice.State state;
    private List<Listener> listeners = new ArrayList<>();

    /**
     * Shared by all instances and read when each player is built: playback starts after 2500 ms
     * are buffered, resumes after a rebuffer once 5000 ms are buffered, and the buffer is kept
     * between 15000 and 50000 ms.
     */
    private static int continuePlayingBufferTimeMs = 5000;
    private static int maxBufferTimeMs = 50000;
    private static int minBufferTimeMs = 15000;
    private static int startupBufferTimeMs = 2500;

    public MediaPlayer(Context context, Listener listener) {
        this.context = context;
        // A null listener is allowed and is simply not registered.
        if (listener != null) {
            listeners.add(listener);
        }
        init();
        // State starts as null, so this change always notifies the constructor's listener of
        // INITIAL.
        changeState(PlayerDevice.State.INITIAL);
    }

    public void addListener(Listener listener) {
        // There is no duplicate check, so a listener added twice is called twice per event;
        // removeListener drops one occurrence per call.
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void init() {
        bandwidthMeter = new DefaultBandwidthMeter();

        initExoPlayer();

        // Needs the player created just above; every transport command goes through this object.
        this.transport = new TransportService(exoPlayer);

        // The flag set here is cleared in releaseRessources.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void initExoPlayer() {
        // 1. Create a default TrackSelector
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create a default LoadControl
        loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(
                minBufferTimeMs, maxBufferTimeMs, startupBufferTimeMs, continuePlayingBufferTimeMs).createDefaultLoadControl();

        // 3. Create the SimpleExoPlayer
        this.exoPlayer = ExoPlayerFactory.newSimpleInstance(this.context, trackSelector, loadControl);

        // Registers this object for the timeline and playback-state callbacks handled below.
        this.exoPlayer.addListener(this);

        PlayerMonitoring playerMonitoring = new PlayerMonitoring();
        exoPlayer.addMetadataOutput(playerMonitoring);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // A timeline change may bring a new HLS playlist, so the derived wall-clock time is
        // announced again.
        fireCurrentDateTimeChange();
    }

    private void fireCurrentDateTimeChange() {
        Date date = getCurrentDateTime();
        // Listeners are not called when no time can be derived.
        if (date != null) {
            for (Listener listener : listeners) {
                listener.currentDateTimeChange(date, this);
            }
        }
    }

    private Date getCurrentDateTime() {
        Object manifest = exoPlayer.getCurrentManifest();
        if (manifest != null) {
            if (manifest instanceof HlsManifest) {
                HlsManifest hlsManifest = (HlsManifest) manifest;
                if (hlsManifest.mediaPlaylist != null) {
                    // startTimeUs is in microseconds and the position is in milliseconds; a start
                    // of 2,000,000 µs and a position of 500 ms give new Date(2500).
                    return new Date(((HlsManifest) manifest).mediaPlaylist.startTimeUs / 1000 + exoPlayer.getCurrentPosition());
                }
            }
        }
        // Null for non-HLS manifests, before a manifest is loaded, or when there is no media
        // playlist.
        return null;
    }

    private void initSimpleExoPlayerView() {
        // Initialize simpleExoPlayerView
        this.simpleExoPlayerView = new PlayerView(this.context);

        // Set media direct to SimpleExoPlayerView
        this.simpleExoPlayerView.setPlayer(exoPlayer);
        this.simpleExoPlayerView.setUseController(false);
    }

    /**
     * @param mediaUri the uri of the media
     * @param uriVtt   the uri of the text track, or null if no text track
     * @return the media source adequate for the type of media uri
     */
    private MediaSource buildMediaSource(Uri mediaUri, Uri uriVtt) {
        MediaSource mediaSource = buildVideoAudioSource(mediaUri, null);
        // Subtitles are merged only into progressive sources; for SmoothStreaming, DASH or HLS the
        // subtitle URI is not used here.
        if (!(mediaSource instanceof ProgressiveMediaSource)) return mediaSource;
        if (uriVtt == null) return mediaSource;
        MediaSource textSource = buildSubtitleSource(uriVtt);
        // The merged source carries the media tracks and the WebVTT text track side by side.
        return new MergingMediaSource(mediaSource, textSource);
    }

    private MediaSource buildVideoAudioSource(Uri uri, String overrideExtension) {
        int type;
        // Without an override the type comes from the URI; with one such as "m3u8", the string
        // ".m3u8" is classified instead.
        if (TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType(uri);
        } else {
            String fileExtension = "." + overrideExtension;
            type = Util.inferContentType(fileExtension);
        }
        switch (type) {
            case C.TYPE_SS:
                // The type is inferred from the uri argument, but each source is created from the
                // mediaUri field, which prepare sets to the same value first.
                return new SsMediaSource.Factory(buildDataSourceFactory(true)).createMediaSource(mediaUri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(buildDataSourceFactory(true)).createMediaSource(mediaUri);
            case C.TYPE_HLS:
                HlsExtractorFactory extractorFactory = HlsExtractorFactory.DEFAULT;
                return new HlsMediaSource.Factory(buildDataSourceFactory(true))
                        .setExtractorFactory(extractorFactory)
                        .createMediaSource(mediaUri);
            case C.TYPE_OTHER: // Audio or video
                return new ProgressiveMediaSource.Factory(buildDataSourceFactory(true)).createMediaSource(mediaUri);
            default:
                // Any content type not listed above aborts preparation with this exception.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private MediaSource buildSubtitleSource(Uri uriVtt) {
        // text
        MediaItem.Subtitle subtitle = new MediaItem.Subtitle(uriVtt, MimeTypes.TEXT_VTT, "de", C.SELECTION_FLAG_DEFAULT);
        // Passing false leaves the outer data source factory without the bandwidth meter; the
        // track language is fixed to "de" and the track is marked as the default selection.
        return new SingleSampleMediaSource.Factory(buildDataSourceFactory(false)).createMediaSource(subtitle, 5000);
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        String userAgent = Util.getUserAgent(this.context, "de.hr.hrradio");
        // useBandwidthMeter only decides the listener of the outer factory; the HTTP factory
        // beneath it always receives the bandwidth meter, and its user agent is built from the
        // context and "de.hr.hrradio".
        return new DefaultDataSourceFactory(this.context, useBandwidthMeter ? bandwidthMeter
                : null, new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    public void prepare(String mediaUrl, boolean playWhenReady, String subtitleUrl) {
        Log.i(LOG_TAG, "prepare " + playWhenReady);
        mediaUri = Uri.parse(mediaUrl);
        // A null or empty subtitleUrl leaves subtitleUri unchanged, so a URI from an earlier
        // prepare call stays in effect.
        if (subtitleUrl != null && !subtitleUrl.isEmpty()) {
            subtitleUri = Uri.parse(subtitleUrl);
        }
        MediaSource mediaSource = buildMediaSource(mediaUri, subtitleUri);
        // With playWhenReady false the player only prepares, and the ready callback then reports
        // PAUSING.
        exoPlayer.prepare(mediaSource);
        if (playWhenReady) {
            transport.play();
        }
    }

    public void end() {
        Log.i(LOG_TAG, "end");
        transport.stop();
        // ENDING is what makes a later idle callback release the player instead of returning to
        // INITIAL.
        changeState(PlayerDevice.State.ENDING);
    }

    public void jump(long programMillis) {
        Log.d(LOG_TAG, "jump to " + programMillis);
        // Seeks first and then plays, so playback continues from the new position even when it was
        // paused.
        transport.seekTo(programMillis);
        transport.play();
    }


    public void pause() {
        Log.i(LOG_TAG, "pause");
        transport.pause();
    }


    public void resume() {
        Log.i(LOG_TAG, "resume");
        transport.resume();
    }

    /**
     * Einen Schritt vor oder zurück springen.
     *
     * @param milliseconds negativ für Positionen vor der aktuellen, positiv für Postitionen nach der aktuellen
     */
    public void step(int milliseconds) {
        Log.d(LOG_TAG, "step " + milliseconds + " ms");
        // Outside PLAYING or BUFFERING the call is only logged; step(-10000) while playing asks
        // the transport to go ten seconds back.
        if (state == PlayerDevice.State.PLAYING || state == PlayerDevice.State.BUFFERING) {
            transport.step(milliseconds);
        } else {
            Log.w(LOG_TAG, "Step wird nur im laufenden Zustand unterstützt.");
        }
    }

    public void switchSubtitleVisibility(boolean makeVisible) {
        // Nothing happens without a subtitle URI or a text renderer; the whole text renderer is
        // disabled rather than a single track.
        if (subtitleUri == null) return;
        Integer trackIndex = getTextRendererIndex();
        if (trackIndex != null) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(
                    trackIndex,
                    !makeVisible));
        }
    }

    private void releaseRessources() {
        try {
            if (exoPlayer != null) {
                // A failing release is logged and not rethrown, so the screen flag below is still
                // cleared.
                exoPlayer.release();
            }
        } catch (Exception e) {
            Log.e(MediaPlayer.class.getName(), "Ressourcen vom ExoPlayer konnten nicht abgebaut werden.", e);
        }
        if (this.context instanceof Activity) {
            ((Activity) this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public PlayerDevice.State getState() {
        return state;
    }

    public boolean isSubtitleVisible() {
        Integer trackIndex = getTextRendererIndex();
        if (trackIndex != null) {
            // Reports whether the text renderer is enabled; it does not check whether a subtitle
            // was loaded.
            return !trackSelector.getParameters().getRendererDisabled(trackIndex);
        }
        return false;
    }

    public boolean isSubtitleAvailable() {
        return subtitleUri != null;
    }

    private Integer getTextRendererIndex() {
        // Returns the index of the first text renderer, or null when the player has none, which is
        // why a boxed Integer is returned.
        for (int i = 0; i < exoPlayer.getRendererCount(); i++) {
            if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                return i;
            }
        }
        return null;
    }

    public boolean isLive() {
        return transport.isLive();
    }

    public long getTimeOffsetToLive() {
        // A duration of 60000 ms and a position of 45000 ms give 15000 ms behind the end of the
        // stream.
        return exoPlayer.getDuration() - exoPlayer.getCurrentPosition();
    }

    public void mute() {
        // The player volume and the transport's muted flag change together, so the two stay in
        // agreement.
        exoPlayer.setVolume(0);
        transport.setMuted(true);
    }

    public void unmute() {
        exoPlayer.setVolume(1);
        transport.setMuted(false);
    }

    // =============================================================================
    // EventListener
    // =============================================================================

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.v(LOG_TAG, "onPlayerStateCanged: " + playWhenReady + " " + playbackState);
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                Log.d(LOG_TAG, state + " -> buffering -> " + PlayerDevice.State.BUFFERING);
                // BUFFERING is reported whether or not playWhenReady is set.
                changeState(PlayerDevice.State.BUFFERING);
                break;
            case Player.STATE_READY:
                // READY maps to PLAYING or PAUSING depending on playWhenReady, and every ready
                // callback also announces the derived wall-clock time again.
                if (playWhenReady) {
                    Log.d(LOG_TAG, state + " -> ready -> " + PlayerDevice.State.PLAYING);
                    changeState(PlayerDevice.State.PLAYING);
                } else {
                    Log.d(LOG_TAG, state + " -> ready -> " + PlayerDevice.State.PAUSING);
                    changeState(PlayerDevice.State.PAUSING);
                }
                fireCurrentDateTimeChange();
                break;
            case Player.STATE_ENDED:
                Log.w(LOG_TAG, "ended -> releasing ressources ");
                // State is set before releasing, so listeners see ENDING first.
                changeState(PlayerDevice.State.ENDING);
                releaseRessources();
                break;
            case Player.STATE_IDLE:
                // An idle callback right after end() finishes the teardown; any other idle returns
                // to INITIAL.
                if (state == PlayerDevice.State.ENDING) {
                    Log.d(LOG_TAG, state + " -> idle -> releaseRessources");
                    releaseRessources();
                } else {
                    Log.d(LOG_TAG, state + " -> idle");
                    changeState(PlayerDevice.State.INITIAL);
                }
                break;
            default:
                // Unknown states are logged and leave the state unchanged.
                Log.w(LOG_TAG, "unbehandelter playbackState=" + playbackState);
                break;
        }
    }

    public void changeState(PlayerDevice.State nextState) {
        // Repeated states are dropped, so listeners hear only real transitions, in registration
        // order; the method is public, so callers can also set the state directly.
        if (state == nextState) {
            return;
        }
        this.state = nextState;
        for (Listener listener : listeners) {
            listener.stateChange(this.state, this);
        }
    }

    // =============================================================================
    // Listener Interface
    // =============================================================================
    public interface Listener {

        /**
         * Called after every real state transition, with the new state.
         */
        void stateChange(PlayerDevice.State state, MediaPlayer mediaPlayer);

        /**
         * Called with the wall-clock time derived from an HLS playlist, on timeline changes and on
         * ready events.
         */
        void currentDateTimeChange(Date currentDateTime, MediaPlayer mediaPlayer);

    }

}
