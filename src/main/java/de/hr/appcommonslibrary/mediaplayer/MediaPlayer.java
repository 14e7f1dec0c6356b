/*
 * Wraps an ExoPlayer instance and its view for one media URL with an optional subtitle URL, and
 * playback begins on its own once the source is ready. The constructor stores the URIs and
 * listener, then init builds the bandwidth meter, the player with its track selector and media
 * source, and last the view, which needs the player to exist. Raw player state callbacks are
 * reduced to the coarser State enum, and each real change is reported to the Listener. Subtitle
 * visibility is switched by enabling or disabling the text renderer in the shared track selector.
 * releaseRessources frees the player and drops the keep-screen-on flag set during construction.
 */
package de.hr.appcommonslibrary.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

public class MediaPlayer {
    @NonNull
    private final Uri mediaUri;
    @Nullable
    private Uri subtitleUri;
    @NonNull
    private Context context;
    @Nullable
    private Listener listener;

    private DefaultBandwidthMeter bandwidthMeter;
    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer exoPlayer;
    private DefaultTrackSelector trackSelector;

    /**
     * Starts as INITIAL and is changed only through changeState, which also notifies the listener.
     */
    private State state = State.INITIAL;

    public MediaPlayer(@NonNull Context context, @NonNull String mediaUrl, @Nullable String subtitleUrl) {
        this(context, mediaUrl, subtitleUrl, false);
    }

    public MediaPlayer(@NonNull Context context, @NonNull String mediaUrl, @Nullable String subtitleUrl, boolean videoCenterCrop) {
        this(context, mediaUrl, subtitleUrl, videoCenterCrop, null);
    }

    public MediaPlayer(@NonNull Context context, @NonNull String mediaUrl, @Nullable String subtitleUrl, boolean videoCenterCrop, @Nullable Listener listener) {
        this.context = context;
        this.mediaUri = Uri.parse(mediaUrl);

        // An empty subtitle string counts as no subtitles, so subtitleUri stays null and
        // isSubtitleAvailable returns false.
        if (subtitleUrl != null && !subtitleUrl.isEmpty()) {
            this.subtitleUri = Uri.parse(subtitleUrl);
        }
        // The listener is set before init so it is already in place when the player begins
        // reporting state changes.
        setListener(listener);
        init(videoCenterCrop);
    }

    private void init(boolean videoCenterCrop) {
        // The meter must exist before initExoPlayer, because buildDataSourceFactory hands it to
        // the data source factories it builds.
        bandwidthMeter = new DefaultBandwidthMeter();

        initExoPlayer();
        // The view is built second because it is bound to the player created just before.
        initSimpleExoPlayerView();

        if (videoCenterCrop) {
            this.simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }
        // Keeps the screen on while this player exists, and releaseRessources clears the flag
        // again; a context that is not an Activity skips this.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void initExoPlayer() {
        // 1. Create a default TrackSelector
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create the player
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        // Forwards raw ExoPlayer state callbacks to onPlayerStateChanged, which maps them onto
        // State.
        exoPlayer.addListener(new EventAdapter() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                MediaPlayer.this.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
        // Playback starts by itself once prepare has buffered enough, so no separate play call is
        // needed.
        exoPlayer.setPlayWhenReady(true);

        // Prepare the player with the source.
        // This is the MediaSource representing the media to be played.
        exoPlayer.prepare(buildMediaSource(mediaUri, subtitleUri));
    }

    private void initSimpleExoPlayerView() {
        // 3. Create the SimpleExoPlayerView
        SimpleExoPlayerView simpleExoPlayerView = new SimpleExoPlayerView(context);
        simpleExoPlayerView.setPlayer(exoPlayer);

        // show custom controller instead
        simpleExoPlayerView.setUseController(false);

        this.simpleExoPlayerView = simpleExoPlayerView;
    }

    private MediaSource buildMediaSource(Uri uri, Uri subtitleUri) {
        MediaSource mediaSource = buildVideoAudioSource(uri, null);

        // Subtitles are merged only into progressive sources from the TYPE_OTHER branch; DASH,
        // SmoothStreaming and HLS sources are returned without the subtitle file even when
        // subtitleUri is set.
        if (mediaSource instanceof ProgressiveMediaSource && subtitleUri != null) {
            // support subtitles
            MediaSource subtitleSource = buildSubtitleSource(subtitleUri);
            mediaSource = new MergingMediaSource(mediaSource, subtitleSource);
        }
        return mediaSource;
    }

    private MediaSource buildVideoAudioSource(Uri uri, String fileExtension) {
        // With no extension the content type is inferred from the URI itself, otherwise from a
        // name made of a dot and the extension, e.g. "m3u8" becomes ".m3u8" for HLS;
        // buildMediaSource always passes null, so the URI decides.
        int type = TextUtils.isEmpty(fileExtension)
                ? Util.inferContentType(uri)
                : Util.inferContentType(new StringBuilder().append(".").append(fileExtension).toString());
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(buildDataSourceFactory(true))
                        .createMediaSource(mediaUri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(buildDataSourceFactory(true))
                        .createMediaSource(mediaUri);
            case C.TYPE_HLS:
                HlsExtractorFactory extractorFactory = HlsExtractorFactory.DEFAULT;
                return new HlsMediaSource.Factory(buildDataSourceFactory(true)).setExtractorFactory(extractorFactory)
                        .createMediaSource(mediaUri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(buildDataSourceFactory(true))
                        .createMediaSource(mediaUri);
            // Any other inferred type throws an IllegalStateException, and since prepare runs
            // inside the constructor, construction fails with it.
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private MediaSource buildSubtitleSource(Uri uri) {
        // The subtitle track is declared as WebVTT in German and flagged for default selection, so
        // the text renderer picks it up unless that renderer is disabled.
        MediaItem.Subtitle subtitle = new MediaItem.Subtitle(uri, MimeTypes.TEXT_VTT, "de", C.SELECTION_FLAG_DEFAULT);

        // Passing false keeps the outer factory from reporting subtitle transfers to the bandwidth
        // meter; the HTTP factory inside still receives the meter.
        return new SingleSampleMediaSource.Factory(buildDataSourceFactory(false)).createMediaSource(subtitle, 5000L);
    }

    /**
     * Builds the factory that media sources load through: a default factory that can also read
     * local and content URIs, wrapping an HTTP factory that sends the app user agent.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        String userAgent = Util.getUserAgent(context, "de.hr.appcommons");

        return new DefaultDataSourceFactory(context, useBandwidthMeter ? bandwidthMeter : null,
                new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
    }


    public void switchSubtitleVisibility(boolean visible) {
        // Without a subtitle URL no text track was merged, so there is nothing to switch.
        if (subtitleUri == null) {
            return;
        }

        Integer rendererIndex = getTextRendererIndex();

        if (rendererIndex != null) {
            // Disabling the text renderer hides subtitles without rebuilding the source; the
            // setting lives in the track selector, where isSubtitleVisible reads it back.
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, !visible));
        }
    }

    public void releaseRessources() {
        // stop and release are wrapped so that a failing player still ends in DESTROYED and the
        // screen flag is still cleared.
        try {
            if (getExoPlayer() != null) {
                getExoPlayer().stop();
                getExoPlayer().release();
            }
        } catch (Exception ex) {
            Log.e(MediaPlayer.class.getName(), "Ressourcen vom ExoPlayer konnten nicht abgebaut werden.", ex);
        }
        // The listener is notified here unless the state was already DESTROYED.
        changeState(State.DESTROYED);
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Maps ExoPlayer playback states onto State, e.g. READY with playWhenReady true gives PLAYING
     * and with false gives PAUSING; IDLE only turns PLAYING into PAUSING and leaves any other
     * state as it is.
     */
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {

            case Player.STATE_IDLE:
                switch (state) {
                    case PLAYING:
                        changeState(State.PAUSING);
                        break;
                }
                break;
            case Player.STATE_ENDED:
                changeState(State.ENDING);
                break;

            case Player.STATE_BUFFERING:
                changeState(State.BUFFERING);
                break;

            case Player.STATE_READY:
                if (playWhenReady) {
                    changeState(State.PLAYING);
                } else {
                    changeState(State.PAUSING);
                }
                break;
        }
    }

    /**
     * Ignores a repeated state, so the listener sees each transition once: two BUFFERING callbacks
     * in a row produce one stateChange.
     */
    private void changeState(State state) {
        if (this.state != state) {
            this.state = state;

            if (listener != null) {
                listener.stateChange(state, this);
            }
        }
    }


    /**
     * Reads the renderer-disabled flag back from the track selector, and returns false when the
     * player has no text renderer at all.
     */
    public boolean isSubtitleVisible() {
        Integer rendererIndex = getTextRendererIndex();

        if (rendererIndex != null) {
            return !trackSelector.getParameters().getRendererDisabled(rendererIndex);
        }

        return false;
    }

    public boolean isSubtitleAvailable() {
        return subtitleUri != null;
    }

    @Nullable
    private Integer getTextRendererIndex() {
        // Returns the index of the first renderer of text type, or null when there is none.
        for (int i = 0; i < exoPlayer.getRendererCount(); i++) {
            if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                return i;
            }
        }
        return null;
    }

    public SimpleExoPlayerView getPlayerView() {
        return simpleExoPlayerView;
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public void setListener(@Nullable MediaPlayer.Listener listener) {
        this.listener = listener;
    }

    /**
     * toString returns the label passed to each constant instead of the constant name.
     */
    public enum State {
        INITIAL("neu"),
        BUFFERING("puffert"),
        PLAYING("spielt"),
        PAUSING("pausiert"),
        ENDING("endet"),
        DESTROYED("abgebaut");

        String name;

        State(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Called only for actual state changes, with the new state and the player that changed.
     */
    public interface Listener {
        void stateChange(@NonNull State state,
                         @NonNull MediaPlayer mediaPlayer);
    }
}
