/*
 * Writes ExoPlayer playback events to the Android log: each callback picks a Group and a short
 * action name, turns the callback's arguments into a readable detail string and passes both to
 * monitor (info level) or monitorError (error level). Both helpers build the log tag from the
 * class's simple name, the group and the action, so one logcat filter can isolate a group or a
 * single event. The class keeps no state, so each callback is formatted and logged on its own.
 * Several callbacks are left empty and log nothing.
 */
package de.hr.hrradio.commons.modules.mediaplayer.monitor;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * Analytics für die monitor Monitorklasse, um interne ExoPlayer Informationen abzurufen.
 */
public class PlayerAnalytics implements AnalyticsListener {

    /**
     * Overload for events without details; the null message makes the other overload fall back to
     * the action name, so monitor(Group.ANALYTICS, "seekStarted") logs tag
     * "PlayerAnalytics-ANALYTICS seekStarted" with message "seekStarted".
     */
    private void monitor(final Group group, final String action) {
        this.monitor(group, action, null);
    }

    private void monitor(final Group group, final String action, final String message) {
        final String msg;
        // A null, empty or whitespace-only message is replaced by the action, so the log line
        // always carries some text.
        if (message == null || message.trim().isEmpty()) {
            msg = action;
        } else {
            msg = message;
        }
        // The group is turned into its enum constant name by string concatenation, giving tags of
        // the form "PlayerAnalytics-EVENT loadingChanged".
        Log.i(PlayerAnalytics.class.getSimpleName() + "-" + group + " " + action, msg);
    }

    /**
     * Error-level counterpart of monitor; unlike monitor, a blank message is replaced by a fixed
     * placeholder text and not by the action name.
     */
    private void monitorError(final Group group, final String action, final String message) {
        final String msg;
        if (message == null || message.trim().isEmpty()) {
            msg = "kein Fehlertext";
        } else {
            msg = message;
        }
        Log.e(PlayerAnalytics.class.getSimpleName() + "-" + group + " " + action, msg);
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        // Each known reason is logged at info level under its constant's name, so the log shows
        // the reason by name rather than as a number.
        switch (reason) {
            case Player.DISCONTINUITY_REASON_INTERNAL:
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_INTERNAL");
                break;
            case Player.DISCONTINUITY_REASON_AUTO_TRANSITION:
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_AUTO_TRANSITION");
                break;
            case Player.DISCONTINUITY_REASON_SEEK:
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_SEEK");
                break;
            case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT:
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_SEEK_ADJUSTMENT");
                break;
            default:
                // Any other reason value goes to error level with the raw number appended, e.g.
                // reason 7 yields a message ending in "Wert 7".
                monitorError(Group.EVENT, "positionDiscontinuity", "Unbekannter DISCONTINUITY-Enum-Wert " + reason);
        }
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        // The seek start is filed under ANALYTICS while seekProcessed is filed under EVENT, so a
        // filter on one group shows only one of the two.
        monitor(Group.ANALYTICS, "seekStarted");
    }

    @Override
    public void onSeekProcessed(EventTime eventTime) {
        monitor(Group.EVENT, "seekProcessed");
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        // With speed 1.0 and pitch 1.0, this logs "Speed=1.0,Pitch=1.0".
        monitor(Group.EVENT,
                "playbackParametersChanged",
                "Speed=" + playbackParameters.speed
                        + ",Pitch=" + playbackParameters.pitch);
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, @Player.RepeatMode int repeatMode) {
        // Only the three listed modes produce a log entry; the switch has no default branch.
        switch (repeatMode) {
            case Player.REPEAT_MODE_OFF:
                monitor(Group.ANALYTICS, "repeatModeChanged", "REPEAT_MODE_OFF");
                break;
            case Player.REPEAT_MODE_ONE:
                monitor(Group.ANALYTICS, "repeatModeChanged", "REPEAT_MODE_ONE");
                break;
            case Player.REPEAT_MODE_ALL:
                monitor(Group.ANALYTICS, "repeatModeChanged", "REPEAT_MODE_ALL");
                break;
        }
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        // The boolean is logged as "true" or "false" with no key, unlike loadingChanged, which
        // prefixes "isLoading=".
        monitor(Group.ANALYTICS, "shuffleModeChanged", String.valueOf(shuffleModeEnabled));
    }

    @Override
    public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        monitor(Group.EVENT, "loadingChanged", "isLoading=" + isLoading);
    }

    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        // getMessage() may be null or blank, in which case monitorError substitutes its
        // placeholder text.
        monitorError(Group.EVENT, "playerError", error.getMessage());
    }

    @Override
    public void onLoadStarted(
            EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // The two summaries are joined with no separator, e.g.
        // "LoadEventInfo[Uri=...,loadDurationMs=0]MediaLoadData[mediaStartTimeMs=...]".
        monitor(Group.MEDIA_SOURCE, "loadStarted", toString(loadEventInfo) + toString(mediaLoadData));
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        monitor(Group.MEDIA_SOURCE, "loadCompleted", toString(loadEventInfo) + toString(mediaLoadData));
    }

    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        monitor(Group.MEDIA_SOURCE, "loadCanceled", toString(loadEventInfo) + toString(mediaLoadData));
    }

    /**
     * Builds a bracketed key=value summary of the load's URI, byte count and timing fields; the
     * URI is printed through its toString.
     */
    private String toString(LoadEventInfo loadEventInfo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("LoadEventInfo[");
        buffer.append("Uri=").append(loadEventInfo.uri);
        buffer.append(",BytesLoaded=").append(loadEventInfo.bytesLoaded);
        buffer.append(",elapsedRealtimeMs=").append(loadEventInfo.elapsedRealtimeMs);
        buffer.append(",loadDurationMs=").append(loadEventInfo.loadDurationMs);
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Only the start and end media times are included, so track type, format and other fields of
     * MediaLoadData do not appear in the log.
     */
    private String toString(MediaLoadData mediaLoadData) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("MediaLoadData[");
        buffer.append("mediaStartTimeMs=").append(mediaLoadData.mediaStartTimeMs);
        buffer.append(",mediaEndTimeMs=").append(mediaLoadData.mediaEndTimeMs);
        buffer.append("]");
        return buffer.toString();
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // The exception is appended through its toString, which includes its class name as well as
        // its message, and the entry is logged at error level even when wasCanceled is true.
        monitorError(Group.MEDIA_SOURCE, "loadError", toString(loadEventInfo) + toString(mediaLoadData)
                + ",wasCanceled=" + wasCanceled + ",error=" + error);
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        // Only the media time range is logged here, not the new format itself.
        monitor(Group.MEDIA_SOURCE, "downstreamFormatChanged", toString(mediaLoadData));
    }

    @Override
    public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
        monitor(Group.MEDIA_SOURCE, "upstreamDiscarded", toString(mediaLoadData));
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // do Nothing
    }

    /**
     * Formats all eight counters in a fixed order so that the enable and disable snapshots of a
     * decoder line up in the log.
     */
    private String toString(DecoderCounters decoderCounters) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DecoderCounters[");
        buffer.append("decoderInitCount=").append(decoderCounters.decoderInitCount);
        buffer.append(",decoderReleaseCount=").append(decoderCounters.decoderReleaseCount);
        buffer.append(",droppedBufferCount=").append(decoderCounters.droppedBufferCount);
        buffer.append(",inputBufferCount=").append(decoderCounters.inputBufferCount);
        buffer.append(",skippedInputBufferCount=").append(decoderCounters.skippedInputBufferCount);
        buffer.append(",droppedToKeyframeCount=").append(decoderCounters.droppedToKeyframeCount);
        buffer.append(",renderedOutputBufferCount=").append(decoderCounters.renderedOutputBufferCount);
        buffer.append(",skippedOutputBufferCount=").append(decoderCounters.skippedOutputBufferCount);
        buffer.append("]");
        return buffer.toString();
    }

    @Override
    public void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        // Logs the counters as they stand when the decoder is enabled; comparing them with the
        // decoderDisabled entry shows what happened in between.
        monitor(Group.DECODER, "decoderEnabled", toString(decoderCounters));
    }

    @Override
    public void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        // The decoder name comes first, followed by its setup time, e.g. "name
        // initialisationDurationMs=12".
        monitor(Group.DECODER,
                "decoderInitialized",
                decoderName + " initialisationDurationMs=" + initializationDurationMs);
    }

    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
        // The detail text is whatever Format.toString produces for the new input format.
        monitor(Group.DECODER, "decoderInputFormatChanged", format.toString());
    }

    @Override
    public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        // Same counters format as decoderEnabled, which makes the two entries directly comparable.
        monitor(Group.DECODER, "decoderDisabled", toString(decoderCounters));
    }

    @Override
    public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
        // The session id is logged as a plain decimal number.
        monitor(Group.AUDIO, "audioSessionId", String.valueOf(audioSessionId));
    }

    @Override
    public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
        // The detail text is whatever AudioAttributes.toString produces.
        monitor(Group.AUDIO, "audioAttributesChanged", audioAttributes.toString());
    }

    @Override
    public void onVolumeChanged(EventTime eventTime, float volume) {
        // Boxes the float only to print it; a volume of 0.5f logs "0.5".
        monitor(Group.AUDIO, "volumeChanged", new Float(volume).toString());
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Produces for example "bufferSize=8192,bufferSizeMs=46,elapsedSinceLastFeedMs=120" when
        // those arguments are passed.
        monitor(Group.AUDIO, "audioUnderrun",
                "bufferSize=" + String.valueOf(bufferSize)
                        + ",bufferSizeMs=" + String.valueOf(bufferSizeMs)
                        + ",elapsedSinceLastFeedMs=" + String.valueOf(elapsedSinceLastFeedMs));
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // do Nothing
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // do Nothing
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        // Only the fact of the first rendered frame is logged; the output object and render time
        // are not included.
        monitor(Group.ANALYTICS, "renderedFirstFrame");
    }

    @Override
    public void onDrmSessionAcquired(EventTime eventTime) {
        // DRM lifecycle callbacks log just their action name under ANALYTICS, with no details.
        monitor(Group.ANALYTICS, "drmSessionAcquired");
    }

    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        monitor(Group.ANALYTICS, "drmKeysLoaded");
    }

    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        // The action string here is "drmDrmKeysRestored", so a log search must use that exact
        // text.
        monitor(Group.ANALYTICS, "drmDrmKeysRestored");
    }

    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        monitor(Group.ANALYTICS, "drmKeysRemoved");
    }

    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        // do Nothing
    }

    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        // do Nothing
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        // do Nothing
    }

    @Override
    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // do Nothing
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        // do Nothing
    }

    @Override
    public void onDrmSessionReleased(EventTime eventTime) {
        // Logs the release with the same group as the acquire, so a DRM session's start and end
        // show up together under one group filter.
        monitor(Group.ANALYTICS, "drmSessionReleased");
    }

    /**
     * Group names form the middle part of every log tag; adding a constant changes nothing until a
     * callback passes it to monitor or monitorError.
     */
    private enum Group {
        EVENT,
        AUDIO,
        LOAD,
        MEDIA_SOURCE,
        DECODER,
        ANALYTICS
    }
}
