/*
 * Runs the app under Robolectric with station index 2 selected. It checks what the Live timeline,
 * the mini player and the dial bar show for the current track data, and it time-shifts playback
 * from timeline rows. Each test starts with launch, which waits until the timeline holds an active
 * track. The helpers look views and rows up again on every call, because RecyclerView rebinds and
 * replaces row views as the list is synced. The selection read when the instance is built is
 * written back after each test. Most waits go through Host.runUntil, whose result is asserted, so
 * a timeout fails the test.
 */
package de.hr.hrradio.radio.timeline.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.Host;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlaybackStateUtil;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.programdial.view.PlayerStateTextView;
import de.hr.hrradio.programdial.view.PlayerView;
import de.hr.hrradio.programdial.view.ProgramDial;
import de.hr.hrradio.programdial.view.ProgramDialBar;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Track data from the playlist websocket in the mini player, the dial bar and the Live timeline; time-shift from the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTimelineTest {

    /**
     * Passed to setSelectedStationIndex, while the first test asks the playback controller for
     * Station.StationID.HR3, so this index and that id must name the same station.
     */
    private static final int HR3 = 2;
    /**
     * Read when the instance is built, before launch changes the selection. JUnit builds a new
     * instance for each test method, so each test restores the value it started with.
     */
    private final int startStation = RadioStationManager.getInstance().getSelectedStationIndex();
    private ActivityController<RootActivity> controller;

    @After
    public void finish() {
        // Null when a test failed before launch created the controller; the check keeps that
        // failure from being hidden by a NullPointerException here.
        if (controller != null) {
            Host.finishPlaying(controller);
        }
        // Runs even without a controller, because the station manager is a singleton shared by
        // every test in the JVM.
        RadioStationManager.getInstance().setSelectedStationIndex(startStation);
    }

    private RootActivity activity() {
        return controller.get();
    }

    /** The app started with hr3 selected, a music station, until its Live page shows the active track. */
    private void launch() {
        RadioStationManager.getInstance().setSelectedStationIndex(HR3);
        controller = Host.launchToRadio();
        // The && short-circuits, so find, which reads the timeline's list, only runs once a
        // TimelineView exists. Tests that index rows afterwards can rely on an active track being
        // present.
        assertTrue(Host.runUntil(() -> Host.find(activity().getWindow().getDecorView(), TimelineView.class) != null
                && find(Track::isActive) >= 0, 20_000));
    }

    private AudioPlaybackController player() {
        return ((MyApplication) activity().getApplication()).getAudioPlaybackController();
    }

    private Bundle extras() {
        // The extras carry timeOffsetToLive and isLive, which the time-shift test reads.
        return MediaControllerCompat.getMediaController(activity()).getPlaybackState().getExtras();
    }

    /**
     * The dial can hold several PlayerView children. The one returned is bound to the selected
     * station object, compared by identity, and null comes back if none is.
     */
    private PlayerView miniPlayer() {
        ProgramDial dial = Host.find(activity().getWindow().getDecorView(), ProgramDial.class);
        for (int i = 0; i < dial.getChildCount(); i++) {
            if (dial.getChildAt(i) instanceof PlayerView
                    && ((PlayerView) dial.getChildAt(i)).getStation() == RadioStationManager.getInstance().getSelectedStation()) {
                return (PlayerView) dial.getChildAt(i);
            }
        }
        return null;
    }

    private String position() {
        // First PlayerStateTextView in the window; the time-shift test matches its text against
        // the stream position.
        return Host.find(activity().getWindow().getDecorView(), PlayerStateTextView.class).getText().toString();
    }

    private RecyclerView list() {
        return Host.find(Host.find(activity().getWindow().getDecorView(), TimelineView.class), RecyclerView.class);
    }

    private List<RadioTimelineWrapper> rows() {
        // The adapter's own backing list, re-read on each call, so indices here are adapter
        // positions in the latest synced data.
        return ((TimelineAdapter) list().getAdapter()).getRadioTimelineWrappers();
    }

    /** The first row whose track matches, or -1. */
    private int find(Predicate<Track> match) {
        // Rows without a track, the programme headers, are skipped. Example: for rows [programme,
        // inactive track, active track], Track::isActive gives 2.
        for (int i = 0; i < rows().size(); i++) {
            if (rows().get(i).getRadioTrack() != null && match.test(rows().get(i).getRadioTrack())) {
                return i;
            }
        }
        return -1;
    }

    /** The view of the first row whose track matches, scrolled into the list and bound to the list as it is now. */
    private View row(Predicate<Track> match) {
        // One-element array, because the lambda can only write into an effectively final local.
        View[] row = new View[1];
        // Polled for up to 5 seconds, and each attempt also advances 100 ms through Host.run.
        assertTrue(Host.runUntil(() -> {
            // The position is found again on every attempt, since the matching row can move when
            // the list is synced.
            list().scrollToPosition(find(match));
            Host.run(100);
            // While adapter updates are pending, a holder at the position may still show the old
            // data, so the attempt counts as a miss and is retried.
            RecyclerView.ViewHolder holder = list().hasPendingAdapterUpdates() ? null : list().findViewHolderForAdapterPosition(find(match));
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null;
        }, 5_000));
        return row[0];
    }

    private void play() {
        // Clicks play on the mini player, then waits up to 20 seconds for the media session to
        // report PLAYING.
        miniPlayer().findViewById(R.id.playPauseIcon).performClick();
        assertTrue(Host.runUntil(() -> PlaybackStateUtil.extractPlayerState(
                MediaControllerCompat.getMediaController(activity()).getPlaybackState()) == PlayerDevice.State.PLAYING, 20_000));
    }

    @Test
    public void theMiniPlayerTickerAndTheDialBarShowTheActiveTitleAndArtist() {
        launch();
        // The expected title and artist come straight from the playback controller's track data
        // for that station.
        Track active = player().getAudioServiceUiConnector().getCurrentTrackData(Station.StationID.HR3).getActiveTrack();
        assertNotNull(active.getTitle());
        // The title is polled because the ticker can be bound after the timeline; the artist is
        // compared once, after the title has arrived.
        assertTrue(Host.runUntil(() -> active.getTitle().equals(((TextView) miniPlayer().findViewById(R.id.currentTitle)).getText().toString()), 5_000));
        assertEquals(active.getArtistDisplayString(), ((TextView) miniPlayer().findViewById(R.id.currentArtist)).getText().toString());

        // Tapping the station logo brings up the dial bar checked below, and half a second is
        // allowed for it.
        miniPlayer().getStationLogo().performClick();
        Host.run(500);
        ProgramDialBar bar = Host.find(activity().getWindow().getDecorView(), ProgramDialBar.class);
        // Title alone when there is no artist, else title and artist on two lines. For example,
        // title "Song" and artist "Band" give "Song\nBand".
        String expected = active.getArtist() == null ? active.getTitle() : active.getTitle() + "\n" + active.getArtist();
        assertEquals(expected, ((TextView) bar.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void theLivePageShowsTheProgrammesAndTracksNewestFirstWithTheActiveOneMarkedAndPlaying() {
        launch();
        // Row 0 must be the live programme in the large layout. Any later row without a track must
        // be an ended programme in the small layout.
        assertEquals(TimelineAdapter.ViewType.RADIO_PROGRAM, list().getAdapter().getItemViewType(0));
        assertTrue(rows().get(0).getRadioProgramTeaser().isLive());
        Long previousStart = null;
        int programmes = 0;
        // Starts at 1, because row 0 is the programme checked above.
        for (int i = 1; i < rows().size(); i++) {
            Track track = rows().get(i).getRadioTrack();
            if (track == null) {
                programmes++;
                assertEquals(TimelineAdapter.ViewType.RADIO_PROGRAM_SMALL, list().getAdapter().getItemViewType(i));
                // Compared with wall-clock time now, so an ended programme has an end at or before
                // this moment.
                assertTrue(rows().get(i).getRadioProgramTeaser().getEndingMs() <= System.currentTimeMillis());
            } else {
                // Track starts must fall strictly: 1000, 900, 800 passes, while an equal or later
                // start fails. Programme rows do not reset previousStart, so the order holds
                // across programme boundaries.
                assertTrue(previousStart == null || track.getStart() < previousStart);
                previousStart = track.getStart();
            }
        }
        assertTrue(programmes > 0);
        int active = find(Track::isActive);
        assertEquals(Track.State.PRESENT, rows().get(active).getRadioTrack().getState());
        // A second active track would make this find return an index; the predicate excludes the
        // track found above by identity.
        assertEquals(-1, find(track -> track.isActive() && track != rows().get(active).getRadioTrack()));

        // getColor turns the station's colour resource into the ARGB int compared with the drawn
        // pixel.
        int linkColor = activity().getResources().getColor(RadioStationManager.getInstance().getSelectedStation().getLinkColor());
        assertTrue(Host.runUntil(() -> {
            View dot = row(Track::isActive).findViewById(R.id.timelineDot);
            // The dot is drawn into a bitmap of its own size. Its corner must stay transparent and
            // its centre must carry the link colour.
            Bitmap drawn = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
            dot.draw(new Canvas(drawn));
            return drawn.getPixel(0, 0) == Color.TRANSPARENT && drawn.getPixel(dot.getWidth() / 2, dot.getHeight() / 2) == linkColor;
        }, 5_000));

        // The wave shows on the active row and runs only while playing (Robolectric plays a looping animation twice).
        LottieAnimationView wave = row(Track::isActive).findViewById(R.id.playAnimationView);
        assertEquals(View.VISIBLE, wave.getVisibility());
        // Before playback starts, the animation sits at its first frame.
        assertEquals(0f, wave.getProgress(), 0f);
        play();
        // The row is fetched again, because a rebind can replace the view that held the wave.
        assertTrue(Host.runUntil(() -> ((LottieAnimationView) row(Track::isActive).findViewById(R.id.playAnimationView)).getProgress() > 0, 5_000));
    }

    @Test
    public void aSyncThatEndsTheLiveProgrammeShowsItAsAPastOne() {
        launch();
        // The replacement keeps the live programme's id and start but ends 1 ms in the past. It
        // goes into a copy of the rows, so only row 0 changes when the sync is applied.
        RadioProgramTeaser live = rows().get(0).getRadioProgramTeaser();
        RadioProgramTeaser ended = new RadioProgramTeaser();
        ended.setSophoraId(live.getSophoraId());
        ended.setStartingMs(live.getStartingMs());
        ended.setEndingMs(System.currentTimeMillis() - 1);
        List<RadioTimelineWrapper> sync = new ArrayList<>(rows());
        sync.set(0, new RadioTimelineWrapper(ended));
        ((TimelineAdapter) list().getAdapter()).syncRadioTimelineWrappers(sync);
        assertEquals(TimelineAdapter.ViewType.RADIO_PROGRAM_SMALL, list().getAdapter().getItemViewType(0));
    }

    @Test
    public void tappingAPastTrackPlaysFromItsStartStepsMoveAndBackToLiveScrollsToTheTop() {
        launch();
        play();
        long now = System.currentTimeMillis();
        // A track that can be tapped: past, jumpable, and started more than 2 minutes and less
        // than 55 minutes ago. For example, a start 10 minutes ago qualifies.
        Predicate<Track> past = track -> track.getState() == Track.State.PAST && track.isJumpable()
                && now - track.getStart() > 120_000 && now - track.getStart() < 55 * 60_000;
        View pastRow = row(past);
        Track jumped = rows().get(find(past)).getRadioTrack();
        pastRow.findViewById(R.id.cardView).performClick();
        // Measured after the click, and the text may show this count or one less. For example, a
        // start 10 min 30 s ago gives 10, and "10" or "9" is accepted.
        long minutes = (System.currentTimeMillis() - jumped.getStart()) / 60_000;
        assertTrue(Host.runUntil(() -> position().matches("Position im Stream: ca\\. (" + minutes + "|" + (minutes - 1) + ") min vorher"), 20_000));
        // The active row must become the jumped track. Starts are compared rather than objects,
        // since a later sync can bring new Track instances.
        assertTrue(Host.runUntil(() -> rows().get(find(Track::isActive)).getRadioTrack().getStart().equals(jumped.getStart()), 10_000));

        // Future tracks and past music tracks refuse the tap with a toast. Each check reads the
        // latest toast, so the taps must keep this order.
        row(track -> track.getState() == Track.State.FUTURE).findViewById(R.id.cardView).performClick();
        assertEquals("Zukünftige Titel können nicht angesprungen werden", ShadowToast.getTextOfLatestToast());
        row(track -> track.getState() == Track.State.PAST && track.getType() == Track.Type.MUSIC).findViewById(R.id.cardView).performClick();
        assertEquals("Aus rechtlichen Gründen können Musiktitel nicht direkt angesprungen werden", ShadowToast.getTextOfLatestToast());

        // Baseline offset in milliseconds. stepBackward(60) must add about 60,000 and
        // stepForward(10) must then remove 10,000, each within 5,000. Example: 600,000 becomes
        // about 660,000, then about 650,000.
        long offset = extras().getLong("timeOffsetToLive");
        player().stepBackward(60);
        assertTrue(Host.runUntil(() -> Math.abs(extras().getLong("timeOffsetToLive") - offset - 60_000) < 5_000, 10_000));
        player().stepForward(10);
        assertTrue(Host.runUntil(() -> Math.abs(extras().getLong("timeOffsetToLive") - offset - 50_000) < 5_000, 10_000));

        // The list is scrolled to the bottom first, so finding position 0 as the first visible row
        // proves back-to-live scrolled it to the top.
        list().scrollToPosition(rows().size() - 1);
        miniPlayer().findViewById(R.id.playLiveIcon).performClick();
        assertTrue(Host.runUntil(() -> position().equals("Position im Stream: LIVE") && extras().getBoolean("isLive")
                && ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition() == 0, 20_000));
    }
}
