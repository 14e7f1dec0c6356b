/*
 * Logs ExoPlayer playback, audio, loading, media-source and metadata callbacks to the Android log,
 * and serves as the player's LoadControl by wrapping one DefaultLoadControl. Every LoadControl
 * call is logged and then passed to that delegate, and the delegate's answer is returned
 * unchanged, so buffering behaves as the delegate decides. Each entry's tag is built from the
 * class name, a Group and a prefix naming the callback, and goes through monitor at info level or
 * monitorError at error level. The only state is the delegate, which keeps its allocator and
 * buffer state across calls.
 */
package de.hr.hrradio.commons.modules.mediaplayer.monitor;

import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;

import java.io.IOException;

/**
 * One instance can be passed wherever any of these six interfaces is expected; the listener
 * methods only log, while the LoadControl methods also drive the delegate.
 */
public class PlayerMonitoring implements Player.EventListener, AudioListener, LoadControl, MediaSourceEventListener, MetadataOutput, MediaSource.MediaSourceCaller {

    /**
     * The group name goes into the log tag, e.g. "PlayerMonitoring-LOAD prepared", so entries can
     * be filtered by the interface whose callback produced them.
     */
    private enum Group {
        EVENT, AUDIO, LOAD, MEDIA_SOURCE, METADATA
    };
    
    /**
     * The builder arguments are minimum buffer 15,000 ms, maximum buffer 50,000 ms, 2,500 ms
     * needed before playback starts and 5,000 ms needed after a rebuffer; created once and shared
     * by all LoadControl methods below.
     */
    private DefaultLoadControl mLoadControl = new DefaultLoadControl.Builder().
        setBufferDurationsMs(15_000, 50_000, 2_500, 5_000).createDefaultLoadControl();
    
    // Logging --------------------------------------------------------------------------------------------------------

    private void monitor(Group group, String prefix) {
        // Passing null makes the prefix serve as the message too, e.g. monitor(LOAD, "prepared")
        // logs "prepared" under tag "PlayerMonitoring-LOAD prepared".
        monitor(group, prefix, null);
    }

    private void monitor(Group group, String prefix, String message) {
        // A null or whitespace-only message falls back to the prefix so no entry is logged with an
        // empty text.
        if((message == null) || message.trim().isEmpty())
            message = prefix;

        Log.i(PlayerMonitoring.class.getSimpleName() + "-" + group + " " + prefix, message);
    }

    private void monitorError(Group group, String prefix, String message) {
        // Unlike monitor, the fallback here is a fixed placeholder text rather than the prefix,
        // since error callbacks such as onPlayerError may deliver a null message.
        if((message == null) || message.trim().isEmpty())
            message = "kein Fehlertext";

        Log.e(PlayerMonitoring.class.getSimpleName() + "-" + group + " " + prefix, message);
    }

    // Player.EventListener -------------------------------------------------------------------------------------------

    @Override
    public void onLoadingChanged(boolean isLoading) {
        monitor(Group.EVENT, "loadingChanged", "isLoading=" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only playbackState decides the entry; the four known states are logged by name, and any
        // other value is logged at error level together with the raw number.
        switch (playbackState) {
            case Player.STATE_IDLE:
                monitor(Group.EVENT, "playerStateChanged", "idle");
                break;
            case Player.STATE_BUFFERING:
                monitor(Group.EVENT, "playerStateChanged", "buffering");
                break;
            case Player.STATE_READY:
                monitor(Group.EVENT, "playerStateChanged", "ready");
                break;
            case Player.STATE_ENDED:
                monitor(Group.EVENT, "playerStateChanged", "ended");
                break;
            default:
                monitorError(Group.EVENT, "stateChanged", "Unbelannter Player.STATE_-Enum-Wert " + playbackState);
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // getMessage() can return null, in which case monitorError substitutes its placeholder.
        monitorError(Group.EVENT, "playerError", error.getMessage());
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // The four known reasons are logged by constant name; any other value is reported at error
        // level with its number.
        switch (reason) {
            case Player.DISCONTINUITY_REASON_AUTO_TRANSITION:
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_AUTO_TRANSITION");
                break;
            case Player.DISCONTINUITY_REASON_SEEK:
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_SEEK");
                break;
            case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT:
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_SEEK_ADJUSTMENT");
                break;
            case Player.DISCONTINUITY_REASON_INTERNAL:
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_INTERNAL");
                break;
            default:
                monitorError(Group.EVENT, "positionDiscontinuity", "Unbekannter DISCONTINUITY-Enum-Wert " + reason);
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters pbParams) {
        // Example output: "Speed=1.0,Pitch=1.0".
        monitor(Group.EVENT, "playbackParamsChanged", "Speed=" + pbParams.speed + ",Pitch=" + pbParams.pitch);
    }

    @Override
    public void onSeekProcessed() {
        // No message is given, so the prefix is logged as the message.
        monitor(Group.EVENT, "seekProcecessed");
    }

    /**
     * Timeline and track changes produce no entry here; track selection is logged instead through
     * onTracksSelected in the LOAD group.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    // AudioListener --------------------------------------------------------------------------------------------------

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        monitor(Group.AUDIO, "audioSessionId", String.valueOf(audioSessionId));
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        monitor(Group.AUDIO, "audioAttributesChanged", audioAttributes.toString());
    }

    @Override
    public void onVolumeChanged(float volume) {
        // Formats with three decimals in the default locale, so 0.5 appears as "0.500" or "0,500"
        // depending on the device.
        monitor(Group.AUDIO, "volumeChanged", String.format("%.3f", volume));
    }

    // LoadControl ----------------------------------------------------------------------------------------------------

    @Override
    public void onPrepared() {
        // Each lifecycle call is logged first and then forwarded, so the delegate sees the same
        // prepare, stop and release sequence as the player issues.
        monitor(Group.LOAD, "prepared");
        mLoadControl.onPrepared();
    }

    @Override
    public void onStopped() {
        monitor(Group.LOAD, "stopped");
        mLoadControl.onStopped();
    }

    @Override
    public void onReleased() {
        monitor(Group.LOAD, "released");
        mLoadControl.onReleased();
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelectionArray) {
        // Logs only the counts: number of track groups and length of the selection array.
        int len = trackGroups.length;
        // Widening the array to TrackSelection[] is allowed by Java array covariance; it is only
        // used for its length.
        TrackSelection[] tracks = trackSelectionArray;
        monitor(Group.LOAD, "tracksSelected", "TrackDescription " + len + ", selected " + tracks.length);
        // The delegate must receive these arrays unchanged because it derives its buffer target
        // from the selected tracks.
        mLoadControl.onTracksSelected(renderers, trackGroups, trackSelectionArray);
    }

    @Override
    public Allocator getAllocator() {
        // Returns the delegate's allocator, so all buffered media memory comes from the delegate's
        // pool; the logged byte total is a snapshot at the time of the call.
        Allocator allocator = mLoadControl.getAllocator();
        int iLen = allocator.getIndividualAllocationLength();
        int bytes = allocator.getTotalBytesAllocated();
        monitor(Group.LOAD, "getAllocator", "individualAllocationLength=" + iLen + ",totalBytesAllocated=" + bytes);
        return allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        // Value is in microseconds and comes straight from the delegate.
        long duration = mLoadControl.getBackBufferDurationUs();
        monitor(Group.LOAD, "getBackBufferDurationUs", String.valueOf(duration));
        return duration;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        boolean retain = mLoadControl.retainBackBufferFromKeyframe();
        monitor(Group.LOAD, "retainBackBufferFromKeyframe", String.valueOf(retain));
        return retain;
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        // The player asks this repeatedly while loading, so this entry is frequent; the delegate
        // decides from bufferedDurationUs against the 15 s and 50 s limits set above.
        boolean cont = mLoadControl.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
        monitor(Group.LOAD, "shouldContinueLoading", String.valueOf(cont));
        return cont;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        // The delegate compares the buffered duration with 2,500 ms normally or 5,000 ms when
        // rebuffering is true, e.g. 3 s buffered starts a first playback but not a resume after a
        // stall.
        boolean should = mLoadControl.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs);
        monitor(Group.LOAD, "shouldStartPlayback", String.valueOf(should));
        return should;
    }

    // MediaSourceEventListener ---------------------------------------------------------------------------------------

    private String toString(MediaSource.MediaPeriodId mediaPeriodId) {
        // Produces e.g. "MediaPeriod[Uuid=<periodUid>]"; periodUid is appended through its own
        // string form.
        return new StringBuffer().
            append("MediaPeriod[").append("Uuid=").append(mediaPeriodId.periodUid).append("]").
            toString();
    }

    private String toString(LoadEventInfo loadEventInfo) {
        // Collects the URI, byte count and both timing values into one bracketed string for the
        // load callbacks.
        return new StringBuffer().
            append("LoadEventInfo[").append("Uri=").append(loadEventInfo.uri).
            append(",BytesLoaded=").append(loadEventInfo.bytesLoaded).
            append(",elapsedRealtimeMs=").append(loadEventInfo.elapsedRealtimeMs).
            append(",loadDurationMs=").append(loadEventInfo.loadDurationMs).
            append("]").
            toString();
    }
    
    private String toString(MediaLoadData mediaLoadData) {
        // Only the media start and end times are included; track and format details of the load
        // data are left out.
        return new StringBuffer().
            append("MediaLoadData[").append("mediaStartTimeMs=").append(mediaLoadData.mediaStartTimeMs).
            append(",mediaEndTimeMs=").append(mediaLoadData.mediaEndTimeMs).
            append("]").toString();
    }
    
    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // The three parts are joined without separators, e.g.
        // "MediaPeriod[...]LoadEventInfo[...]MediaLoadData[...]".
        monitor(Group.MEDIA_SOURCE, "loadStarted", toString(mediaPeriodId) + toString(loadEventInfo) + toString(mediaLoadData));
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        monitor(Group.MEDIA_SOURCE, "loadCompleted", toString(mediaPeriodId) + toString(loadEventInfo) + toString(mediaLoadData));
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        monitor(Group.MEDIA_SOURCE, "loadCanceled", toString(mediaPeriodId) + toString(loadEventInfo) + toString(mediaLoadData));
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Logged at error level with the same three parts as the other load callbacks.
        monitorError(Group.MEDIA_SOURCE, "loadError", toString(mediaPeriodId) + toString(loadEventInfo) + toString(mediaLoadData));
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        // Only the load data is logged here; the window index and period are not part of the
        // entry.
        monitor(Group.MEDIA_SOURCE, "upstreamDiscarded", toString(mediaLoadData));
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        monitor(Group.MEDIA_SOURCE, "downstreamFormatChanged", toString(mediaLoadData));
    }

    // MetadataOutput -------------------------------------------------------------------------------------------------

    @Override
    public void onMetadata(Metadata metadata) {
        // The whole metadata object is logged first, then each entry on its own line.
        monitor(Group.METADATA, "metadata", metadata.toString());

        int len = metadata.length();
        // Every entry is logged under the prefix "id3" whatever its actual format; empty metadata
        // leaves only the summary line.
        for(int idx = 0; idx < len; ++idx) {
            Metadata.Entry entry = metadata.get(idx);
            monitor(Group.METADATA, "id3", entry.toString());
        }
    }

    // MediaSource.MediaSourceCaller ----------------------------------------------------------------------------------

    @Override
    public void onSourceInfoRefreshed(MediaSource source, Timeline timeline) {
        // Logged in the MEDIA_SOURCE group. The timeline is not logged.
        monitor(Group.MEDIA_SOURCE, "sourceInfoRefreshed", source.toString());
    }
    
    // Implementation ------------------------------------------------------------------------------------------------
    
    public LoadControl getLoadControl() {
        // Returns this rather than the delegate so that the player's load-control calls go through
        // the logging methods above.
        return this;
    }
}
