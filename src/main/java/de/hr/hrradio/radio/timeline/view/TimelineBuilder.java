/*
 * Builds the ordered timeline rows from program teasers and grouped tracks. Each program that is
 * live or past by the clock becomes a teaser row immediately followed by its track rows, and
 * future programs are left out. The tracks for a program are its matched non-future tracks without
 * inactive dummies. A live program with a song title also gets the next upcoming track prepended.
 * The result feeds TimelineAdapter.
 */
package de.hr.hrradio.radio.timeline.view;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;
import de.hr.hrradio.radio.timeline.util.RadioProgramUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TimelineBuilder {

    public List<RadioTimelineWrapper> buildTimeline(List<RadioProgramTeaser> radioPrograms, TimeGroupedTracks timeGroupedTracks) {
        List<RadioTimelineWrapper> ret = new ArrayList<>();
        for (RadioProgramTeaser radioProgram : radioPrograms) {
            if (RadioProgramUtil.isLive(radioProgram) || RadioProgramUtil.isPast(radioProgram)) {
                ret.add(new RadioTimelineWrapper(radioProgram));
                // Tracks are appended straight after their program, which is why the adapter
                // treats a run of track rows up to the next non-track row as one group.
                ret.addAll(buildTracksForProgram(timeGroupedTracks, radioProgram));
            }
        }
        return ret;
    }

    private List<RadioTimelineWrapper> buildTracksForProgram(TimeGroupedTracks timeGroupedTracks, RadioProgramTeaser radioProgram) {
        // Without grouped tracks, the timeline holds only program rows.
        if (timeGroupedTracks == null) {
            return Collections.emptyList();
        }

        // Tracks are first narrowed to those belonging to this program, in the order
        // TimeGroupedTracks supplies them, and then inactive dummy tracks are removed.
        List<Track> tracks = TrackUtil.removeNonActiveDummyTracks(TrackUtil.findTracksForRadioProgram(timeGroupedTracks.getNonFutureTracksDesc(), radioProgram));

        // This uses the teaser's own live flag, not the clock. The upcoming track goes to index 0,
        // ahead of the program's played tracks.
        if (radioProgram.isLive() && radioProgram.hasSongTitle()) {
            Track next = getFirstFutureTrack(timeGroupedTracks);
            if (next != null) {
                tracks.add(0, next);
            }
        }

        return convertToRadioTimelineWrappers(tracks);
    }

    private Track getFirstFutureTrack(TimeGroupedTracks timeGroupedTracks) {
        // Remove all dummy and EPG tracks
        List<Track> next = TrackUtil.remove(timeGroupedTracks.getNextDesc(), Arrays.asList(Track.Type.DUMMY, Track.Type.EPG));
        if (!next.isEmpty()) {
            // The last element of the filtered list is taken; null is returned when filtering
            // leaves nothing.
            return next.get(next.size() - 1);
        }
        return null;
    }

    private List<RadioTimelineWrapper> convertToRadioTimelineWrappers(List<Track> tracks) {
        List<RadioTimelineWrapper> ret = new ArrayList<>();
        for (Track track : tracks) {
            ret.add(new RadioTimelineWrapper(track));
        }
        return ret;
    }
}
