/*
 * Static readers for values stored in the extras Bundle of a PlaybackStateCompat: the track
 * grouping under "titleSetStationMapping", the station id under "stationId", the player state
 * under "psm", and the live flag and time offset. Track lookups follow a chain: extras, then the
 * station grouping, then the group for the station id, then the track. Any missing link yields
 * null.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.support.v4.media.session.PlaybackStateCompat;

import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.Serializable;

public class PlaybackStateUtil {

    public static Track extractCurrentTrack(PlaybackStateCompat playbackState) {
        TimeGroupedTracks timeGroupedTracks = extractTimeGroupedTracks(playbackState);
        return (timeGroupedTracks != null) ? timeGroupedTracks.getCurrent() : null;

    }

    public static Track extractActiveTrack(PlaybackStateCompat playbackState) {
        TimeGroupedTracks timeGroupedTracks = extractTimeGroupedTracks(playbackState);
        return (timeGroupedTracks != null) ? timeGroupedTracks.getActiveTrack() : null;
    }

    /**
     * Handles a null state or null extras, and needs both a mapping and a "stationId" that is a
     * Station.StationID; otherwise it returns null.
     */
    public static TimeGroupedTracks extractTimeGroupedTracks(PlaybackStateCompat playbackState) {
        if (playbackState != null && playbackState.getExtras() != null) {
            StationGroupedTracks stationGroupedTracks = extractStationGroupedTracks(playbackState);
            Serializable stationIdSerializable = playbackState.getExtras().getSerializable("stationId");
            if (stationIdSerializable != null && stationIdSerializable instanceof Station.StationID && stationGroupedTracks != null) {
                return stationGroupedTracks.getTimeGroupedTracks((Station.StationID) stationIdSerializable);
            }
        }
        return null;
    }

    /**
     * Unlike extractTimeGroupedTracks, this method and the readers below dereference playbackState
     * without a null check, so callers must pass a non-null state.
     */
    public static StationGroupedTracks extractStationGroupedTracks(PlaybackStateCompat playbackState) {
        if (playbackState.getExtras() != null && playbackState.getExtras().getSerializable("titleSetStationMapping") != null) {
            StationGroupedTracks stationGroupedTracks = (StationGroupedTracks) playbackState.getExtras().getSerializable("titleSetStationMapping");
            return stationGroupedTracks;
        }
        return null;
    }

    public static PlayerDevice.State extractPlayerState(PlaybackStateCompat playbackState) {
        if (playbackState.getExtras() != null) {
            Serializable playerStateSerializable = playbackState.getExtras().getSerializable("psm");
            // A missing value, or one of another type, gives null.
            if (playerStateSerializable != null && playerStateSerializable instanceof PlayerDevice.State) {
                return (PlayerDevice.State) playerStateSerializable;
            }
        }
        return null;
    }

    public static boolean extractIsLiveState(PlaybackStateCompat playbackState) {
        // Presence is tested through getSerializable because getBoolean returns false for a
        // missing key, which would read as not live; an absent flag means live.
        if (playbackState.getExtras() != null && playbackState.getExtras().getSerializable("isLive") != null) {
            return playbackState.getExtras().getBoolean("isLive");
        }
        return true; // true = live is default
    }

    public static long extractTimeOffsetToLive(PlaybackStateCompat playbackState) {
        // A missing key gives the default of 0 milliseconds of offset, the same result as a stored
        // 0.
        if ((playbackState.getExtras() != null && playbackState.getExtras().getSerializable("timeOffsetToLive") != null)) {
            return playbackState.getExtras().getLong("timeOffsetToLive");
        }
        return 0L; // 0 = no offset is default
    }
}
