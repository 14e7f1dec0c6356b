/*
 * Feeds TimelineBuilder.buildTimeline fixed programmes and tracks, all placed relative to one
 * current instant. Programmes come out newest first, and each programme that has begun heads the
 * tracks inside its time span. A programme that has not begun is left out. Of the upcoming tracks,
 * only the earliest music track is kept, above the present one. The DUMMY past track and the EPG
 * and later music tracks do not appear.
 */
package de.hr.hrradio.radio.timeline.view;

import static org.junit.Assert.assertEquals;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimelineBuilderTest {

    /**
     * Milliseconds, so offsets below read as minutes and hours.
     */
    private static final long MIN = 60 * 1000, HOUR = 60 * MIN;

    /**
     * One instant shared by every programme and track, so their relative order cannot drift while
     * the fixtures are built.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void liveAndPastProgrammesEachHeadTheirTracksWithTheNextSongOnTopOfTheLiveOne() {
        TimeGroupedTracks tracks = new TimeGroupedTracks();
        tracks.setCurrent(track("Jetzt", Track.Type.MUSIC, Track.State.PRESENT, -MIN, 2 * MIN));
        tracks.setPrevious(new ArrayList<>(Arrays.asList(
                track("Früh", Track.Type.NEWS, Track.State.PAST, -90 * MIN, -85 * MIN),
                track("Lücke", Track.Type.DUMMY, Track.State.PAST, -20 * MIN, -10 * MIN),
                track("Vorhin", Track.Type.MUSIC, Track.State.LAST, -10 * MIN, -MIN))));
        tracks.setNext(new ArrayList<>(Arrays.asList(
                track("Später", Track.Type.MUSIC, Track.State.FUTURE, 5 * MIN, 8 * MIN),
                track("Sendung", Track.Type.EPG, Track.State.FUTURE, 2 * MIN, 3 * MIN),
                track("Gleich", Track.Type.MUSIC, Track.State.FUTURE, 3 * MIN, 5 * MIN))));

        // Newest first, as TimelineView hands the EPG over.
        List<RadioTimelineWrapper> timeline = new TimelineBuilder().buildTimeline(Arrays.asList(
                programme("Abend", HOUR, 2 * HOUR), programme("Mittag", -HOUR, HOUR), programme("Morgen", -2 * HOUR, -HOUR)), tracks);

        List<String> titles = new ArrayList<>();
        for (RadioTimelineWrapper w : timeline) {
            titles.add(w.getRadioProgramTeaser() != null ? w.getRadioProgramTeaser().getTitle() : w.getRadioTrack().getTitle());
        }
        // Trace: Abend starts in an hour and is dropped. Mittag (−1 h to +1 h) heads Gleich, Jetzt
        // and Vorhin, while Sendung, Später and Lücke are absent. Morgen (−2 h to −1 h) heads
        // Früh, which runs from −90 to −85 min.
        assertEquals(Arrays.asList("Mittag", "Gleich", "Jetzt", "Vorhin", "Morgen", "Früh"), titles);
    }

    private RadioProgramTeaser programme(String title, long start, long end) {
        RadioProgramTeaser p = new RadioProgramTeaser();
        p.setTitle(title);
        p.setStartingMs(now + start);
        p.setEndingMs(now + end);
        p.setHasSongTitle(true);
        return p;
    }

    private Track track(String title, Track.Type type, Track.State state, long start, long end) {
        Track t = new Track(title, type);
        t.setTitle(title);
        t.setState(state);
        t.setStart(now + start);
        t.setEnd(now + end);
        // Seconds, for example −MIN to 2 * MIN gives 180.
        t.setDuration((end - start) / 1000);
        return t;
    }
}
