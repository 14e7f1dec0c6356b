package de.hr.hrradio.commons.playlist.util;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The type Track util.
 */
public class TrackUtil {

    /**
     * Provide hr station icon res id.
     *
     * @param track           the track
     * @param selectedStation the selected station
     * @return the int
     */
    public static int getTrackIconResId(final Track track, final Station selectedStation) {
        // A null track or a track without a type falls back to the anchor icon. selectedStation
        // must be non-null on every path.
        if (track != null && track.getType() != null) {
            switch (track.getType()) {
                case NEWS:
                    return selectedStation.getNewsIconResId();
                case MUSIC:
                    return selectedStation.getMusicIconResId();
                case TRAFFIC:
                    return selectedStation.getTrafficIconResId();
                case WEATHER:
                    return selectedStation.getWeatherIconResId();
                case EPG:
                    // EPG entries on hr-iNFO leave the switch and get the anchor icon; other
                    // stations get their program fallback image.
                    if (selectedStation.getId() != Station.StationID.HRINFO) {
                        return selectedStation.getProgramFallbackImageResId();
                    }
                    break;
                default:
                    // falling back to anchor icon
            }
        }
        return selectedStation.getAnchorIconResId();
    }

    /**
     * Update active state.
     *
     * @param tracks             the tracks
     * @param referenceTimeStamp the reference time stamp
     */
    public static void updateActiveState(final List<Track> tracks, final long referenceTimeStamp) {
        // At most one track ends up active. All others are explicitly reset to false.
        boolean presentTrackFound = false;

        // Tracks are visited newest-first, so when several tracks cover the reference time, the
        // one with the latest start becomes active. Tracks with a null start or end are never
        // active.
        for (final Track track : sortDescending(tracks)) {
            boolean active = track.getStart() != null && track.getEnd() != null
                    && track.getStart() <= referenceTimeStamp && track.getEnd() >= referenceTimeStamp;
            if (active && !presentTrackFound) {
                // first present track found, mark as active
                track.setActive(true);
                presentTrackFound = true;
            } else {
                // not present track -> definitely mark as not active
                track.setActive(false);
            }
        }
    }

    /**
     * Update track state.
     *
     * @param tracks             the tracks
     * @param referenceTimeStamp the reference time stamp
     */
    public static void updateTrackState(final List<Track> tracks, final long referenceTimeStamp) {
        boolean presentTrackFound = false;
        boolean lastTrackFound = false;

        // Tracks are visited newest-first. Future tracks come first, then the first present track.
        // The next non-DUMMY track after it becomes LAST, and everything else is PAST. If no
        // present track is found, no track gets LAST.
        for (final Track track : sortDescending(tracks)) {
            if (isFutureTrack(track, referenceTimeStamp)) {
                track.setState(Track.State.FUTURE);
            } else if (isPresentTrack(track, referenceTimeStamp) && !presentTrackFound) {
                track.setState(Track.State.PRESENT);
                presentTrackFound = true;
            } else if (presentTrackFound && !lastTrackFound && track.getType() != Track.Type.DUMMY) {
                track.setState(Track.State.LAST);
                lastTrackFound = true;
            } else {
                track.setState(Track.State.PAST);
            }
        }
    }

    /**
     * A track with a null start or end counts as future. So does a track starting after the
     * reference time.
     */
    public static boolean isFutureTrack(final Track track, final long referenceTimeStamp) {
        return !(track.getStart() != null && track.getEnd() != null && track.getStart() <= referenceTimeStamp);
    }

    /**
     * Both bounds are inclusive. start and end must be non-null, because unboxing null throws.
     * updateTrackState only reaches this after isFutureTrack has returned false, which guarantees
     * both are set.
     */
    public static boolean isPresentTrack(final Track track, final long referenceTimeStamp) {
        return (track.getStart() <= referenceTimeStamp && track.getEnd() >= referenceTimeStamp);
    }

    /**
     * Update track state to future.
     *
     * @param tracks the tracks to be set to future state
     */
    public static void updateStateToFuture(final List<Track> tracks) {
        // This overwrites the state regardless of the track times, and mutates the tracks in
        // place.
        for (final Track track : tracks) {
            track.setState(Track.State.FUTURE);
        }
    }

    /**
     * Sort descending list.
     *
     * @param _tracks the tracks
     * @return the list
     */
    public static List<Track> sortDescending(final List<Track> _tracks) {
        // Reversing the ascending order also reverses the tie-break, so tracks with equal starts
        // come out by title in descending order.
        List<Track> tracks = sortAscending(_tracks);
        Collections.reverse(tracks);
        return tracks;
    }

    /**
     * Sort ascending.
     *
     * @param _tracks the tracks
     * @return the list
     */
    public static List<Track> sortAscending(final List<Track> _tracks) {
        // Sorting a copy leaves the caller's list order untouched. The Track objects are shared,
        // so the update methods still mutate the caller's tracks.
        List<Track> tracks = new ArrayList<>(_tracks);

        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(final Track o1, final Track o2) {
                // Null tracks, or tracks without a start, sort after all tracks with a start.
                if (o1 != null && o2 != null && o1.getStart() != null && o2.getStart() != null) {
                    int compare = new Long(o1.getStart()).compareTo(o2.getStart());
                    if (compare != 0) {
                        return compare;
                    } else {
                        // Equal starts are ordered by title. Tracks with a null title sort after
                        // tracks with a title.
                        if (o1.getTitle() != null && o2.getTitle() != null) {
                            return o1.getTitle().compareTo(o2.getTitle());
                        } else {
                            return Boolean.compare(o1.getTitle() == null, o2.getTitle() == null);
                        }
                    }
                } else {
                    return Boolean.compare(o1 == null || o1.getStart() == null, o2 == null || o2.getStart() == null);
                }
            }
        });
        return tracks;
    }

    /**
     * Gets active track.
     *
     * @param tracks the tracks
     * @return the active track
     */
    public static Track getActiveTrack(final List<Track> tracks) {
        // Returns the first active track in list order, or null for an empty list or when none is
        // active.
        for (final Track track : tracks) {
            if (track.isActive()) {
                return track;
            }
        }
        return null;
    }

    /**
     * Find the radio program corresponding to given track
     *
     * @param radioProgramTeasers all available radio programs
     * @param track               the track to look for the corresponding radio program
     * @return the associated program (if available)
     */
    public static RadioProgramTeaser findAssociatedRadioProgram(List<RadioProgramTeaser> radioProgramTeasers, final Track track) {
        // The first matching program in list order wins. Returns null if none matches.
        for (RadioProgramTeaser radioProgramTeaser : radioProgramTeasers) {
            if (isChronologicalInRadioProgram(radioProgramTeaser, track)) {
                return radioProgramTeaser;
            }
        }
        return null;
    }

    /**
     * Find the tracks corresponding to given radio program
     *
     * @param tracks             all available tracks
     * @param radioProgramTeaser the radio program to look for the corresponding tracks
     * @return tracks associated to radio program
     */
    public static List<Track> findTracksForRadioProgram(List<Track> tracks, final RadioProgramTeaser radioProgramTeaser) {
        List<Track> result = new ArrayList<>();
        for (Track track : tracks) {
            // exclude future tracks
            if (track.getState() != Track.State.FUTURE) {
                if (isChronologicalInRadioProgram(radioProgramTeaser, track)) {
                    result.add(track);
                }
            }
        }
        return result;
    }

    /**
     * Find track by ID within list of tracks
     */
    public static Track findTrackById(List<Track> tracks, final String trackId) {
        for (Track track : tracks) {
            // trackId must not be null. Tracks with a null id never match.
            if (trackId.equals(track.getId())) {
                return track;
            }
        }
        return null;
    }

    /**
     * Check whether the given tracks intersects with the given radio program based on their chronological location
     *
     * @param radioProgram the program to check the intersection with
     * @param track        the track to check the intersection with
     * @return <code>true</code> in case intersection found, <code>false</code> otherwise
     */
    private static boolean isChronologicalInRadioProgram(final RadioProgramTeaser radioProgram, final Track track) {
        // A PRESENT track belongs to whichever program is live, whatever its times. Any other
        // track must lie at least 50% inside the program.
        if (track.getState() == Track.State.PRESENT) {
            // compute for present track based on live flag
            return radioProgram.isLive();
        } else {
            // compute for past track based on actual timing, using heuristic
            return getTimeRatioPercentageInProgram(track, radioProgram) >= 50.0f;
        }
    }

    /**
     * Example: program from 0 to 1000, track starting at 800 with duration 400: (1000 - 800) / 400
     * * 100 = 50, which counts. A track that starts before and ends after the program scores 0.
     */
    private static float getTimeRatioPercentageInProgram(final Track track, final RadioProgramTeaser radioProgram) {

        final boolean trackStartInRadioProgramTcBounds = isTrackStartInRadioProgramTcBounds(track, radioProgram);
        final boolean trackEndInRadioProgramTcBounds = isTrackEndInRadioProgramTcBounds(track, radioProgram);

        if (trackStartInRadioProgramTcBounds && trackEndInRadioProgramTcBounds) {
            return 100; // track totally included within the broadcast, weight is 100%
        }
        double timeRatioInProgram;
        if (trackStartInRadioProgramTcBounds) {
            timeRatioInProgram = radioProgram.getEndingMs() - track.getStart();
            timeRatioInProgram = timeRatioInProgram / track.getDuration() * 100;
        } else if (trackEndInRadioProgramTcBounds) {
            timeRatioInProgram = track.getEnd() - radioProgram.getStartingMs();
            timeRatioInProgram = timeRatioInProgram / track.getDuration() * 100;
        } else {
            return 0; // track not within the broadcast, weight is 0%
        }
        return (float) timeRatioInProgram;
    }

    /**
     * The start bound is half-open. A track starting exactly at the program's end is outside.
     */
    private static boolean isTrackStartInRadioProgramTcBounds(final Track track, final RadioProgramTeaser radioProgram) {
        return (radioProgram.getStartingMs() <= track.getStart() &&
                radioProgram.getEndingMs() > track.getStart());
    }

    /**
     * The end bound is closed. A track ending exactly at the program start counts as "end inside",
     * and then scores 0% in the ratio.
     */
    private static boolean isTrackEndInRadioProgramTcBounds(final Track track, final RadioProgramTeaser radioProgram) {
        return (radioProgram.getStartingMs() <= track.getEnd() &&
                radioProgram.getEndingMs() >= track.getEnd());
    }

    /**
     * Get future tracks from list
     */
    public static List<Track> findFutureTracks(final List<Track> tracks) {
        // Returns a new list in input order. The input list is not modified.
        List<Track> futureTracks = new ArrayList<Track>();

        for (final Track track : tracks) {
            if (track.getState() == Track.State.FUTURE) {
                futureTracks.add(track);
            }
        }
        return futureTracks;
    }

    /**
     * Removes all currently inactive tracks of type DUMMY.
     *
     * @param _tracks list of currently available tracks.
     * @return filtered list of tracks without inactive dummies.
     */
    public static List<Track> removeNonActiveDummyTracks(final List<Track> _tracks) {
        List<Track> tracks = new ArrayList<Track>();

        for (final Track track : _tracks) {
            // This keeps every non-DUMMY track plus any DUMMY track that is currently active.
            if (!(track.getType() == Track.Type.DUMMY && !track.isActive())) {
                tracks.add(track);
            }

        }
        return tracks;
    }

    /**
     * Remove.
     *
     * @param _tracks     the tracks
     * @param removeTypes the remove types
     * @return the list
     */
    public static List<Track> remove(final List<Track> _tracks, final List<Track.Type> removeTypes) {
        List<Track> tracks = new ArrayList<Track>();

        for (final Track track : _tracks) {
            // A track with a null type is kept unless removeTypes contains null.
            if (!removeTypes.contains(track.getType())) {
                tracks.add(track);
            }
        }
        return tracks;
    }
}
